/*
 * Shows the current account's stored notifications in a list and acts on taps. onCreate styles the
 * toolbar and wires the adapter once. onResume reloads the list from NotificationDao for
 * AccountDao's account id each time the screen becomes visible, so changes made while another
 * screen was on top appear. A tap removes that notification from the store and lowers the unread
 * count. It then opens the screen Utils.getRelatedIntent picks for it, or reloads the list at once
 * when there is no such screen.
 */
package sa.zalravex.inroster.ui.notifications;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.NotificationDao;
import sa.zalravex.inroster.model.NotificationModel;
import sa.zalravex.inroster.util.EndlessRecyclerViewScrollListener;
import sa.zalravex.inroster.util.Utils;

public class NotificationsActivity extends AppCompatActivity {

    private RecyclerView notificationsRecyclerView;
    private NotificationsAdapter adapter;
    private ArrayList<NotificationModel> list;
    ProgressBar progress;
    private boolean hasMorePages = false;
    private String nextPageUrlServer;
    private TextView notFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        // initUI must run here, before onResume, because onResume uses the adapter and
        // notFoundTextView that it assigns.
        initUI();
    }

    public void initUI () {
        // Restyles the shared toolbar layout for this screen with the notification background, a
        // white back icon and a white title.
        findViewById(R.id.layout_toolbar).setBackground(ContextCompat.getDrawable(this, R.drawable.bgnotification));
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText(R.string.notifications);
        ((ImageView) findViewById(R.id.layout_toolbar_back)).setColorFilter(Color.WHITE);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setTextColor(getResources().getColor(R.color.white));

        notFoundTextView = findViewById(R.id.notifications_notfound);

        adapter = new NotificationsAdapter();
        // Removal and the unread-count decrement both happen before any navigation, so the tapped
        // item is gone from the store whichever branch runs. When a screen does open, onResume
        // reloads the list on the way back.
        adapter.setCallbacks(notification -> {
            NotificationDao.removeNotification(this, notification, AccountDao.getAccountId(this));
            NotificationDao.decreaseUnreadNotificationsCount(this, AccountDao.getAccountId(this));
            Intent intent = Utils.getRelatedIntent(this, notification);
            if (intent != null) {
                startActivity(intent);
            } else {
                // no screen opens, so onResume does not refresh the list
                adapter.setData(NotificationDao.getNotifications(this, AccountDao.getAccountId(this)));
                // Shows the empty-state text once the last item is gone. For example, tapping the
                // only notification leaves a count of 0, which gives VISIBLE.
                notFoundTextView.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
            }
        });
        notificationsRecyclerView = findViewById(R.id.notifications_list);
        notificationsRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not once in onCreate, keeps the rows in step with the store
        // after other screens change it. setData replaces any previous rows rather than adding to
        // them.
        adapter.setData(NotificationDao.getNotifications(this, AccountDao.getAccountId(this)));
        // getItemCount() < 1 holds only for zero rows, which shows the not-found text. Any row
        // hides it with GONE, so it takes no layout space.
        notFoundTextView.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
    }

    private void getNotification(String url) {
        progress.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject jsonResponse = new JSONObject(response);
                            String status = jsonResponse.getString("status");
                            if (status.equals("1")) {
                                JSONObject pagination = jsonResponse.getJSONObject("paginate");
                                 hasMorePages = pagination.getBoolean("hasMorePages");
                                 nextPageUrlServer = pagination.getString("nextPageUrl");

                                JSONObject jsonObject = jsonResponse.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("notifications");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    NotificationModel data = new NotificationModel();
                                    JSONObject notificationObject = jsonArray.getJSONObject(i);
                                    String id = notificationObject.getString("id");
                                    String title = notificationObject.getString("title");
                                    String description = notificationObject.getString("body");
                                    String link = notificationObject.getString("link");
                                    data.setName(title);
                                    data.setFulldescription(description);
                                    data.setLink(link);
                                    list.add(data);
                                }

                                notificationsRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) notificationsRecyclerView.getLayoutManager()) {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                                        if (hasMorePages) {
                                            getNotification(nextPageUrlServer);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(postRequest);
    }

    /**
     * Closes the screen, returning to the one below it on the back stack.
     */
    public void onBack (View view) {
        finish();
    }
}
