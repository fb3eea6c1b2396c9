/*
 * Runs the ticket payment for one event inside the app. onCreate reads the event id and a JSON
 * list of chosen tickets from the launching intent. payTickets then posts them with the account
 * token to the payment-gateway endpoint. A status of "1" yields a Payment, whose parameters
 * paymentProcess posts to the Payment's own URL, and the returned HTML is shown in the WebView.
 * After each page load, its HTML reaches LoadListener through the HTMLOUT interface, which ends
 * the screen only when the body parses as JSON and sets RESULT_OK for status "1".
 */
package sa.zalravex.inroster.ui.paytickets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.ChooseTicket;
import sa.zalravex.inroster.model.Payment;

import static sa.zalravex.inroster.util.LogUtils.LOGD;

public class PayTicketsActivity extends AppCompatActivity {

    private static final String TAG = "PayTicketsActivity";
    /**
     * A single queue is created in onCreate, shared by both POST requests and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Kept so it can be put back on the result intent when the payment page reports its outcome.
     */
    private String eventId;

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_paytickets);

        eventId = getIntent().getStringExtra("extra_event_id");
        String strTickets = getIntent().getStringExtra("extra_tickets");

        Gson gson = new Gson();
        // The TypeToken carries the List<ChooseTicket> element type, which a plain class literal
        // cannot express because of generic erasure.
        List<ChooseTicket> tickets = gson.fromJson(strTickets, new TypeToken<List<ChooseTicket>>(){}.getType());

        // initUI has to come first, because payTickets shows progressBar and initUI is what
        // assigns it.
        initUI();
        payTickets(eventId, AccountDao.getAccountToken(this), tickets);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText(R.string.paytickets_paytickets);

        webView = findViewById(R.id.paytickets_webview);
        // JavaScript must be enabled for the javascript: URL in onPageFinished to run and for it
        // to reach the HTMLOUT bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Exposes a LoadListener to page scripts as window.HTMLOUT. Only its @JavascriptInterface
        // method processHTML can be called from them.
        webView.addJavascriptInterface(new LoadListener(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hands the loaded page's HTML to LoadListener.processHTML
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Delegating to super keeps the WebView's default handling of alert() calls.
                return super.onJsAlert(view, url, message, result);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.paytickets_progressbar);
    }

    /**
     * Asks the server to set up a payment for the chosen tickets. On success, the returned data is
     * turned into a Payment and handed to paymentProcess.
     */
    private void payTickets(String eventId, String token, List<ChooseTicket> tickets) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/public/api/payment-gateway",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);

                        try {

                            JSONObject jsonResponse = new JSONObject(response);
                            LOGD(TAG, "response: " + response);

                            String status = jsonResponse.getString("status");
                            // Status "1" continues the flow and "0" shows a generic error. Any
                            // other value only leaves the progress bar hidden.
                            if (status.equals("1")) {
                                // getString returns the data object's JSON text, which Gson then
                                // maps onto Payment.
                                String strPayment = jsonResponse.getString("data");
                                Payment payment = new Gson().fromJson(strPayment, Payment.class);
                                paymentProcess(payment);
                            }

                            if (status.equals("0")) {
                                LOGD(TAG, "response: " + response);
                                Toast.makeText(PayTicketsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            LOGD(TAG, e.toString());
                            Toast.makeText(PayTicketsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        LOGD(TAG, error.toString());
                        Toast.makeText(PayTicketsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Tickets are sent as indexed form fields. With two tickets, the map holds
                // event_id, token and the eight keys from tickets[0][id] through
                // tickets[1][quantity], ten entries in all.
                final Map<String, String> params = new HashMap<>();
                params.put("event_id", eventId);
                params.put("token", token);
                for (int i = 0; i < tickets.size(); i++) {
                    ChooseTicket ticket = tickets.get(i);
                    params.put("tickets[" + i + "][id]", String.valueOf(ticket.getId()));
                    params.put("tickets[" + i + "][name]", ticket.getName());
                    params.put("tickets[" + i + "][price]", ticket.getCost());
                    params.put("tickets[" + i + "][quantity]", String.valueOf(ticket.getAmount()));
                }
                return params;
            }

        };
        // A 10000 ms timeout with 0 retries means a timed-out POST goes to the error listener
        // instead of being sent a second time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Posts the gateway fields carried in the Payment to the URL it names, then shows the HTML
     * that comes back in the WebView.
     */
    private void paymentProcess(Payment payment) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, payment.getUrl(),
                response -> {
                    progressBar.setVisibility(View.GONE);
                    LOGD(TAG, "pay response: " + response);
                    // Using payment.getUrl() as the base URL lets relative links, scripts and form
                    // actions in the returned HTML resolve against that address.
                    webView.loadDataWithBaseURL(payment.getUrl(), response, "text/html; charset=utf-8", "UTF-8", null);
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    LOGD(TAG, error.toString());
                    Toast.makeText(PayTicketsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Copies the Payment's parameters into form fields one by one. Non-string values
                // go through String.valueOf, so a number is sent as its decimal text.
                final Map<String, String> params = new HashMap<>();
                params.put("merchant", payment.getParameters().getMerchant());
                params.put("transaction_id", String.valueOf(payment.getParameters().getTransaction_id()));
                params.put("amount", payment.getParameters().getAmount());
                params.put("sec_key", payment.getParameters().getSec_key());
                params.put("md_flds", payment.getParameters().getMd_flds());
                params.put("user_email", payment.getParameters().getUser_email());
                params.put("currency", payment.getParameters().getCurrency());
                params.put("order", payment.getParameters().getOrder());
                params.put("UDF1", payment.getParameters().getUDF1());
                params.put("op_ssl", String.valueOf(payment.getParameters().getOp_ssl()));
                params.put("op_post", String.valueOf(payment.getParameters().getOp_post()));
                params.put("test_status", String.valueOf(payment.getParameters().getTest_status()));
                params.put("processpage", payment.getParameters().getProcesspage());
                return params;
            }

        };
        // Uses the same single-attempt, 10-second policy as payTickets.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Receives the HTML of each page the WebView finishes loading and decides whether the payment
     * flow is over.
     */
    class LoadListener {
        @JavascriptInterface
        public void processHTML(String html)
        {
            LOGD(TAG, "html: " + html);
            Document document = Jsoup.parse(html);
            String body = document.body().html();
            LOGD(TAG, "body: " + body);
            try {
                // Only the body's inner HTML is tried as JSON. A page whose body is ordinary
                // markup fails here and goes to the catch, leaving the WebView open for the next
                // page.
                JSONObject jsonResponse = new JSONObject(body);
                String status = jsonResponse.getString("status");
                String message = jsonResponse.getString("message");
                // Called on the page's JavaScript thread; the toast needs the main thread.
                runOnUiThread(() -> Toast.makeText(PayTicketsActivity.this, message, Toast.LENGTH_LONG).show());
                // The launching intent is returned as the result with the event id set on it, so
                // the caller gets back the event the outcome belongs to.
                getIntent().putExtra("extra_event_id", eventId);
                // Status "1" maps to RESULT_OK. Any other status, including "0", maps to
                // RESULT_CANCELED.
                setResult(status.equals("1") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, getIntent());
                finish();
            } catch (JSONException e) {
                // Pages whose body is not a JSON object with status and message end up here and
                // are only logged.
                LOGD(TAG, e.getMessage());
            }
        }
    }

    public void onBack (View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in it do not run after
        // the screen is gone.
        requestQueue.stop();
    }
}
