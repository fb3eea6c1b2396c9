/*
 * Shows a paged list of events fetched by POST from the events endpoint, with three ways to change
 * what is listed: a filter decoded from the launch intent or returned by the filter screen, a
 * title search typed into a top dialog, and clearing that search. Each change empties the adapter,
 * cancels pending requests tagged GET_EVENTS_TAG and starts a new request. loadEvents appends
 * pages and records the next-page URL that the endless scroll listener follows, while searchEngine
 * replaces the list in one reply. The unread-notification badge is refreshed in onResume and by a
 * broadcast receiver registered only between onResume and onPause.
 */
package sa.zalravex.inroster.ui.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.adapter.EventsAdapter;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.AttendDao;
import sa.zalravex.inroster.dao.LikeDao;
import sa.zalravex.inroster.dao.NotificationDao;
import sa.zalravex.inroster.fragment.NavigationDrawer;
import sa.zalravex.inroster.model.Filter;
import sa.zalravex.inroster.model.Roster;
import sa.zalravex.inroster.ui.createevent.CreateEventActivity;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.filter.FilterActivity;
import sa.zalravex.inroster.ui.notifications.NotificationsActivity;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.Utils;

import static sa.zalravex.inroster.util.LogUtils.LOGD;

/**
 * Implements the adapter's item listener, so a tapped event opens its detail screen through
 * onRoster.
 */
public class EventsActivity extends AppCompatActivity implements EventsAdapter.OnItemListener {

    /**
     * Request code checked in onActivityResult to tell that the result came from the filter
     * screen.
     */
    private static final int REQUEST_CODE_FILTER = 100;
    private static final String TAG = "EventsActivity";
    /**
     * Tag set on every list and search request, so cancelAll can drop in-flight loads before a new
     * query resets the list.
     */
    private static final String GET_EVENTS_TAG = "get_events_tag";
    TextView rosterTxt;
    private RecyclerView rostersRecyclerView;
    private EventsAdapter rosterAdapter;
    /**
     * Set from the last page's paginate block. The scroll listener follows nextPageUrlServer only
     * while this is true, and every reset of the list sets it back to false, so a stale next URL
     * from an earlier query is not loaded.
     */
    private boolean hasMorePages = false;
    private String nextPageUrlServer;
    private TextView title;
    private View header;
    /**
     * Null means no filter. When it is set, its map is merged into the POST params of each
     * loadEvents request, but never into search requests.
     */
    private Filter filter;
    TextView noResultsTextView;
    ImageView menu , notificatu;
    private static final String URL = "https://www.events-api.example/public/api/get-events";

