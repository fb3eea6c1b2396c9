/*
 * Starts the backend server, then launches whatever activity the manifest names for MAIN/LAUNCHER.
 * Native graphics mode makes views really draw, so the saved picture shows the laid-out screen.
 * printTexts walks the view tree depth first and prints each visible, non-empty TextView in child
 * order. It skips a view that is not VISIBLE along with everything under it.
 */
package sa.zalravex.inroster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start command (README): starts the backend stand-in, launches the app's MAIN/LAUNCHER intent under Robolectric,
 * prints the texts of the first screen and saves a picture of it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest, so the run follows whichever activity it names, and
        // its component gives the class to build.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the window is
        // attached and laid out before it is read.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Idling the main looper runs the work posted during startup before texts are read or the
        // screen is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + launcher.getSimpleName());
        printTexts(root);
        // A bitmap needs positive sides, so a root still at 0×0 yields a 1×1 image instead of
        // failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its children too, so the whole branch is left out of the
        // printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
