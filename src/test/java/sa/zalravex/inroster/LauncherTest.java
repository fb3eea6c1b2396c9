package sa.zalravex.inroster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import sa.zalravex.inroster.activity.BoardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTest {

    @Test
    public void launcherIntentOpensTheBoardScreen() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BoardActivity.class.getName(), intent.getComponent().getClassName());

        Activity board = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
        View getStarted = board.findViewById(R.id.board_getstarted);
        assertNotNull(getStarted);
        assertTrue(getStarted.isShown());
    }
}
