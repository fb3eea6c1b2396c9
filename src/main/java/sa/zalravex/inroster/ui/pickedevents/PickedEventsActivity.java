/*
 * Shows a paged list of the user's saved events of type "Attend", fetched by POST from the server
 * and shown through an EventsAdapter in a RecyclerView. onCreate builds the views once. Every
 * onResume clears the list and requests the first page. The endless scroll listener asks for later
 * pages only while the last response reported more, using the next-page URL that response
 * returned. A response with zero pages shows a message whose word "here" opens EventsActivity, and
 * tapping a row opens EventDetailsActivity with that event.
 */
package sa.zalravex.inroster.ui.pickedevents;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.LogUtils;
import sa.zalravex.inroster.util.Utils;

public class PickedEventsActivity extends AppCompatActivity {

    private static final String TAG = "PickedEventsActivity";
    /**
     * Created in onCreate and stopped in onDestroy; every request of this screen goes through it.
     */
    private RequestQueue requestQueue;

    private TextView noresultTextView;
    private ProgressBar progressBar;

    private EventsAdapter rosterAdapter;

    /**
     * Overwritten only by a response reporting at least one page. Until then it stays false, so
     * scrolling before the first page arrives loads nothing.
     */
    private boolean hasMorePages = false;
    /**
     * Read only while hasMorePages is true, so a stale value from an earlier response is never
     * requested.
     */
    private String nextPageUrlServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        setContentView(R.layout.activity_pickedevents);
        initUI();
    }

    /**
     * Must run before onResume, since loadEvents uses progressBar, noresultTextView and
     * rosterAdapter, which are all set here.
     */
    public void initUI() {
        TextView toolbarTitleTextView = (TextView) findViewById(R.id.layout_toolbar_title);
        toolbarTitleTextView.setText(R.string.pikeevent);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        rosterAdapter = new EventsAdapter();
        rosterAdapter.toStump(true);
        rosterAdapter.setOnItemListener(event -> {
            Intent intent = new Intent(this, EventDetailsActivity.class);
            // The event travels as a Gson JSON string under "extra_event", so the receiving screen
            // must parse it back with a matching model.
            intent.putExtra("extra_event", new Gson().toJson(event));
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attends_items);
        recyclerView.setAdapter(rosterAdapter);
        // The cast requires the layout to give this RecyclerView a LinearLayoutManager; any other
        // manager throws ClassCastException here.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number from the listener is ignored; the server's next-page URL decides
                // what is fetched.
                if (hasMorePages) {
                    loadEvents(nextPageUrlServer);
                }
            }
        });

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                startActivity(new Intent(PickedEventsActivity.this, EventsActivity.class));
            }
        };

        String full_txt = getResources().getString(R.string.attends_haventevent);

        // The returned pair is used as start and end offsets, and the same range gets both the
        // underline and the click handler.
        Pair<Integer, Integer> from = Utils.getWordPosition(full_txt, "here");
        SpannableStringBuilder builder = new SpannableStringBuilder(full_txt);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        builder.setSpan(underlineSpan, from.first, from.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(clickableSpan, from.first, from.second, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        noresultTextView = (TextView)findViewById(R.id.attends_noresult);
        noresultTextView.setText(builder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        noresultTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // loadEvents only adds rows, so clearing here keeps a return to this screen from stacking
        // a second copy of the list.
        rosterAdapter.setData(new ArrayList<Roster>());
        loadEvents("https://www.eventhub.example/public/api/user-favorite");
    }

    /**
     * Shows the progress bar, posts the token and fixed action/type to url, and either adds the
     * parsed events to the adapter or shows the empty message. Any JSON error, network error or
     * status "0" shows the generic failure toast.
     */
    private void loadEvents(String url) {
        progressBar.setVisibility(View.VISIBLE);
        // Hidden first so the message appears only when this response reports zero pages.
        noresultTextView.setVisibility(View.GONE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressBar.setVisibility(View.GONE);

            LogUtils.LOGD(TAG, "response: " + response);

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {

                    JSONObject paginate = jsonObject.getJSONObject("paginate");
                    int totalPages = paginate.getInt("totalPages");
                    // totalPages 0 shows the message and leaves the paging state as it was; a
                    // negative count matches neither branch and changes nothing.
                    if (totalPages == 0) {
                        noresultTextView.setVisibility(View.VISIBLE);
                    } else if (totalPages > 0) {

                        hasMorePages = paginate.getBoolean("hasMorePages");
                        nextPageUrlServer = paginate.getString("nextPageUrl");

                        JSONObject data=jsonObject.getJSONObject("data");

                        // The TypeToken keeps the List<Roster> element type, which erasure would
                        // otherwise drop, so Gson builds Roster objects.
                        List<Roster> events = new Gson().fromJson(data.getJSONArray("events").toString(), new TypeToken<List<Roster>>() {}.getType());
                        rosterAdapter.addData(events);
                    }
                }

                if (status.equals("0")) {
                    Toast.makeText(PickedEventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                progressBar.setVisibility(View.GONE);
                LogUtils.LOGD(TAG, e.toString());
                Toast.makeText(PickedEventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            LogUtils.LOGD(TAG, error.toString());
            Toast.makeText(PickedEventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String token = AccountDao.getAccountToken(PickedEventsActivity.this);
                params.put("token", token);
                params.put("action", "get");
                params.put("type", "Attend");

                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are sent after the screen is
        // gone.
        requestQueue.stop();
    }
}
