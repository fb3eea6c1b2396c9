/*
 * Shows the about screen: a web view filled with HTML fetched from the server, a header that swaps
 * between a title and an icon as the page scrolls, and underlined terms and privacy labels. Its
 * click handlers open social profiles, sharing, feedback, terms and privacy screens. onCreate
 * builds the Volley queue, inflates the layout, wires the views in initUI and only then starts the
 * aboutUs request, whose callbacks use the progress bar and web view that initUI set up. onDestroy
 * stops the queue created in onCreate.
 */
package sa.zalravex.inroster.ui.about;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.ui.feedback.FeedbackActivity;
import sa.zalravex.inroster.ui.privacy.PrivacyActivity;
import sa.zalravex.inroster.ui.terms.TermsActivity;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.Utils;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = "AboutActivity";
    /**
     * Created in onCreate and stopped in onDestroy; every request this screen makes goes through
     * it.
     */
    private RequestQueue requestQueue;
    WebView aboutWebView;
    private ProgressBar progressBar;
    private View headerView;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_about);
        // Must run before aboutUs, which shows the progress bar and later writes to the web view;
        // both are null until initUI assigns them.
        initUI();

        aboutUs();
    }

    public void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.about_progressbar);
        aboutWebView = (WebView) findViewById(R.id.about_about);
        // A transparent background lets the layout behind show through the fetched page.
        aboutWebView.setBackgroundColor(Color.TRANSPARENT);
        aboutWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        headerView = findViewById(R.id.about_header);
        titleTextView = (TextView) findViewById(R.id.about_title);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.about_nestedscrollview);
        // Called on every scroll step; toggleHeader decides from the vertical offset alone whether
        // the title or the icon is shown.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Show title
                toggleHeader(scrollY);
            }
        });
        // Underline text
        String termsOfUse = getResources().getString(R.string.about_termsofuse);
        // The whole string is passed as both the text and the word to find, so the returned pair
        // gives the range used to underline the label.
        Pair<Integer, Integer> termsOfUseWordPosition = Utils.getWordPosition(termsOfUse, termsOfUse);
        String privacyPolicy = getResources().getString(R.string.about_privacypolicy);
        Pair<Integer, Integer> privacyPolicyWordPosition = Utils.getWordPosition(privacyPolicy, privacyPolicy);
        SpannableStringBuilder termsOfUseSpannable = new SpannableStringBuilder(termsOfUse);
        termsOfUseSpannable.setSpan(new UnderlineSpan(), termsOfUseWordPosition.first, termsOfUseWordPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder privacyPolicySpannable = new SpannableStringBuilder(privacyPolicy);
        privacyPolicySpannable.setSpan(new UnderlineSpan(), privacyPolicyWordPosition.first, privacyPolicyWordPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.about_termsofuse)).setText(termsOfUseSpannable, TextView.BufferType.SPANNABLE);
        ((TextView) findViewById(R.id.about_privacypolicy)).setText(privacyPolicySpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Uses the title's text as the state flag: an empty title means the icon is showing. Example:
     * with a header 200 px tall, scrolling to 150 restores the title text and clears the icon, and
     * scrolling to 260 clears the text and puts the launcher icon at the left. The isEmpty checks
     * skip the work when the header is already in the wanted state.
     */
    private void toggleHeader(int scrollY) {
        if (scrollY < headerView.getHeight()) {
            if (TextUtils.isEmpty(titleTextView.getText())) {
                titleTextView.setText(R.string.about_about);
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            if (!TextUtils.isEmpty(titleTextView.getText())) {
                titleTextView.setText("");
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_launcher_24dp), null, null, null);
            }
        }
    }

    /**
     * Posts the form field slug=about-us and loads the returned description into the web view. The
     * progress bar is shown now and hidden by either the success or the error callback.
     */
    private void aboutUs() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/public/api/get-static-page",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        LogUtils.LOGD(TAG, "response: " + response);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            // Only status "1" changes the screen. Status "0", any other status and
                            // a JSONException all leave the web view as it was, with the progress
                            // bar already hidden.
                            if (status.equals("1")) {
                                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    // Wrapping the HTML in a body with zero margin and padding
                                    // keeps the page flush with the layout. Each entry replaces
                                    // the previous page, so with several entries the last one
                                    // stays visible.
                                    String data = "<body style=\"margin: 0; padding: 0\">" +
                                            jsonObject.getString("description") +
                                            "</body>";
                                    aboutWebView.loadData(data, "text/html; charset=UTF-8", null);
                                }
                            } else if (status.equals("0")) {

                            }
                        } catch (JSONException exception) {

                        }
                    }
                }, error -> progressBar.setVisibility(View.GONE)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("slug", "about-us");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Maps the clicked view's id to a profile URL and opens it with ACTION_VIEW. A view with any
     * other id leaves url null, and nothing is started.
     */
    public void onSocial(View view) {
        String url = null;
        switch (view.getId()) {
            case R.id.about_socials_fb:
                url = "https://facebook.com/ExampleApp";
                break;
            case R.id.about_socials_twitter:
                url = "https://twitter.com/ExampleApp";
                break;
            case R.id.about_socials_snap:
                url = "https://snapchat.com/ExampleApp";
                break;
            case R.id.about_socials_instagram:
                url = "https://instagram.com/ExampleApp";
                break;
            case R.id.about_socials_linkedin:
                url = "https://linkedin.com/in/ExampleApp";
                break;
            case R.id.about_socials_youtube:
                url = "https://youtube.com/ExampleApp";
                break;
        }
        if (url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        }
    }

    public void onContactUs(View view) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * Sends the share message as plain text through the system chooser, so the user picks the
     * target app.
     */
    public void onShare(View view) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.about_sharemessage));
        startActivity(Intent.createChooser(sharingIntent, "Share Text"));
    }

    public void onBack(View view) {
        finish();
    }

    public void onTerms(View view) {
        startActivity(new Intent(this, TermsActivity.class));
    }

    public void onPrivacy(View view) {
        startActivity(new Intent(this, PrivacyActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so requests still waiting are no longer processed after
        // the screen closes.
        requestQueue.stop();
    }
}
