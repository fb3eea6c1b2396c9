/*
 * Fetches the signed-in user's tickets page by page and shows them in a RecyclerView. Each page is
 * a POST carrying the account token. A reply with status "1" and at least one page adds its
 * tickets to the adapter and records whether another page exists and where it is. The endless
 * scroll listener reads that state to request the next page, so the two share hasMorePages and
 * nextPageUrlServer. Tapping a ticket serializes it to JSON and opens the details screen.
 */
package sa.zalravex.inroster.ui.mytickets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Ticket;
import sa.zalravex.inroster.ui.myticketdetails.MyTicketDetailsActivity;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.LogUtils;

public class MyTicketsActivity extends AppCompatActivity {

    private static final String TAG = "MyTicketsActivity";
    private RequestQueue requestQueue;

    /**
     * First page endpoint, and also the source of the scheme and host for every later page URL
     * built by toApiUrl.
     */
    private static final String API_URL = "https://api.tickets.example/public/api/user-tickets-events";

    private MyTicketsAdapter myTicketsAdapter;

    /**
     * Stays false until a reply reports more pages, so scrolling before the first reply loads
     * nothing.
     */
    private boolean hasMorePages = false;
    private String nextPageUrlServer;

    ProgressBar progressBar;
    TextView notFoundTextView;

    RecyclerView ticketsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before loadMyTickets is first called, because each request is added
        // to it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_mytickets);

        initUI();
        // initUI must run first, since loading uses the progress bar and the adapter it creates.
        loadMyTickets(API_URL);
    }

    public void initUI(){
        TextView titleTextView = (TextView) findViewById(R.id.layout_toolbar_title);
        titleTextView.setText(R.string.myticket);

        progressBar = findViewById(R.id.progress);
        notFoundTextView = findViewById(R.id.textNotFound);

        myTicketsAdapter = new MyTicketsAdapter();

        myTicketsAdapter.setCallbacks(ticket -> {
            Intent intent = new Intent(MyTicketsActivity.this, MyTicketDetailsActivity.class);
            // The ticket travels as a Gson JSON string because MyTicketDetailsActivity parses this
            // extra back into a Ticket.
            intent.putExtra("extra_ticket", new Gson().toJson(ticket));
            startActivity(intent);
        });

        ticketsRecyclerView = findViewById(R.id.mytickets_tickets);
        ticketsRecyclerView.setAdapter(myTicketsAdapter);
        ticketsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)
                ticketsRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The scroll listener may fire on any scroll near the end, so this flag from the
                // last reply decides whether a request is sent at all.
                if (hasMorePages) {
                    loadMyTickets(nextPageUrlServer);
                }
            }
        });
    }

    private void loadMyTickets(String apiUrl) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest eventsStringRequest = new StringRequest(Request.Method.POST, apiUrl,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        LogUtils.LOGD(TAG, "response: " + response);
                        // A status other than "1" is ignored apart from hiding the progress bar,
                        // which leaves the list as it was.
                        if (jsonResponse.getString("status").equals("1")) {

                            JSONObject paginate = jsonResponse.getJSONObject("paginate");
                            int totalPages = paginate.getInt("totalPages");
                            // Zero pages shows the not-found text, and a negative count changes
                            // nothing.
                            if (totalPages == 0) {
                                notFoundTextView.setVisibility(View.VISIBLE);
                            } else if (totalPages > 0) {
                                hasMorePages = paginate.getBoolean("hasMorePages");
                                // The server's next-page link is rewritten onto API_URL's scheme
                                // and host before it is stored.
                                nextPageUrlServer = toApiUrl(paginate.getString("nextPageUrl"));
                                JSONArray eventsJsonArray = jsonResponse.getJSONArray("data");
                                List<Ticket> tickets = new Gson().fromJson(eventsJsonArray.toString(),
                                        new TypeToken<List<Ticket>>(){}.getType());
                                // Pages are appended rather than replaced, so results build up as
                                // the user scrolls.
                                myTicketsAdapter.addData(tickets);
                            }
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        LogUtils.LOGD(TAG, e.toString());
                        Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            LogUtils.LOGD(TAG, error.toString());
            Toast.makeText(this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AccountDao.getAccountToken(MyTicketsActivity.this));
                return params;
            }
        };

        requestQueue.add(eventsStringRequest);
    }

    /**
     * Keeps only the encoded path and query of the given URL and puts them on API_URL's scheme and
     * host, so a link with path /public/api/user-tickets-events and query page=2 on any host
     * becomes that path and query on the API host.
     */
    private static String toApiUrl(String pageUrl) {
        Uri page = Uri.parse(pageUrl);
        return Uri.parse(API_URL).buildUpon()
                .encodedPath(page.getEncodedPath())
                .encodedQuery(page.getEncodedQuery())
                .build()
                .toString();
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting are not processed
        // after the activity is gone.
        requestQueue.stop();
    }
}
