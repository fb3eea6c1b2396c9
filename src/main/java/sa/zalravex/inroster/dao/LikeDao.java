/*
 * Keeps, per account, the rosters the user liked, as one JSON map from roster id to Roster in the
 * default SharedPreferences under "pref_likes:" plus the account id. addLike and removeLike load
 * the whole map, change one entry and write it all back. isExists parses the whole map to answer a
 * single lookup.
 */
package sa.zalravex.inroster.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import sa.zalravex.inroster.model.Roster;

public class LikeDao {

    private static final String TAG = "LikeDao";

    private static final String PREF_LIKES = "pref_likes";

    private LikeDao() {
    }

    /**
     * Never null: an empty HashMap is returned when nothing is stored for the account.
     */
    public static Map<String, Roster> getLikes(Context context, Integer accountId) {
        Map<String, Roster> rosters = null;
        String rostersJson = getSharedPreferences(context).getString(getAccountLikesPrefKey(accountId), null);
        if (!TextUtils.isEmpty(rostersJson)) {
            rosters = new Gson().fromJson(rostersJson, new TypeToken<Map<String, Roster>>() {
            }.getType());
        } else {
            rosters = new HashMap<>();
        }
        return rosters;
    }

    /**
     * Liking a roster twice keeps a single entry, since the roster id is the key.
     */
    public static void addLike(Context context, Roster roster, Integer accountId) {
        Map<String, Roster> rosters = getLikes(context, accountId);
        rosters.put(roster.getId(), roster);
        Gson likesJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getAccountLikesPrefKey(accountId), likesJson.toJson(rosters))
                .apply();
    }

    public static void removeLike(Context context, Roster roster, Integer accountId) {
        Map<String, Roster> rosters = getLikes(context, accountId);
        rosters.remove(roster.getId());
        Gson likesJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getAccountLikesPrefKey(accountId), likesJson.toJson(rosters))
                .apply();
    }

    public static boolean isExists(Context context, Roster roster, Integer accountId) {
        return getLikes(context, accountId).containsKey(roster.getId());
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Example: account 7 gives "pref_likes:7".
     */
    private static String getAccountLikesPrefKey(Integer accountId) {
        return String.format("%s:%s", PREF_LIKES, accountId);
    }
}
