/*
 * Shows the terms of use text fetched from the server and swaps the toolbar title for an icon once
 * the page is scrolled past the toolbar's height. onCreate runs initUI, which binds the views and
 * attaches the scroll listener, before loadTerms sends the request, so the text view is bound when
 * the reply arrives. The reply's HTML description is rendered into that view, while any failure
 * leaves it as laid out. The screen also offers a back handler and a link to the privacy page, and
 * its queue is stopped in onDestroy.
 */
package sa.zalravex.inroster.ui.terms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.ui.privacy.PrivacyActivity;

public class TermsActivity extends AppCompatActivity {
    /**
     * Created in onCreate, used by loadTerms and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    TextView termsTextView;
    private View toolbarView;
    private TextView toolbarTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_terms);

        initUI();
        loadTerms();
    }

    public void initUI() {
        toolbarView = findViewById(R.id.layout_toolbar);
        // Starts with a white toolbar showing the terms title; toggleHeader switches that title
        // later.
        toolbarView.setBackgroundColor(getResources().getColor(R.color.white));
        toolbarTitleTextView = ((TextView) findViewById(R.id.layout_toolbar_title));
        toolbarTitleTextView.setText(R.string.terms_termsofuse);

        termsTextView = (TextView) findViewById(R.id.terms_terms);

        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.terms_nestedscrollview);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                toggleHeader(scrollY);
            }
        });
    }

    /**
     * Uses whether the title text is empty as its state, so scroll events only change the toolbar
     * when crossing the toolbar's height. With a 150 px toolbar, scrollY 149 shows the title with
     * no icon, and 150 or more clears the title and shows the launcher icon at its left.
     */
    private void toggleHeader(int scrollY) {
        if (scrollY < toolbarView.getHeight()) {
            if (TextUtils.isEmpty(toolbarTitleTextView.getText())) {
                toolbarTitleTextView.setText(R.string.terms_termsofuse);
                toolbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return;
        }
        if (!TextUtils.isEmpty(toolbarTitleTextView.getText())) {
            toolbarTitleTextView.setText("");
            toolbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_launcher_24dp), null, null, null);
        }
    }

    private void loadTerms() {
        // POSTs slug "terms" and on status "1" renders each entry's description as HTML; the loop
        // sets the text on every pass, so the last entry is what stays.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.events-host.example/public/api/get-static-page",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject dataObject = jsonArray.getJSONObject(i);
                                    String description = dataObject.getString("description");
                                    {
                                        termsTextView.setText(Html.fromHtml(description));
                                    }
                                }
                            }
                            // Status "0", parse errors and network errors all leave the text
                            // unchanged.
                            if (status.equals("0")) {
                            }

                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("slug", "terms");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Opens the privacy page with no transition, keeping this screen below it.
     */
    public void onPrivacy(View view) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate so its dispatchers do not outlive the activity.
        requestQueue.stop();
    }
}
