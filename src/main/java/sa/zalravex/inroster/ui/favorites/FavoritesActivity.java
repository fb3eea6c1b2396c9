/*
 * Lists the account's favourite events page by page and opens an event's details when a row is
 * tapped. onResume empties the adapter and posts for the first page. Each successful response
 * appends its events and stores whether more pages exist and where the next one is. The scroll
 * listener reads those two fields to request the following page. When the server reports zero
 * pages, a message with a tappable word leads to the events screen instead. The Volley queue is
 * created in onCreate and stopped in onDestroy.
 */
package sa.zalravex.inroster.ui.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.adapter.EventsAdapter;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.Utils;

import static sa.zalravex.inroster.util.LogUtils.LOGD;

public class FavoritesActivity extends AppCompatActivity {
    private static final String TAG = "FavoritesActivity";
    /**
     * One Volley queue for the activity's lifetime; every page request goes through it.
     */
    private RequestQueue requestQueue;
    private ProgressBar progress;
    private RecyclerView recyclerView;
    private EventsAdapter rosterAdapter;
    private TextView noresultTextView;
    /**
     * Taken from paginate.nextPageUrl of the latest page that had results; loadEvents posts to it
     * with the same body as the first page.
     */
    private String nextPageUrlServer;
    /**
     * Stays false until a response with totalPages above zero arrives, so scrolling before the
     * first page loads, or past the last page, sends no request.
     */
    private boolean hasMorePages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_favorites);
        initUI();
    }

    public void initUI() {
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText(R.string.favo);


        progress = findViewById(R.id.progress);
        rosterAdapter = new EventsAdapter();
        // The tapped event travels to the details screen as Gson JSON under "extra_event", so the
        // receiver must parse the same Roster shape.
        rosterAdapter.setOnItemListener(roster -> {
            Intent intent = new Intent(FavoritesActivity.this, EventDetailsActivity.class);
            Gson gson = new Gson();
            String eventJson = gson.toJson(roster);
            intent.putExtra("extra_event", eventJson);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        });

        recyclerView = findViewById(R.id.favorites_items);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(rosterAdapter);
        // No layout manager is set in code, so the one declared for this view in the layout is
        // used; the cast requires it to be a LinearLayoutManager.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasMorePages)
                    loadEvents(nextPageUrlServer);
            }
        });

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(FavoritesActivity.this, EventsActivity.class));
            }
        };

        String text = getResources().getString(R.string.favorites_haventevent);
        // The same start/end pair bounds both spans, so the underlined range is exactly the range
        // that reacts to taps.
        Pair<Integer, Integer> wordPosition = Utils.getWordPosition(text, "here");
        Spannable spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new UnderlineSpan(), wordPosition.first, wordPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(clickableSpan, wordPosition.first, wordPosition.second, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        noresultTextView = findViewById(R.id.favorites_noresult);
        noresultTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, and
        // the word would be underlined but inert.
        noresultTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every response appends through addData, so without this reset, coming back from the
        // details screen would show the first page twice.
        rosterAdapter.setData(new ArrayList<>());
        loadEvents("https://www.eventboard.example/public/api/user-favorite");
    }

    private void loadEvents(String url) {
        // Hide the empty-state message while a request is running, so it cannot show beside rows
        // from an earlier page.
        noresultTextView.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            LOGD(TAG, "response: " + response);
            progress.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Only "1" fills the list and only "0" shows a toast; any other status just hides
                // the progress bar. For example, totalPages 3 with hasMorePages true means the
                // next scroll to the end posts to nextPageUrl.
                if (status.equals("1")) {

                    JSONObject paginate = jsonObject.getJSONObject("paginate");
                    int totalPage = paginate.getInt("totalPages");
                    // Zero pages shows the empty message; a negative count matches neither branch
                    // and changes nothing.
                    if (totalPage == 0) {
                        noresultTextView.setVisibility(View.VISIBLE);
                    } else if (totalPage > 0) {

                        hasMorePages = paginate.getBoolean("hasMorePages");
                        nextPageUrlServer = paginate.getString("nextPageUrl");

                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        JSONArray jsonEvent = data.getJSONArray("events");
                        // The TypeToken keeps the List<Roster> element type, which a plain
                        // List.class would lose to erasure.
                        List<Roster> rosterList = gson.fromJson(jsonEvent.toString(), new TypeToken<List<Roster>>() {
                        }.getType());
                        rosterAdapter.addData(rosterList);
                    }
                }
                if (status.equals("0")) {
                    Toast.makeText(FavoritesActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                LOGD(TAG, e.toString());
                Toast.makeText(FavoritesActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progress.setVisibility(View.GONE);
            LOGD(TAG, error.toString());
            Toast.makeText(FavoritesActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            // The form body is the same for every page; only the URL changes between the first
            // page and the later ones.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AccountDao.getAccountToken(FavoritesActivity.this));
                params.put("action", "get");
                params.put("type","Favorite");
                return params;
            }
        };
        requestQueue.add(request);
    }


    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers so queued requests are not sent after the
        // screen is gone.
        requestQueue.stop();
    }
}
