/*
 * Loads the privacy-policy page from the server once, in onCreate, and shows its HTML description
 * in a scrolling text view. A scroll listener hides the toolbar title and shows an app icon once
 * the content scrolls past the toolbar's height, and restores the title when it scrolls back
 * above. Layout buttons call onTerms to open the terms screen and onBack to close this one. The
 * request queue made in onCreate is stopped in onDestroy.
 */
package sa.zalravex.inroster.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import sa.zalravex.inroster.ui.terms.TermsActivity;

public class PrivacyActivity extends AppCompatActivity {
    private RequestQueue requestQueue;

    private View toolbarView;
    private TextView toolbarTitleTextView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.activity_privacy);
        initUI();
        loadPrivacyPolicy();
    }

    public void initUI() {

        toolbarView = findViewById(R.id.layout_toolbar);
        toolbarView.setBackgroundColor(getResources().getColor(R.color.white));

        toolbarTitleTextView = (TextView) findViewById(R.id.layout_toolbar_title);
        toolbarTitleTextView.setText(R.string.privacy_privacypolicy);

        progressBar = (ProgressBar) findViewById(R.id.privacy_progressbar);
        // privacyTextView is declared further down the class. It must be set here, before the
        // response callback writes into it.
        privacyTextView = (TextView) findViewById(R.id.privacy_privacy);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.privacy_nestedscrollview);
        // The cast picks NestedScrollView's listener interface for the lambda; only the vertical
        // offset is used.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> toggleHeader(scrollY));
    }

    /**
     * The title's emptiness doubles as the header state, so text and drawable change only when the
     * threshold is crossed. With a 56px toolbar, scrollY 40 keeps the title, 60 clears it and sets
     * the icon, and later events at 80 or 100 change nothing.
     */
    private void toggleHeader(int scrollY) {
        if (scrollY < toolbarView.getHeight()) {
            if (TextUtils.isEmpty(toolbarTitleTextView.getText())) {
                toolbarTitleTextView.setText(R.string.privacy_privacypolicy);
                toolbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            if (!TextUtils.isEmpty(toolbarTitleTextView.getText())) {
                toolbarTitleTextView.setText("");
                toolbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(PrivacyActivity.this, R.drawable.ic_launcher_24dp), null, null, null);
            }
        }
    }

    private void loadPrivacyPolicy() {
        progressBar.setVisibility(View.VISIBLE);

        // The "slug" parameter set in getParams below selects which static page the server
        // returns.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://www.eventhub.example/public/api/get-static-page", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        JSONObject dataObject;
                        // Each entry replaces the text, so with several entries the last
                        // description stays shown; an empty array leaves the view unchanged.
                        for (int i = 0; i < data.length(); i++) {
                            dataObject = data.getJSONObject(i);
                            String description = dataObject.getString("description");
                            // Html.fromHtml turns the description's markup into styled text rather
                            // than showing raw tags.
                            privacyTextView.setText(Html.fromHtml(description));
                        }
                    }
                    if (status.equals("0")) {}
                } catch (JSONException e) {
                    // Only malformed JSON or missing keys reach this toast. A network error just
                    // hides the progress bar, with no message.
                    Toast.makeText(PrivacyActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> progressBar.setVisibility(View.GONE))
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("slug", "privacy-policy");
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Package-private and declared after its users, but it is assigned in initUI before any
     * request is sent.
     */
    TextView privacyTextView;

    public void onTerms(View view) {
        Intent intent = new Intent(this, TermsActivity.class);
        // NO_ANIMATION makes the terms screen appear without a transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
