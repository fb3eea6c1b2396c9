/*
 * Drives the app's messaging service with hand-built messages and checks three outcomes: the
 * notification saved for the account, the one posted to the system tray, and the unread badge on
 * the events screen. deliver builds a fresh service per message and drains the main looper so that
 * posted work lands before the assertions. tray reads the shadow of the system notification
 * manager, and stored finds a saved notification by its title. A message that arrives with nobody
 * signed in is checked so that it stays out of the next account's list.
 */
package sa.zalravex.inroster.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.NotificationDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.model.MyNotification;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.notifications.NotificationsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * Pairs alternating arguments, e.g. data("title", "A", "body", "B") gives {title=A, body=B};
     * the count must be even, or reading the last key's value goes past the array's end.
     */
    public static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /** Hands the message to the app's service as the Firebase stand-in delivers it. */
    public static void deliver(Map<String, String> data, RemoteMessage.Notification notification) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, notification));
        // Runs any work the service posted to the main looper, so the tray and badge hold the new
        // state when deliver returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The shadow records every notification posted through the real manager, keyed by notification
     * id.
     */
    private ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Extras hold CharSequence values; a missing key gives null rather than an empty string, so
     * assertions can tell the two apart.
     */
    private static String text(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    /**
     * Matches on title so the test needs no map keys; if two saved notifications share a title,
     * the first one met wins.
     */
    private MyNotification stored(Account account, String title) {
        for (MyNotification notification : NotificationDao.getNotifications(app, account.getId()).values()) {
            if (title.equals(notification.getTitle())) {
                return notification;
            }
        }
        throw new AssertionError("not stored: " + title);
    }

    /**
     * The events screen is opened before any message arrives, so the badge must update on an
     * activity that is already showing: hidden at zero, then visible with the count.
     */
    @Test
    public void receivedMessageIsStoredShownAndCountedOnTheEventsBadge() {
        Account account = signIn();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        TextView badge = events.findViewById(R.id.events_notification_counter);
        assertEquals(View.GONE, badge.getVisibility());

        deliver(data("title", "Jazz tonight", "body", "Doors open at 8", "event_id", "1"), null);
        assertEquals("1", stored(account, "Jazz tonight").getEventId());
        assertEquals(1, NotificationDao.getUnreadNotificationsCount(app, account.getId()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // A data message with an event id and no link is posted under that id, here 1; the link
        // message below is posted under the link's hashCode instead.
        Notification shown = tray().getNotification(1);
        assertEquals("Jazz tonight", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Doors open at 8", text(shown, Notification.EXTRA_TEXT));
        // Tapping a data message's tray entry opens the notifications screen.
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // with a notification part, its title and body are the ones shown
        deliver(data("title", "Data title", "link", "www.example.org/offer"),
                new RemoteMessage.Notification("Offer", "Half price"));
        // The saved record keeps the data part's title and link, while the tray shows the
        // notification part's title and body.
        assertEquals("www.example.org/offer", stored(account, "Data title").getLink());
        assertEquals(2, NotificationDao.getNotifications(app, account.getId()).size());
        shown = tray().getNotification("www.example.org/offer".hashCode());
        assertEquals("Offer", text(shown, Notification.EXTRA_TITLE));
        assertEquals("Half price", text(shown, Notification.EXTRA_TEXT));
        // Both messages count as unread, and the already open badge follows to 2.
        assertEquals(2, NotificationDao.getUnreadNotificationsCount(app, account.getId()));
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void titleFallsBackToTheAppNameAndOnlyDataMessagesOpenTheNotificationsScreen() {
        signIn();
        // With no title in the data, the app name is shown; with no link, event id 2 becomes the
        // tray id.
        deliver(data("body", "No title here", "event_id", "2"), null);
        Notification shown = tray().getNotification(2);
        assertEquals(app.getString(R.string.app_name), text(shown, Notification.EXTRA_TITLE));
        assertNotNull(shown.contentIntent);

        // An empty data map with only a notification part is posted under id 0 and gets no content
        // intent, so a tap on it opens nothing.
        deliver(new HashMap<>(), new RemoteMessage.Notification("Hello", "Notification only"));
        shown = tray().getNotification(0);
        assertEquals("Hello", text(shown, Notification.EXTRA_TITLE));
        assertNull(shown.contentIntent);
    }

    @Test
    public void messageWithNoSignedInAccountIsShownButNotGivenToTheNextAccount() {
        // With nobody signed in the message is still posted, and it is counted under account id
        // -1.
        deliver(data("title", "Welcome", "link", "www.example.org"), null);
        assertNotNull(tray().getNotification("www.example.org".hashCode()));
        assertEquals(1, NotificationDao.getUnreadNotificationsCount(app, -1));

        Account account = signIn();
        // The next account starts with zero unread and an empty notifications screen, so the
        // message saved under -1 is not handed on.
        assertEquals(0, NotificationDao.getUnreadNotificationsCount(app, account.getId()));
        assertEquals(View.VISIBLE, Robolectric.buildActivity(NotificationsActivity.class).setup().get()
                .findViewById(R.id.notifications_notfound).getVisibility());
    }
}
