/*
 * Checks that dialogs shown through the email and alert builders do not survive activity
 * recreation. Their listeners are lambdas that the system cannot restore, so the dialogs must be
 * gone after a rebuild. Both are shown on the board screen, confirmed present by fragment tag,
 * then checked absent after recreate.
 */
package sa.zalravex.inroster.widget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DialogsTest extends AppTest {

    @Test
    public void dialogsRebuiltByTheSystemWithoutTheirListenersAreClosed() {
        ActivityController<BoardActivity> board = Robolectric.buildActivity(BoardActivity.class).setup();
        new EmailDialog.Builder(board.get(), board.get().getSupportFragmentManager()).setPositiveButton(email -> { }).show();
        new MyAlertDialog.Builder(board.get(), board.get().getSupportFragmentManager())
                .setTitle(R.string.app_name).setPositiveButton(R.string.all_settings, view -> { }).show();
        // Idling commits both dialog fragments, so they can be found by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(board.get().getSupportFragmentManager().findFragmentByTag("EmailDialog"));
        assertNotNull(board.get().getSupportFragmentManager().findFragmentByTag("MyAlertDialog"));

        // Recreating makes the system rebuild the fragments without the listeners passed to the
        // builders.
        board.recreate();
        ShadowLooper.idleMainLooper();
        // Neither rebuilt dialog may remain under its tag after idling.
        assertNull(board.get().getSupportFragmentManager().findFragmentByTag("EmailDialog"));
        assertNull(board.get().getSupportFragmentManager().findFragmentByTag("MyAlertDialog"));
    }
}