    public static DrawerLayout drawer;
    ImageView searchBtn;
    private EditText editSearch;
    /**
     * Last submitted search text. New input is compared against it so that resubmitting the same
     * text does not reload the list, and it is put back into the field each time the dialog
     * reopens.
     */
    private String mSearchQuery = "";
    private TextView notificationCounterTextView;
    private RequestQueue requestQueue;
    private ProgressBar progreess;
    /**
     * Recounts unread notifications for the current account on each action_new_notification
     * broadcast and hides the badge when the count is 0. It writes to the badge view, so it relies
     * on setUpRefrences having run.
     */
    private BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int counter = NotificationDao.getUnreadNotificationsCount(context, AccountDao.getAccountId(context));
            notificationCounterTextView.setText(String.valueOf(counter));
            notificationCounterTextView.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
        }
    };

    ImageView addEvent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        // One queue is used for the activity's lifetime; it is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);

        //parsing Filter from intent
        String filterStr = getIntent().getStringExtra("extra_filter");
        // An absent or empty extra leaves filter null, so the first load is unfiltered.
        if (!TextUtils.isEmpty(filterStr)) {
            Gson gson = new Gson();
            filter = gson.fromJson(filterStr, Filter.class);
        }

        // Order matters here: views and the adapter must exist before setUpclick attaches
        // listeners and before loadEvents touches the progress bar and the adapter.
        setUpRefrences();
        setUpFonts();
        setUpclick();

           loadEvents(URL);




    }

    public void setUpRefrences() {
        notificationCounterTextView = (TextView) findViewById(R.id.events_notification_counter);
        header = findViewById(R.id.header);
        title = (TextView) findViewById(R.id.rosters_title);
        progreess = (ProgressBar) findViewById(R.id.progrss);
        rosterTxt = (TextView) findViewById(R.id.rosterTxt);
        noResultsTextView = (TextView) findViewById(R.id.rosters_noresults);
        rostersRecyclerView = (RecyclerView) findViewById(R.id.recycleView);


        rostersRecyclerView.setNestedScrollingEnabled(false);
        // The cast requires the recycler view to already have a LinearLayoutManager from the
        // layout. More pages load through loadEvents, which appends, so the list grows one page
        // per trigger; the page number the listener passes is ignored in favour of the server's
        // next URL.
        rostersRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) rostersRecyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (hasMorePages) {
                    loadEvents(nextPageUrlServer);

                }
            }
        });

        // Drives the header title from scroll position. For example, a first visible item at
        // position 3 shows the title, and scrolling back to position 0 hides it.
        rostersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rostersRecyclerView.getLayoutManager();
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                toggleTitle(firstItemPosition);
            }
        });


        rosterAdapter = new EventsAdapter();
        rosterAdapter.isShowHeader(true);
        rosterAdapter.setOnItemListener(this);
        rostersRecyclerView.setAdapter(rosterAdapter);
        menu = (ImageView) findViewById (R.id.menu);
        drawer = (DrawerLayout) findViewById(R.id.drawer_lay);
        notificatu  = (ImageView) findViewById(R.id.notificatu);
        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        addEvent = (ImageView) findViewById(R.id.addEvent);


    }


    /**
     * Changes visibility only when it differs, because this runs on every scroll event. INVISIBLE
     * keeps the title's space in the layout, so the header does not jump.
     */
    private void toggleTitle(int firstItemPosition) {
        if (firstItemPosition > 0) {
            if (title.getVisibility() != View.VISIBLE) {
                title.setVisibility(View.VISIBLE);
            }
        } else {
            if (title.getVisibility() != View.INVISIBLE) {
                title.setVisibility(View.INVISIBLE);

            }
        }
    }

    public void setUpFonts() {
    }

    public void setUpclick(){
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               drawer.openDrawer(GravityCompat.START);

            }
        });

        // The drawer fragment must be present in the layout. Its setUp receives the same drawer
        // layout that the menu button opens.
        NavigationDrawer drawerFragment = (NavigationDrawer) getSupportFragmentManager().findFragmentById(R.id.nv_fragment);
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_lay));
        notificatu.setOnClickListener(v -> {
            Intent intent = new Intent(EventsActivity.this, NotificationsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

        searchBtn.setOnClickListener(v->{

            // A new dialog is built on each tap of the search button. It is anchored to the top
            // and expanded to 54dp, converted to pixels for the current screen.
            DialogPlus searchDialog =   DialogPlus.newDialog(EventsActivity.this)

                    .setOnItemClickListener((dialog, item, view, position) -> {

                    })
                    .setOnDismissListener(dialog -> {
                        // Hides the keyboard when the dialog closes, using whichever view holds
                        // focus at that moment.
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    })
                    .setContentHolder(new ViewHolder(R.layout.content))
                    .setExpanded(true)
                    .setGravity(Gravity.TOP)
                    .setCancelable(true)
                    .setExpanded(true, (int) Utils.dpToPixel(this, 54.0F))
                    .create();

            editSearch = (EditText) searchDialog.findViewById(R.id.edietSearch);

            editSearch.setOnEditorActionListener((textView, actionId, event) -> {
                // Accepts either the IME done action or a hardware Enter key-down. The event is
                // null for IME actions, hence the null check before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String searchQuery = editSearch.getText().toString();
                    // Only a changed query resets paging, empties the list, cancels pending loads
                    // and starts the search; the dialog is dismissed either way.
                    if (!mSearchQuery.equals(searchQuery)) {
                        mSearchQuery = searchQuery;
                        hasMorePages = false;
                        rosterAdapter.setData(new ArrayList<>());
                        requestQueue.cancelAll(request -> GET_EVENTS_TAG.equals(request.getTag()));
                        searchEngine();
                    }
                    searchDialog.dismiss();

                }
                // Returning false lets the default editor-action handling run as well.
                return false;
            });


            ImageView clearSearch = (ImageView) searchDialog.findViewById(R.id.search_clear);
            clearSearch.setOnClickListener(view -> {
                // Clearing an already empty field does nothing. Otherwise the query is reset and
                // the list is reloaded through loadEvents, which still applies the current filter.
                if (!TextUtils.isEmpty(editSearch.getText().toString())) {
                    editSearch.setText("");
                    mSearchQuery = "";
                    hasMorePages = false;
                    rosterAdapter.setData(new ArrayList<>());
                    requestQueue.cancelAll(request -> GET_EVENTS_TAG.equals(request.getTag()));
                    loadEvents(URL);
                }
            });


            // The text is set after show so that the cursor lands at its end, and focus and the
            // forced keyboard then apply to the visible field.
            searchDialog.show();
            editSearch.setText(mSearchQuery);
            editSearch.setSelection(editSearch.getText().length());
            editSearch.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);

        });

        addEvent.setOnClickListener(v -> {
            // Users with no stored account are sent through Utils' non-registered flow instead of
            // to event creation.
            if (!AccountDao.isExists(EventsActivity.this)) {
                Utils.startActivityForNonRegisteredUsers(EventsActivity.this);
                return;
            }

            Intent intent = new Intent(EventsActivity.this, CreateEventActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        });

    }

    /**
     * Posts to url and, on a successful paged reply, appends that page's events to the adapter. It
     * is used for the first page, for each next-page URL and for reloads after a filter change, a
     * cleared search or the no-event dialog. Callers that start over must empty the adapter first,
     * or old rows stay in the list.
     */
    private void loadEvents(String url) {

        noResultsTextView.setVisibility(View.GONE);
        progreess.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progreess.setVisibility(View.GONE);
                    LOGD(TAG, "response: " + response);
                    try {
                        JSONObject mainJsonObject = new JSONObject(response);
                        String status = mainJsonObject.getString("status");
                        try {
                            // A reply whose data is a JSON array is treated as an empty result,
                            // and the no-results text appears only if nothing is already listed. A
                            // data object makes this line throw, and the catch branch then reads
                            // the real page.
                            mainJsonObject.getJSONArray("data");
                            if (rosterAdapter.getData().size() < 1) {
                                noResultsTextView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException erro) {
                            // Status 1 with totalPages 0 opens a dialog whose confirm button drops
                            // the filter, empties the list and reloads all events. For example, a
                            // filter that matches nothing returns totalPages 0.
                            if (status.equals("1")) {
                                JSONObject paginateObject = mainJsonObject.getJSONObject("paginate");
                                int totalPages = paginateObject.getInt("totalPages");
                                if (totalPages == 0) {
                                    new SweetAlertDialog(EventsActivity.this, SweetAlertDialog.ERROR_TYPE)
                                            .setTitleText("Oops...")
                                            .setContentText("No Event!")
                                            .setConfirmText("Show All Events")
                                            .setConfirmClickListener(sweetAlertDialog -> {
                                                sweetAlertDialog.dismiss();
                                                filter = null;
                                                rosterAdapter.setData(new ArrayList<>());
                                                loadEvents(URL);

                                            })
                                            .show();
                                } else if (totalPages > 0) {
                                    // Both paginate fields are stored before the events are
                                    // parsed, so the next scroll-triggered load uses this page's
                                    // next URL.
                                    hasMorePages = paginateObject.getBoolean("hasMorePages");
                                    nextPageUrlServer = paginateObject.getString("nextPageUrl");
                                    JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");
                                    Gson gson = new Gson();

                                    List<Roster> rosters = gson.fromJson(dataJsonObject.getJSONArray("events").toString(), new TypeToken<List<Roster>>() {
                                    }.getType());
                                    // Appends rather than replaces, which is why every reset
                                    // clears the adapter before calling loadEvents.
                                    rosterAdapter.addData(rosters);
                                }
                            }
                            // Status 0 reaches this toast only when data is not an array.
                            if (status.equals("0")) {
                                Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        LOGD(TAG, e.toString());
                        Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }


                }, error -> {
            // Network and HTTP failures reported by Volley end here, with only a generic toast
            // shown.
            LOGD(TAG, error.toString());
            Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (AccountDao.isExists(EventsActivity.this)) {
                    params.put("token", AccountDao.getAccountToken(EventsActivity.this));
                }
                if (filter != null) {
                    params.putAll(filter.toMap());
                }

                return params;
            }
        };

        request.setTag(GET_EVENTS_TAG);
        requestQueue.add(request);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the badge receiver runs only while the
        // screen is in the foreground.
        registerReceiver(notificationBroadcastReceiver, new IntentFilter("action_new_notification"));
        // Likes and attends are reloaded from local storage on each resume, so changes made on
        // other screens appear in the list without a refetch.
        rosterAdapter.setLikes(LikeDao.getLikes(this, AccountDao.getAccountId(this)));
        rosterAdapter.setAttends(AttendDao.getAttends(this, AccountDao.getAccountId(this)));
        rosterAdapter.notifyDataSetChanged();

        int counter = NotificationDao.getUnreadNotificationsCount(this, AccountDao.getAccountId(this));
        notificationCounterTextView.setText(String.valueOf(counter));
        notificationCounterTextView.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(notificationBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, so queued requests are no longer processed once the
        // activity is destroyed.
        requestQueue.stop();
    }

    // for search
    private void searchEngine() {
        // Sends a single request for the whole result with no paging fields, so hasMorePages stays
        // false from the caller's reset and scrolling triggers no further loads for a search.
        noResultsTextView.setVisibility(View.GONE);
        progreess.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, URL,
                response -> {
                    progreess.setVisibility(View.GONE);
                    try {
                        JSONObject mainJsonObject = new JSONObject(response);
                        String status = mainJsonObject.getString("status");
                        try {
                            mainJsonObject.getJSONArray("data");
                            if (rosterAdapter.getData().size() < 1) {
                                noResultsTextView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException erro) {
                            if (status.equals("1")) {
                                JSONObject dataJsonObject = mainJsonObject.getJSONObject("data");
                                Gson gson = new Gson();

                                List<Roster> rosters = gson.fromJson(dataJsonObject.getJSONArray("events").toString(), new TypeToken<List<Roster>>() {
                                }.getType());
                                // setData replaces the whole list. An empty events array leaves
                                // the adapter empty, and the no-results text is then shown.
                                rosterAdapter.setData(rosters);
                                if (rosterAdapter.getItemCount() < 1) {
                                    noResultsTextView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (status.equals("0")) {
                                LOGD(TAG, response);
                                Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        LOGD(TAG, "response: " + response);
                        LOGD(TAG, e.getMessage());
                        Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            LOGD(TAG, error.getMessage());
            Toast.makeText(EventsActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
        }) {
            // Sends only the title and the exclude_expired flag, with no token or filter, so a
            // search ignores any active filter. mSearchQuery is read at send time, so it holds the
            // query set just before searchEngine ran.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", mSearchQuery);
                params.put("exclude_expired", "true");
                return params;
            }
        };
        request.setTag(GET_EVENTS_TAG);
        requestQueue.add(request);
    }

    @Override
    public void onRoster(Roster roster) {
        // Passes the tapped event to the detail screen as JSON under extra_event.
        Intent intent = new Intent(this, EventDetailsActivity.class);
        intent.putExtra("extra_event", new Gson().toJson(roster));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    public void onFilter(View view) {
        // Pending list loads are cancelled before the filter screen opens, so a late page cannot
        // land in a list that is reset on return.
        requestQueue.cancelAll(request -> GET_EVENTS_TAG.equals(request.getTag()));
        Intent intent = new Intent(this, FilterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, REQUEST_CODE_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FILTER) {
            // An empty returned filter keeps the previous filter rather than clearing it. In
            // either case paging is reset, the list is emptied and the first page is reloaded.
            String stringFilter = data.getStringExtra("extra_filter");
            if (!TextUtils.isEmpty(stringFilter)) {
                Gson gson = new Gson();
                filter = gson.fromJson(stringFilter, Filter.class);
            }
            hasMorePages = false;
            rosterAdapter.setData(new ArrayList<>());
            loadEvents(URL);
            LOGD(TAG, "filter: " + filter.toMap().toString());
        }
    }

}
