/*
 * Shows an Instagram OAuth authorization page in a WebView and watches each navigation for a
 * redirect URL that carries an access token. It then uses that token to fetch the user's profile
 * with OkHttp. The profile response body goes back to the calling activity as a result extra, and
 * the activity finishes. A progress bar is shown while each page loads and hidden when loading
 * ends.
 */
package sa.zalravex.inroster.ui.instagram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sa.zalravex.inroster.R;

public class InstagramLoginActivity extends AppCompatActivity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagramlogin);
        progressBar = (ProgressBar) findViewById(R.id.instagramlogin_progressbar);

        // response_type=token makes the token come back inside the redirect URL itself, so the
        // WebViewClient only has to inspect URLs and no separate code exchange is made.
        String url = "https://www.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://www.google.com/&response_type=token&scope=basic";

        WebView webView = (WebView) findViewById(R.id.instagramlogin_webview);
        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);

    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL that mentions access_token is treated as the OAuth redirect. The profile
            // request is enqueued asynchronously, so this method still returns at once.
            if (url.contains("access_token")) {
                String accessToken = getAccessTokenFromURL(url);
                requestUserInfo(accessToken);
            }

            // Any non-OAuth Instagram page sends the user back to the authorization page
            if (url.contains("instagram.com") && !url.contains("oauth")) {
                String oauth = "https://www.instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=https://www.google.com/&response_type=token&scope=basic";
                view.loadUrl(oauth);
            }

            // Returning false lets the WebView load the URL itself, including a redirect whose
            // token has already been taken.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * The caller gets a result only from onResponse. A network failure shows a toast and leaves
     * this activity open on the WebView.
     */
    private void requestUserInfo(String accessToken) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(String.format("https://api.instagram.com/v1/users/self?access_token=%s", accessToken)).get().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                // Toasts must be shown from the UI thread
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InstagramLoginActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                };
                runOnUiThread(runnable);
            }

            @Override
            public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {

                Intent intent = new Intent();
                // The whole body is read as one string and returned under
                // extra_instagram_user_info whatever the HTTP status code, so the receiver has to
                // parse and check it.
                intent.putExtra("extra_instagram_user_info", response.body().string());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String getAccessTokenFromURL(String url) {
        String preText = "access_token=";
        int index = url.indexOf(preText);

        return url.substring(index + preText.length());
    }
}
