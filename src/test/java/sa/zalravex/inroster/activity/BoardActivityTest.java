/*
 * Checks how BoardActivity routes a launch. A guest sees a five-page onboarding pager and a drawer
 * that stays hidden until Get started; its buttons open login, registration and events. A
 * signed-in account is forwarded to events and the board finishes, unless the intent asks for the
 * drawer. A launch carrying an event_id opens that event's details, while a link extra opens a
 * browser view instead. Each case builds the activity from an intent and reads the next started
 * activity from its shadow.
 */
package sa.zalravex.inroster.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.ui.eventdetails.EventDetailsActivity;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.login.LoginActivity;
import sa.zalravex.inroster.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BoardActivityTest extends AppTest {

    /**
     * The launcher intent is asked for anew on each use, so extras put on one case's intent do not
     * reach the next.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void guestSeesOnboardingAndDrawerSignedInGoesToEvents() {
        // The manifest's launcher is the board itself, so these intents start it the way the home
        // screen would.
        assertEquals(BoardActivity.class.getName(), launcher().getComponent().getClassName());
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, launcher()).setup().get();
        ViewPager pager = board.findViewById(R.id.board_pager);
        assertEquals(5, pager.getAdapter().getCount());
        ArrayList<View> found = new ArrayList<>();
        pager.findViewsWithText(found, "Discover events", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).isShown());
        View drawer = board.findViewById(R.id.board_drawer);
        assertFalse(drawer.isShown());

        board.findViewById(R.id.board_getstarted).performClick();
        assertTrue(drawer.isShown());
        // The shadow records started activities in order, so each click's target is taken right
        // after that click.
        ShadowActivity shadow = shadowOf(board);
        board.findViewById(R.id.board_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        board.findViewById(R.id.board_signup).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        board.findViewById(R.id.board_guest).performClick();
        assertEquals(EventsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // signIn stores an account, so a newly built board forwards to events instead of showing
        // onboarding.
        signIn();
        BoardActivity signedIn = Robolectric.buildActivity(BoardActivity.class, launcher()).setup().get();
        assertEquals(EventsActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signedIn.isFinishing());

        // the drawer extra (as logout and guest-only screens send it) shows the drawer even when signed in
        BoardActivity withDrawer = Robolectric.buildActivity(BoardActivity.class,
                new Intent(app, BoardActivity.class).putExtra("extra_show_bottom_drawer", true)).setup().get();
        assertTrue(withDrawer.findViewById(R.id.board_drawer).isShown());
        // Nothing is started: the drawer extra keeps a signed-in user on the board.
        assertNull(shadowOf(withDrawer).getNextStartedActivity());
    }

    @Test
    public void notificationLaunchOpensTheEventOrTheLinkItNames() {
        // An event_id extra sends the launch straight to that event's details, with the id passed
        // on, and the board finishes.
        BoardActivity event = Robolectric.buildActivity(BoardActivity.class, launcher().putExtra("event_id", "3")).setup().get();
        Intent details = shadowOf(event).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("extra_event_id"));
        assertTrue(event.isFinishing());

        BoardActivity link = Robolectric.buildActivity(BoardActivity.class,
                launcher().putExtra("link", "www.eventhub.example/news").putExtra("event_id", "3")).setup().get();
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.eventhub.example/news", view.getDataString());
    }
}
