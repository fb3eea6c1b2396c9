/*
 * Keeps, per account, the rosters marked as attended, as one JSON map from roster id to Roster in
 * the default SharedPreferences under a key built from the account id. Each mutator loads the
 * whole map through getAttends, changes it and writes the whole map back, so every update costs a
 * full parse and a full serialize. A separate attend counter is kept under one key shared by all
 * accounts.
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

import sa.zalravex.inroster.model.Roster;

public class AttendDao {

    private static final String TAG = "AttendDao";

    private static final String PREF_ATTENDS = "pref_attends";

    private static final String PREF_ATTENDS_COUNTER = "pref_attends_counter";

    private AttendDao() {
    }

    /**
     * Never returns null: an empty HashMap comes back when nothing is stored, and the map is a
     * fresh copy whose changes are lost unless written back.
     */
    public static Map<String, Roster> getAttends(Context context, Integer accountId) {
        Map<String, Roster> attends = null;
        String attendsJson = getSharedPreferences(context).getString(getAccountAttendsPrefKey(accountId), null);
        if (!TextUtils.isEmpty(attendsJson)) {
            attends = new Gson().fromJson(attendsJson, new TypeToken<Map<String, Roster>>() {
            }.getType());
        } else {
            attends = new HashMap<>();
        }
        return attends;
    }

    /**
     * Keyed by roster id, so adding a roster that is already present replaces the stored copy
     * instead of duplicating it.
     */
    public static void addAttend(Context context, Roster roster, int accountId) {
        Map<String, Roster> attends = getAttends(context, accountId);
        attends.put(roster.getId(), roster);
        Gson attendsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getAccountAttendsPrefKey(accountId), attendsJson.toJson(attends))
                .apply();
    }

    /**
     * Does one read and one write for the whole list; if the list holds two rosters with the same
     * id, the later one wins.
     */
    public static void addAttends(Context context, List<Roster> rosters, int accountId) {
        Map<String, Roster> attends = getAttends(context, accountId);
        for (Roster roster : rosters) {
            attends.put(roster.getId(), roster);
        }
        Gson attendsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getAccountAttendsPrefKey(accountId), attendsJson.toJson(attends))
                .apply();
    }

    /**
     * Removing a roster that is not stored still rewrites the unchanged map.
     */
    public static void removeAttend(Context context, Roster roster, int accountId) {
        Map<String, Roster> attends = getAttends(context, accountId);
        attends.remove(roster.getId());
        Gson attendsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getAccountAttendsPrefKey(accountId), attendsJson.toJson(attends))
                .apply();
    }

    /**
     * Not scoped by account. Example: a stored 2 becomes 3, and an absent counter, read as 0,
     * becomes 1.
     */
    public static void increaseAttendCounter(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        int attendsCounter = getAttendCounter(context);
        sp.edit().putInt(PREF_ATTENDS_COUNTER, ++attendsCounter).apply();
    }

    public static int getAttendCounter(Context context) {
        return getSharedPreferences(context).getInt(PREF_ATTENDS_COUNTER, 0);
    }

    public static void resetAttendCounter(Context context) {
        getSharedPreferences(context).edit().putInt(PREF_ATTENDS_COUNTER, 0).apply();
    }

    public static boolean isExists(Context context, Roster roster, int accountId) {
        return getAttends(context, accountId).containsKey(roster.getId());
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Example: account 7 gives the key "pref_attends:7", and a null id gives "pref_attends:null".
     */
    private static String getAccountAttendsPrefKey(Integer accountId) {
        return String.format("%s:%s", PREF_ATTENDS, accountId);
    }
}
