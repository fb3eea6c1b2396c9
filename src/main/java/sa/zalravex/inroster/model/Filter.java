/*
 * Collects event search criteria (chosen interests, locations and statuses, plus an optional date
 * range) and flattens them into string request parameters. Callers build a Filter through the add,
 * remove and set methods, then call toMap to get the form map. In that map, interests and
 * locations become JSON id arrays, dates become yyyy-MM-dd strings and statuses become indexed
 * keys. Each list starts empty and each date starts null, and empty or null criteria add no key.
 */
package sa.zalravex.inroster.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.util.TimeUtils;

public class Filter {

    private List<Interest> interests = new ArrayList<>();
    /**
     * Both dates stay null until set, and toMap leaves out any date that is still null.
     */
    private Calendar startDate;
    private Calendar endDate;
    private List<Status> statuses = new ArrayList<>();
    private List<Location> locations = new ArrayList<>();

    public List<Interest> getInterests() {
        return interests;
    }

    /**
     * The list setters store the caller's list itself, so later add and remove calls change that
     * same list.
     */
    public void setInterests(@NonNull List<Interest> interests) {
        this.interests = interests;
    }

    public void addInterest(@NonNull Interest interest) {
        interests.add(interest);
    }

    public void removeInterest(@NonNull Interest interest) {
        interests.remove(interest);
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(@NonNull Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(@NonNull Calendar endDate) {
        this.endDate = endDate;
    }

    public List<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(@NonNull List<Status> statuses) {
        this.statuses = statuses;
    }

    public void addStatus(@NonNull Status status) {
        statuses.add(status);
    }

    public void removeStatus(@NonNull Status status) {
        statuses.remove(status);
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(@NonNull List<Location> locations) {
        this.locations = locations;
    }

    public void addLocation(@NonNull Location location) {
        locations.add(location);
    }

    public void removeLocation(@NonNull Location location) {
        locations.remove(location);
    }

    /**
     * Builds a fresh map on each call. Example: interests 3 and 7, no locations, only a start
     * date, and statuses Free then Reserved give interest_ids "[3,7]", start_date in yyyy-MM-dd
     * form, "status[0]" = "Free" and "status[1]" = "Reserved", with no governorate_ids or end_date
     * key.
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<>();
        // Convert interests
        List<Integer> interestIds = new ArrayList<>();
        for (Interest interest : getInterests()) {
            interestIds.add(interest.getId());
        }
        // An empty id list adds no key rather than sending an empty array.
        if (interestIds.size() > 0) {
            params.put("interest_ids", new Gson().toJson(interestIds));
        }
        // Convert locations
        List<Integer> locationIds = new ArrayList<>();
        for (Location location : getLocations()) {
            locationIds.add(location.getId());
        }
        if (locationIds.size() > 0) {
            params.put("governorate_ids", new Gson().toJson(locationIds));
        }
        // Convert dates
        if (getStartDate() != null) params.put("start_date", TimeUtils.format(getStartDate(), "yyyy-MM-dd"));
        if (getEndDate() != null) params.put("end_date", TimeUtils.format(getEndDate(), "yyyy-MM-dd"));
        // Convert statuses
        for (int index = 0; index < getStatuses().size(); index++) {
            params.put(String.format("status[%1$s]", index), getStatuses().get(index).name());
        }
        // Verify all are not null
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (TextUtils.isEmpty(param.getValue())) {
                params.put(param.getKey(), "");
            }
        }
        return params;
    }

}
