/*
 * Shows a two-column grid of interests downloaded from the events server. The account's previously
 * saved selection is marked before that list arrives. Each toggle, including check-all, posts the
 * full selected id list to the server, and the selection is stored locally only when the server
 * answers with status "1". Load and save failures show an error dialog. The current selection can
 * be turned into a Filter that opens EventsActivity, or the user can skip straight to events.
 */
package sa.zalravex.inroster.ui.interests;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.InterestDao;
import sa.zalravex.inroster.model.Filter;
import sa.zalravex.inroster.model.Interest;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.util.LogUtils;

public class InterestsActivity extends AppCompatActivity {
    private static final String TAG = "InterestsActivity";
    private RequestQueue requestQueue;
    private InterestsAdapter interestsAdapter;
    private View progressContainerView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is created before anything else because both loading and saving post through
        // it; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_interests);

        // initUI must run before loadInterests, which uses the progress views and the adapter that
        // initUI assigns.
        initUI();

        loadInterests();
    }

    public void initUI() {
        ((TextView) findViewById(R.id.layout_toolbar_title)).setText(R.string.interst);
        ((TextView) findViewById(R.id.layout_toolbar_title)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView) findViewById(R.id.layout_toolbar_back)).setColorFilter(Color.WHITE);

        interestsAdapter = new InterestsAdapter();
        // The saved selection for the current account is applied before the catalogue arrives. The
        // adapter matches by id, so rows show as selected as soon as the server list fills the
        // grid.
        List<Interest> interests = new ArrayList<>(InterestDao.getSelectedInterests(this, AccountDao.getAccountId(InterestsActivity.this)).values());
        interestsAdapter.setSelectedItems(interests);
        // Both callbacks send the whole current selection, not just the changed interest, so every
        // save carries the complete set.
        interestsAdapter.setCallbacks(new InterestsAdapter.Callbacks() {
            @Override
            public void onItemRemoved(Interest interest) {
                addToInterests(interestsAdapter.getSelectedItemsIds());
            }

            @Override
            public void onItemAdded(Interest interest) {
                addToInterests(interestsAdapter.getSelectedItemsIds());
            }
        });

        RecyclerView interestsRecyclerView = findViewById(R.id.interests_interests);
        interestsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        interestsRecyclerView.setAdapter(interestsAdapter);

        progressContainerView = findViewById(R.id.interests_progress_container);
        progressBar = findViewById(R.id.progress);
    }

    private void loadInterests() {
        progressContainerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventsapp.example/public/api/get-interests",
                response -> {
                    progressContainerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    LogUtils.LOGD(TAG, "response: " + response);

                    try {
                        JSONObject jsonResponce = new JSONObject(response);
                        String status = jsonResponce.getString("status");

                        // Only status "1" fills the grid. Any other status leaves the grid
                        // unchanged and shows no dialog.
                        if (status.equals("1")) {
                            List<Interest> interests = new ArrayList<>();

                            JSONArray data = jsonResponce.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // Each data element is turned back into JSON text and mapped onto
                                // Interest by Gson's field-name matching.
                                interests.add(new Gson().fromJson(object.toString(), Interest.class));
                            }

                            interestsAdapter.setData(interests);
                        }

                    } catch (JSONException e) {
                        progressContainerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        showErrorDialog();
                    }
                },
                error -> {
                    progressContainerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    showErrorDialog();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    private void addToInterests(List<String> interests) {
        // The selection is copied here so that a later tap cannot change what is stored locally
        // when this save succeeds. The stored set therefore matches the ids sent in this request.
        List<Interest> selectedInterests = new ArrayList<>(interestsAdapter.getSelectedItems());
        progressContainerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.eventsapp.example/public/api/add-user-interests",
                response -> {
                    progressContainerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonResponce = new JSONObject(response);
                        String status = jsonResponce.getString("status");

                        if (status.equals("1")) {
                            // Local storage is updated only after the server confirms the save.
                            InterestDao.setInterests(this, selectedInterests, AccountDao.getAccountId(InterestsActivity.this));
                        }

                        // Status "0" shows the error dialog. A status other than "0" or "1" is
                        // ignored without any message.
                        if (status.equals("0"))
                            showErrorDialog();

                    } catch (JSONException e) {
                        progressContainerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        showErrorDialog();
                    }
                },
                error -> {
                    progressContainerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    showErrorDialog();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AccountDao.getAccountToken(InterestsActivity.this));
                // The ids go as one JSON-array string. For example, selected ids 3 and 7 become
                // ["3","7"], and an empty selection sends [].
                params.put("interest_ids", new Gson().toJson(interests));
                return checkParams(params);
            }

            // Replaces null values with empty strings
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null)
                        map.put(pairs.getKey(), "");
                }
                return map;
            }
        };
        // The timeout is 500000 ms (500 seconds) with zero retries, so a slow save is waited on
        // once and never resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    private void showErrorDialog() {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Oops...")
                .setContentText("Something went wrong!");
        pDialog.show();
    }

    /**
     * When the box becomes checked, every loaded interest is selected; when it becomes unchecked,
     * the selection is cleared. In both cases the new full selection is then saved to the server.
     */
    public void onCheckAll(View v) {
        CheckBox checkBox = (CheckBox) v;

        List<Interest> interests = new ArrayList<>();
        if (checkBox.isChecked())
            interests = interestsAdapter.getData();

        // The label names the action of the next tap, so a checked box reads "uncheck all".
        checkBox.setText(checkBox.isChecked() ? R.string.interests_uncheckall : R.string.interests_checkall);

        interestsAdapter.setSelectedItems(interests);

        addToInterests(interestsAdapter.getSelectedItemsIds());
    }

    public void onBrowseEvents(View v) {
        // The filter holds the adapter's current selection, including interests restored from
        // local storage. It is passed to EventsActivity as JSON under extra_filter.
        Filter filter = new Filter();

        for (Interest interest : interestsAdapter.getSelectedItems())
            filter.addInterest(interest);

        final Intent intent = new Intent(this, EventsActivity.class);
        intent.putExtra("extra_filter", new Gson().toJson(filter));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void onSkip(View v) {
        // Skipping opens the events screen without an extra_filter, so no interest filter is
        // passed.
        startActivity(new Intent(this, EventsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatching, so requests still waiting are not sent once
        // the activity is gone.
        requestQueue.stop();
    }
}
