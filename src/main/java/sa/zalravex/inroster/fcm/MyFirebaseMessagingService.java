/*
 * Handles each incoming FCM message by picking a title and body, storing the data payload as a
 * MyNotification for the current account, raising that account's unread count, showing a system
 * notification and sending the "action_new_notification" broadcast. A tap target to
 * NotificationsActivity is set only when the message carries a data payload. The notification id
 * comes from the data payload, so repeated messages about the same event replace one another on
 * screen.
 */
package sa.zalravex.inroster.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.dao.NotificationDao;
import sa.zalravex.inroster.model.MyNotification;
import sa.zalravex.inroster.ui.notifications.NotificationsActivity;
import sa.zalravex.inroster.util.LogUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The app name is the default title, used when neither payload supplies a non-empty one.
        String notificationTitle = getResources().getString(R.string.app_name);
        String notificationBody = null;
        Intent notificationIntent = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.LOGD(TAG, "Received Message data payload: " + remoteMessage.getData().toString());
            notificationIntent = new Intent(getApplicationContext(), NotificationsActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!TextUtils.isEmpty(remoteMessage.getData().get("title"))) {
                notificationTitle = remoteMessage.getData().get("title");
            }
            if (!TextUtils.isEmpty(remoteMessage.getData().get("body"))) {
                notificationBody = remoteMessage.getData().get("body");
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtils.LOGD(TAG, "Received Message Notification Body: " + remoteMessage.getNotification().getBody());
            if (!TextUtils.isEmpty(remoteMessage.getNotification().getTitle())) {
                notificationTitle = remoteMessage.getNotification().getTitle();
            }
            if (!TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {
                notificationBody = remoteMessage.getNotification().getBody();
            }
        }

        // store notification in shared pref and increase notification count
        NotificationDao.addNotification(getApplicationContext(), MyNotification.create(remoteMessage.getData()), AccountDao.getAccountId(getApplicationContext()));
        // The message is stored and counted even when the data payload is empty, under the id from
        // getAccountId, which is -1 when no account is stored.
        NotificationDao.increaseUnreadNotificationsCount(getApplicationContext(), AccountDao.getAccountId(getApplicationContext()));
        sendNotification(buildNotificationId(remoteMessage.getData()), notificationTitle, notificationBody, notificationIntent);
        // Sent after the store and the count, so a receiver that reloads from NotificationDao
        // finds the new entry.
        sendBroadcast(new Intent("action_new_notification"));
    }

    /**
     * A numeric "event_id" becomes the id; a non-numeric one leaves 0, and the link is then not
     * consulted. Without event_id, a non-empty "link" gives its hashCode. Example: event_id "42"
     * gives 42 and "abc" gives 0; with no usable key the id is also 0, so such messages share id 0
     * and replace each other.
     */
    private int buildNotificationId(Map<String, String> data) {
        int notificationId = 0;
        if (data.size() > 0) {
            if (data.keySet().contains("event_id")) {
                try {
                    notificationId = Integer.parseInt(data.get("event_id"));
                } catch (NumberFormatException ignored) {
                }
            } else if (data.keySet().contains("link") && !TextUtils.isEmpty(data.get("link"))) {
                notificationId = data.get("link").hashCode();
            }
        }
        return notificationId;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notificationTitle title of the notification.
     */
    private void sendNotification(int id, String notificationTitle, String notificationBody, Intent notificationIntent) {

        PendingIntent pendingIntent = null;

        if (notificationIntent != null) {
            // Every message uses request code 0 and the same intent, so all notifications share
            // one PendingIntent, which FLAG_UPDATE_CURRENT keeps up to date.
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.inrostericon)
                        .setContentTitle(notificationTitle)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(defaultSoundUri);
        // A null body leaves the content text unset, so only the title is shown.
        if (notificationBody != null) {
            notificationBuilder.setContentText(notificationBody);
        }
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
