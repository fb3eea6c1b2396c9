/*
 * Checks the notifications list: items delivered as push data are listed, and tapping one removes
 * it and opens its event or link. Messages are injected with the deliver and data helpers shared
 * with the messaging-service test. The list and unread count are then read through the screen and
 * NotificationDao. After an item is opened, the list only reflects the removal once the screen is
 * paused and resumed. A link takes precedence over an event id, and an item with neither opens
 * nothing but is still removed.
 */
package sa.zalravex.inroster.ui.notifications;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.NotificationDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.zalravex.inroster.fcm.MyFirebaseMessagingServiceTest.data;
import static sa.zalravex.inroster.fcm.MyFirebaseMessagingServiceTest.deliver;

public class NotificationsActivityTest extends AppTest {

    /**
     * Looks only at the list's current child views, so an item must already be laid out; a missing
     * title fails the test with an AssertionError naming it.
     */
    private static View item(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.item_notifcation_title)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Leaves the screen and comes back to it, as after the opened page is closed. */
    private static void comeBack(ActivityController<NotificationsActivity> screen) {
        // Resuming is what makes the screen reload its list, and idling the looper lets that
        // reload finish before the list is read.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingAMessageRemovesItAndOpensItsEventOrLink() {
        Account account = signIn();
        deliver(data("title", "Jazz tonight", "body", "Doors open at 8", "event_id", "1"), null);
        deliver(data("title", "Offer", "body", "Half price", "link", "www.example.org/offer"), null);
        ActivityController<NotificationsActivity> screen = Robolectric.buildActivity(NotificationsActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.notifications_list);
        TextView empty = screen.get().findViewById(R.id.notifications_notfound);
        // Both delivered messages are listed, and the empty-state text is hidden while any exist.
        assertEquals(2, list.getChildCount());
        assertEquals("Doors open at 8", ((TextView) item(list, "Jazz tonight").findViewById(R.id.item_notifcation_description)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        item(list, "Jazz tonight").performClick();
        Intent details = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Opening one of the two messages leaves one unread.
        assertEquals(1, NotificationDao.getUnreadNotificationsCount(app, account.getId()));
        TextView eventTitle = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get()
                .findViewById(R.id.eventdetails_eventtitle);
        // The details screen loads event 1 from the server, so its title is polled.
        waitFor(() -> "Jazz Night at Hamra".equals(eventTitle.getText().toString()));

        comeBack(screen);
        // The opened message is gone after coming back, leaving only the offer.
        assertEquals(1, list.getChildCount());
        item(list, "Offer").performClick();
        Intent browser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.org/offer", browser.getDataString());
        assertEquals(0, NotificationDao.getUnreadNotificationsCount(app, account.getId()));

        comeBack(screen);
        assertEquals(0, list.getChildCount());
        // With no messages left, the empty-state text shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void linkWinsOverEventAndAMessageWithNeitherOpensNothing() {
        Account account = signIn();
        deliver(data("title", "Both", "link", "https://www.example.org/both", "event_id", "1"), null);
        deliver(data("title", "Plain", "body", "Just news"), null);
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.notifications_list);

        item(list, "Both").performClick();
        // The message has both a link and an event id, and the link is what gets opened.
        assertEquals("https://www.example.org/both", shadowOf(screen).getNextStartedActivity().getDataString());

        View plain = item(list, "Plain");
        plain.performClick();
        // A message with neither a link nor an event starts no activity when tapped.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Even so, tapping it removes it, so the stored list and the unread count both end at
        // zero.
        assertTrue(NotificationDao.getNotifications(app, account.getId()).isEmpty());
        assertEquals(0, NotificationDao.getUnreadNotificationsCount(app, account.getId()));
    }
}
