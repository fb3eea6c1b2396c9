/*
 * Checks that picking interests on the interests screen is written both to the server and to the
 * local store. It also checks that the chosen set is handed to the events screen, and that the
 * screen's request threads end when it is destroyed. Server state is read through AppTest's
 * backend and local state through InterestDao, each polled with waitFor because saving is
 * asynchronous. The grid holds five interests, and its position order maps to interest ids 1 to 5,
 * as the expected id lists show.
 */
package sa.zalravex.inroster.ui.interests;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.InterestDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.model.Filter;
import sa.zalravex.inroster.ui.events.EventsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InterestsActivityTest extends AppTest {

    /**
     * Clicks the first view under the window whose visible text matches; views.get(0) throws
     * IndexOutOfBoundsException when no view has that text.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void chosenInterestsAreSavedOnTheServerAndTheDeviceAndLeadToTheEvents() {
        Account account = signIn();
        // The request-thread count before the screen opens is the baseline the final check
        // compares against.
        long threads = volleyThreads();
        ActivityController<InterestsActivity> controller = Robolectric.buildActivity(InterestsActivity.class).setup();
        InterestsActivity screen = controller.get();
        RecyclerView grid = screen.findViewById(R.id.interests_interests);
        // The adapter is filled from the server, so the test waits until all five interests have
        // arrived.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the grid out
        assertEquals("Sports", ((TextView) grid.getChildAt(1).findViewById(R.id.txtName)).getText().toString());

        // Clicking the second child selects interest id 2 alone, which the next two waits expect
        // on the server and on the device.
        grid.getChildAt(1).performClick();
        waitFor(() -> backend.interests(account.getEmail()).equals(Collections.singletonList(2)));
        waitFor(() -> InterestDao.getSelectedInterests(app, account.getId()).keySet().equals(Collections.singleton(2)));

        // After "Check all" both sides must hold all five ids.
        click(screen, "Check all");
        waitFor(() -> backend.interests(account.getEmail()).size() == 5);
        waitFor(() -> InterestDao.getSelectedInterests(app, account.getId()).size() == 5);

        // a click on a selected interest removes it
        grid.getChildAt(0).performClick();
        // With all five selected, tapping the first child drops id 1 and leaves ids 2, 3, 4 and 5
        // in that order on the server.
        waitFor(() -> backend.interests(account.getEmail()).equals(Arrays.asList(2, 3, 4, 5)));
        waitFor(() -> InterestDao.getSelectedInterests(app, account.getId()).keySet().equals(new HashSet<>(Arrays.asList(2, 3, 4, 5))));

        click(screen, "Browse events");
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), browse.getComponent().getClassName());
        // The events intent carries the filter as Gson JSON; its interests list must hold the four
        // still selected.
        assertEquals(4, new Gson().fromJson(browse.getStringExtra("extra_filter"), Filter.class).getInterests().size());
        click(screen, "Skip");
        assertEquals(EventsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the screen's requests share one queue, which stops with the screen
        controller.pause().stop().destroy();
        // Destroying the screen must bring the request-thread count back to the baseline or below;
        // a queue left running would keep it higher.
        waitFor(() -> volleyThreads() <= threads);
    }
}
