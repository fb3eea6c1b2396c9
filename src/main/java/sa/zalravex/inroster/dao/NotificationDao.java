/*
 * Stores, per account, received notifications as one JSON map from notification id to
 * MyNotification, plus an unread count under its own key. The map and the count are independent:
 * adding or removing a notification leaves the count unchanged, so callers adjust it themselves,
 * as the messaging service does right after addNotification. Both keys embed the account id, so
 * each account has its own set and count.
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

import sa.zalravex.inroster.model.MyNotification;

public class NotificationDao {

    private static final String TAG = "NotificationDao";

    private static final String PREF_NOTIFICATIONS = "pref_notifications";

    private static final String PREF_NOTIFICATIONS_COUNT = "pref_notifications_count";

    private NotificationDao() {
    }

    /**
     * Returns 0 when no count has been stored for this account.
     */
    public static int getUnreadNotificationsCount(Context context, Integer accountId) {
        return getSharedPreferences(context).getInt(getNotificationsCountPrefKey(accountId), 0);
    }

    /**
     * Reads and then writes, so an absent count becomes 1.
     */
    public static void increaseUnreadNotificationsCount(Context context, Integer accountId) {
        int count = getUnreadNotificationsCount(context, accountId);
        getSharedPreferences(context)
                .edit()
                .putInt(getNotificationsCountPrefKey(accountId), ++count)
                .apply();
    }

    /**
     * Clamped at zero: a stored 0 gives --count = -1, and Math.max writes 0 back.
     */
    public static void decreaseUnreadNotificationsCount(Context context, Integer accountId) {
        int count = getUnreadNotificationsCount(context, accountId);
        getSharedPreferences(context)
                .edit()
                .putInt(getNotificationsCountPrefKey(accountId), Math.max(0, --count))
                .apply();
    }

    public static void resetUnreadNotificationsCount(Context context, Integer accountId) {
        getSharedPreferences(context)
                .edit()
                .putInt(getNotificationsCountPrefKey(accountId), 0)
                .apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getNotificationsPrefKey(Integer accountId) {
        return String.format("%s:%s", PREF_NOTIFICATIONS, accountId);
    }

    /**
     * Example: account 7 gives "pref_notifications:pref_notifications_count:7", which is distinct
     * from the map key "pref_notifications:7".
     */
    private static String getNotificationsCountPrefKey(Integer accountId) {
        return String.format("%s:%s:%s", PREF_NOTIFICATIONS, PREF_NOTIFICATIONS_COUNT, accountId);
    }

    /**
     * A notification whose id is already stored replaces the old entry. An accountId of -1, which
     * getAccountId returns when no account is stored, still saves under "pref_notifications:-1".
     */
    public static void addNotification(Context context, MyNotification notification, int accountId) {
        Map<String, MyNotification> notifications = getNotifications(context, accountId);
        notifications.put(notification.getId(), notification);
        Gson notificationsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getNotificationsPrefKey(accountId), notificationsJson.toJson(notifications))
                .apply();
    }

    public static void removeNotification(Context context, MyNotification notification, Integer accountId) {
        Map<String, MyNotification> notifications = getNotifications(context, accountId);
        notifications.remove(notification.getId());
        Gson notificationsJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(getNotificationsPrefKey(accountId), notificationsJson.toJson(notifications))
                .apply();
    }

    /**
     * Returns an empty HashMap rather than null when nothing is stored.
     */
    public static Map<String, MyNotification> getNotifications(Context context, int accountId) {
        Map<String, MyNotification> notifications = null;
        String notificationsJson = getSharedPreferences(context).getString(getNotificationsPrefKey(accountId), null);
        if (!TextUtils.isEmpty(notificationsJson)) {
            notifications = new Gson().fromJson(notificationsJson, new TypeToken<Map<String, MyNotification>>() {
            }.getType());
        } else {
            notifications = new HashMap<>();
        }
        return notifications;
    }
}
