/*
 * Edits a Filter of statuses, interests, locations and a date range, and returns it to the caller
 * as Gson JSON under "extra_filter". The filter starts from the caller's extra when one is
 * present, otherwise it starts empty. Every toggle, chip callback and date pick changes that one
 * object in place. The interest and location chips are built only after their POST requests return
 * status "1", so their callbacks exist only from then on. onUpdate returns the edited filter, and
 * onReset returns a new empty one; both use RESULT_OK and then finish.
 */
package sa.zalravex.inroster.ui.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.adapter.LocationAdapter;
import sa.zalravex.inroster.adapter.SkillsRecyclerAdapter;
import sa.zalravex.inroster.model.Filter;
import sa.zalravex.inroster.model.Interest;
import sa.zalravex.inroster.model.Location;
import sa.zalravex.inroster.model.Status;
import sa.zalravex.inroster.util.TimeUtils;
import sa.zalravex.inroster.util.UiUtils;

public class FilterActivity extends AppCompatActivity {

    private static final String TAG = "FilterActivity";
    private RequestQueue requestQueue;
    LinearLayout contentFilter;
    TextView startDate, endDate;
    RecyclerView filterResultRecycle;
    /**
     * The single mutable filter shared by all listeners; it is serialized only when the screen
     * returns a result.
     */
    private Filter filter;
    RecyclerView mSkillsRecyclerView;
    RecyclerView loationsRecyclerView;
    LocationAdapter locationAdapter;
    SkillsRecyclerAdapter skillsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_filter);

        // Both a missing extra and an empty string lead to a new Filter.
        String filterJson = getIntent().getStringExtra("extra_filter");
        if (!TextUtils.isEmpty(filterJson)) {
            Gson gson = new Gson();
            filter = gson.fromJson(filterJson, Filter.class);
        } else {
            filter = new Filter();
        }
        initUI();
        // The two requests are queued together and may complete in either order; each response
        // touches only its own list and adapter.
        loadInterests();
        loadLocations();
    }

    public void initUI() {

        mSkillsRecyclerView = findViewById(R.id.skills_recyclerView);
        loationsRecyclerView = findViewById(R.id.loationRecycle);
        contentFilter = findViewById(R.id.contentFilter);
        filterResultRecycle = findViewById(R.id.filterResultRecycle);
        filterResultRecycle.setVisibility(View.GONE);

        startDate = findViewById(R.id.startDate);
        endDate = findViewById(R.id.endDate);
        ((CompoundButton) findViewById(R.id.rdFree)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                filter.addStatus(Status.Free);
            else
                filter.removeStatus(Status.Free);
        });
        ((CompoundButton) findViewById(R.id.rdReserver)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                filter.addStatus(Status.Reserved);
            else
                filter.removeStatus(Status.Reserved);
        });
        ((CompoundButton) findViewById(R.id.rdExternal)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                filter.addStatus(Status.External);
            else
                filter.removeStatus(Status.External);
        });
        ((CompoundButton) findViewById(R.id.rdInternal)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                filter.addStatus(Status.Internal);
            else
                filter.removeStatus(Status.Internal);
        });
    }

    private void loadInterests() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.eventboard.example/public/api/get-interests",
                response -> {
                    try {
                        JSONObject jsonNewInterst = new JSONObject(response);
                        String status = jsonNewInterst.getString("status");
                        if (status.equals("1")) {
                            ArrayList<Interest> interests = new ArrayList<>();
                            JSONArray interestsJson = jsonNewInterst.getJSONArray("data");
                            // Each array element is turned back into a string and parsed on its
                            // own into an Interest.
                            for (int i = 0; i < interestsJson.length(); i++) {
                                JSONObject interstJson = interestsJson.getJSONObject(i);
                                String interestJsonS = interstJson.toString();
                                final Gson gson = new Gson();
                                Interest interest = gson.fromJson(interestJsonS, Interest.class);
                                interests.add(interest);
                            }
                            final ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(FilterActivity.this)
                                    .setOrientation(ChipsLayoutManager.HORIZONTAL)
                                    .build();
                            // This decoration is added on every successful response; loadInterests
                            // is called only from onCreate, and calling it again would stack a
                            // second spacing.
                            mSkillsRecyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_space),
                                    getResources().getDimensionPixelOffset(R.dimen.item_space)));
                            mSkillsRecyclerView.setLayoutManager(chipsLayoutManager);
                            skillsAdapter = new SkillsRecyclerAdapter(this, interests);
                            mSkillsRecyclerView.setAdapter(skillsAdapter);

                            // The callback branches on the adapter's static num: 1 adds the
                            // interest, 2 removes it, and any other value leaves the filter
                            // unchanged.
                            skillsAdapter.setCallbacks(newInterest -> {
                                if (SkillsRecyclerAdapter.num == 1) {
                                    filter.addInterest(newInterest);
                                } else if (SkillsRecyclerAdapter.num == 2) {
                                    filter.removeInterest(newInterest);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FilterActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The request is posted with an empty form body.
                return new HashMap<>();

            }
        };

        requestQueue.add(request);
    }

    private void loadLocations() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://www.eventboard.example/public/api/get-locations", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonNewLocation = new JSONObject(response);
                    String status = jsonNewLocation.getString("status");
                    if (status.equals("1")) {
                        ArrayList<Location> locations = new ArrayList<>();
                        JSONArray locationsJson = jsonNewLocation.getJSONArray("data");
                        for (int i = 0; i < locationsJson.length(); i++) {
                            JSONObject locationJson = locationsJson.getJSONObject(i);
                            String locationJsonS = locationJson.toString();
                            final Gson gson = new Gson();
                            Location location = gson.fromJson(locationJsonS, Location.class);
                            locations.add(location);
                        }
                        final ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(FilterActivity.this)
                                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                                .build();
                        loationsRecyclerView.addItemDecoration(new SpacingItemDecoration(FilterActivity.this.getResources().getDimensionPixelOffset(R.dimen.item_space),
                                FilterActivity.this.getResources().getDimensionPixelOffset(R.dimen.item_space)));
                        loationsRecyclerView.setLayoutManager(chipsLayoutManager);
                        locationAdapter = new LocationAdapter(FilterActivity.this, locations);
                        loationsRecyclerView.setAdapter(locationAdapter);

                        // Same rule as for interests: num 1 adds the location, 2 removes it, and
                        // any other value leaves the filter unchanged.
                        locationAdapter.setCallbacks(newlocation -> {

                            if (LocationAdapter.num == 1) {
                                filter.addLocation(newlocation);
                            } else if (LocationAdapter.num == 2) {
                                filter.removeLocation(newlocation);
                            }
                        });
                    }
                } catch (JSONException e) {
                    Toast.makeText(FilterActivity.this, R.string.all_somethingwentwrong, Toast.LENGTH_SHORT).show();
                }
            }
        }, error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {

                return new HashMap<>();
            }
        };
        requestQueue.add(request);
    }


    public void onStartDate(View view) {
        // The picker opens on the stored start date, or today if none is set; the chosen day is
        // stored and shown as dd-MM-yyyy.
        UiUtils.selectDate(this, filter.getStartDate() != null ? filter.getStartDate() : Calendar.getInstance(), calendar -> {
            filter.setStartDate(calendar);
            startDate.setText(TimeUtils.format(calendar, "dd-MM-yyyy"));
        });
    }

    public void onEndDate(View view) {
        // The picker opens on the stored end date, else on the start date, else today; with only a
        // start date chosen, it opens on that day.
        UiUtils.selectDate(this, filter.getEndDate() != null ? filter.getEndDate() : filter.getStartDate() != null ? filter.getStartDate() : Calendar.getInstance()
                , calendar -> {
                    filter.setEndDate(calendar);
                    endDate.setText(TimeUtils.format(calendar, "dd-MM-yyyy"));
                });
    }


    public void onBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // A result is set only when toMap() has no entries; otherwise the activity closes without
        // setting one, and the caller receives the default cancelled result.
        if (filter.toMap().size() < 1) {
            Intent intent = new Intent();
            final Gson gson = new Gson();
            intent.putExtra("extra_filter", gson.toJson(filter));
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    public void onUpdate(View view) {
        Intent intent = new Intent();
        final Gson gson = new Gson();
        intent.putExtra("extra_filter", gson.toJson(filter));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * A new Filter is sent instead of clearing the current one, so the caller gets an empty filter
     * while this screen's object is left as it was.
     */
    public void onReset(View view) {
        Intent intent = new Intent();
        final Gson gson = new Gson();
        intent.putExtra("extra_filter", gson.toJson(new Filter()));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue so the interest and location requests are not sent once the screen is
        // destroyed.
        requestQueue.stop();
    }
}
