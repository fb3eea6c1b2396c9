/*
 * Keeps, per account, the interests the user selected, as one JSON map from interest id to
 * Interest in the default SharedPreferences. addInterest and removeInterest load the stored map,
 * change one entry and write it all back, while setInterests replaces the stored set outright. The
 * key is "pref_interests:" followed by the account id, so each account's selection is stored
 * separately.
 */
package sa.zalravex.inroster.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.model.Interest;

public class InterestDao {

    private static final String TAG = "InterestDao";

    private static final String PREF_INTERESTS = "pref_interests";

    private InterestDao() {
    }

    /**
     * Returns an empty HashMap, not null, when no JSON is stored; Gson turns the JSON object's
     * string keys back into Integer ids.
     */
    public static Map<Integer, Interest> getSelectedInterests(Context context, Integer accountId) {
        Map<Integer, Interest> interests = null;
        String interestJson = getSharedPreferences(context).getString(getPrefKey(accountId), null);
        if (!TextUtils.isEmpty(interestJson)) {
            interests = new Gson().fromJson(interestJson, new TypeToken<Map<Integer, Interest>>() {
            }.getType());
        } else {
            interests = new HashMap<>();
        }
        return interests;
    }

    public static void addInterest(Context context, Interest interest, Integer accountId) {
        Map<Integer, Interest> interests = getSelectedInterests(context, accountId);
        // Because the map is keyed by interest id, adding an interest twice leaves one entry.
        interests.put(interest.getId(), interest);
        Gson interestsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getPrefKey(accountId), interestsJson.toJson(interests))
                .apply();
    }

    /**
     * Does not read the old selection, so interests missing from the list are dropped. An empty
     * list stores an empty JSON object, which reads back as an empty map.
     */
    public static void setInterests(Context context, List<Interest> selectedInterests, Integer accountId) {

        Map<Integer, Interest> interests = new HashMap<>();
        for (Interest interest : selectedInterests) {
            interests.put(interest.getId(), interest);
        }

        Gson interestsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getPrefKey(accountId), interestsJson.toJson(interests))
                .apply();
    }

    /**
     * Removing an id that is not stored still rewrites the unchanged map.
     */
    public static void removeInterest(Context context, Interest interest, Integer accountId) {
        Map<Integer, Interest> interests = getSelectedInterests(context, accountId);
        interests.remove(interest.getId());
        Gson interestsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getPrefKey(accountId), interestsJson.toJson(interests))
                .apply();
    }

    public static boolean isExists(Context context, Interest interest, Integer accountId) {
        return getSelectedInterests(context, accountId).containsKey(interest.getId());
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getPrefKey(Integer accountId) {
        return String.format("%s:%s", PREF_INTERESTS, accountId);
    }
}
