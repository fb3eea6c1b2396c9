/*
 * Lists the events the signed-in user created, fetching them page by page with the stored account
 * token. onResume empties the adapter and requests the first page, so the list is rebuilt each
 * time the screen comes back to the front. Each successful response appends its events, records
 * whether more pages exist and the next page URL, and installs a fresh endless-scroll listener
 * that calls loadEvents again with that URL. When the server reports zero pages, a message with a
 * tappable word opens CreateEventActivity. Tapping a listed event opens EventDetailsActivity with
 * the event as JSON.
 */
package sa.zalravex.inroster.ui.myevents;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.adapter.EventsAdapter;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.ui.createevent.CreateEventActivity;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.Utils;

public class MyEventsActivity extends AppCompatActivity {

    private static final String TAG = "MyEventsActivity";
    private RequestQueue requestQueue;

    private RecyclerView eventsRecyclerView;
    private EventsAdapter rosterAdapter;
    private TextView noresultTextView;

    /**
     * Overwritten by each successful page. The scroll listener reads it at scroll time, so it
     * always points past the latest page loaded.
     */
    private String nextPageUrlServer;
    /**
     * False until a response with at least one page sets it. It stops further loads once the
     * server says no more pages follow.
     */
    private boolean hasMorePages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_myevents);

        initUI();
    }

    public void initUI() {
        // Toolbar title
        TextView title = (TextView) findViewById(R.id.layout_toolbar_title);
        title.setText(R.string.myevent);

        // Init Adapter
        rosterAdapter = new EventsAdapter();
        // The tapped Roster travels as a Gson JSON string under "extra_event", so the receiving
        // screen must parse it back with a matching model.
        rosterAdapter.setOnItemListener(roster -> {
            Intent intent = new Intent(this, EventDetailsActivity.class);
            intent.putExtra("extra_event", new Gson().toJson(roster));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });
        eventsRecyclerView = (RecyclerView) findViewById(R.id.createdevents_items);
        // No layout manager is set here. The endless-scroll setup later casts it to
        // LinearLayoutManager, so one of that type must come from elsewhere, such as the layout.
        eventsRecyclerView.setAdapter(rosterAdapter);

        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                startActivity(new Intent(MyEventsActivity.this, CreateEventActivity.class));
            }
        };

        String premessage = getResources().getString(R.string.createdevents_haventevent);
        // Only the span bounds returned for "here" are underlined and made clickable, not the
        // whole message.
        Pair<Integer, Integer> wordPositions = Utils.getWordPosition(premessage, "here");

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(premessage);
        ssBuilder.setSpan(new UnderlineSpan(), wordPositions.first, wordPositions.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssBuilder.setSpan(clickableSpan, wordPositions.first, wordPositions.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        noresultTextView = (TextView) findViewById(R.id.createdevents_noresult);
        noresultTextView.setText(ssBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        noresultTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the first page keeps events from being listed twice when the user
        // returns from details or create.
        rosterAdapter.setData(new ArrayList<>());
        loadEvents("https://www.eventhub.example/public/api/user-created-events");
    }

    //  On Back
    public void onBack(View view) {
        finish();
    }

    private void loadEvents(String url) {

        // Hidden before every load and shown again only when a response reports zero pages.
        noresultTextView.setVisibility(View.GONE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        LogUtils.LOGD(TAG, "response: " + jObject.toString());

                        String status = jObject.getString("status");
                        if (status.equals("1")) {
                            // Paging
                            JSONObject paginate = jObject.getJSONObject("paginate");
                            // A missing paginate object or key throws JSONException and ends in
                            // the second error toast.
                            int totalPages = paginate.getInt("totalPages");
                            // Zero pages shows the empty-state link; a positive count appends this
                            // page to the adapter data.
                            if (totalPages == 0) {
                                noresultTextView.setVisibility(View.VISIBLE);
                            }
                            else if (totalPages > 0) {
                                // hasMorePages
                                hasMorePages = paginate.getBoolean("hasMorePages");
                                nextPageUrlServer = paginate.getString("nextPageUrl");

                                // Events
                                JSONObject results = jObject.getJSONObject("data");
                                // The TypeToken supplies the element type that a plain List class
                                // would lose, so Gson builds Roster objects.
                                List<Roster> events = new Gson().fromJson(results.getJSONArray("events").toString(), new TypeToken<List<Roster>>(){}.getType());
                                for (Roster ev : events) {
                                    LogUtils.LOGD(TAG, "ev: " + new Gson().toJson(ev));
                                }
                                // Adapter
                                rosterAdapter.addData(events);
                            }

                            // Endless Scrolling
                            eventsRecyclerView.clearOnScrollListeners();
                            // The old listener is removed first so only one is active. The new one
                            // starts its own counting, and its page and totalItemsCount arguments
                            // are ignored in favor of the server's next URL. It is installed even
                            // when there are zero pages.
                            eventsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager)eventsRecyclerView.getLayoutManager()) {
                                @Override
                                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                    // Once the last page has loaded the flag is false, so
                                    // scrolling to the end sends nothing.
                                    if (hasMorePages) {
                                        loadEvents(nextPageUrlServer);
                                    }
                                }
                            });
                        }
                        // A status of "0" gives the generic toast. Any value other than "1" or "0"
                        // changes nothing on screen.
                        if(status.equals("0")){
                            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // The different text tells a body that cannot be parsed apart from a
                        // server status of "0".
                        Toast.makeText(this, "Error2", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    // Network and HTTP errors show the generic error; the list keeps whatever it
                    // showed before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //this method will be running on UI thread
                        Toast.makeText(MyEventsActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The token is read from AccountDao for every page, including the ones triggered
                // by scrolling.
                params.put("token", AccountDao.getAccountToken(MyEventsActivity.this));
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps any queued next-page request from being sent after the activity
        // is destroyed.
        requestQueue.stop();
    }
}
