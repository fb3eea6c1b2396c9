/*
 * Tests the profile screen: counters read from the server, the screens it opens, logging out,
 * changing the password, and the round picture view. The counter test first sets up interests,
 * favorites, a created event and a paid order through direct form posts to the server API, using
 * the signed-in account's token. Then it opens the profile and compares each counter with those
 * numbers. The password test changes the password through the screen's dialog and proves the
 * change by signing in again. The picture test checks the view's placeholder, its pass-through
 * drawable handling and its bitmap transformation.
 */
package sa.zalravex.inroster.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.editprofile.EditProfileActivity;
import sa.zalravex.inroster.ui.interests.InterestsActivity;
import sa.zalravex.inroster.ui.login.LoginActivity;
import sa.zalravex.inroster.ui.myevents.MyEventsActivity;
import sa.zalravex.inroster.ui.mytickets.MyTicketsActivity;
import sa.zalravex.inroster.ui.pickedevents.PickedEventsActivity;
import sa.zalravex.inroster.util.RoundRectCornerImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends AppTest {

    /** Sets up the account's state on the server, as the app's other screens would. */
    private static void post(String endpoint, String... keyValues) throws Exception {
        // Builds a form body from key and value pairs, each URL-encoded and each followed by '&'.
        // For example ("token","t","action","add") gives "token=t&action=add&". An odd count of
        // arguments throws ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://www.eventhub.example/public/api/" + endpoint).openConnection();
        // Sending an output body makes HttpURLConnection issue a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // The "\\A" delimiter makes the Scanner return the whole body as one token; the assertion
        // shows that body when the server's status is not 1.
        String body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(body, body.contains("\"status\":1"));
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static String nextStarted(Activity activity) {
        // Throws NullPointerException if the activity has started nothing since the last call,
        // because each call consumes one started intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheServersCountersOpensItsScreensAndLogsOut() throws Exception {
        Account account = signIn();
        String token = account.getToken();
        // The server state is set up so every counter has a known value: four interests, three
        // favorites of type Attend, one created event and one order for two tickets.
        post("add-user-interests", "token", token, "interest_ids", "[\"1\",\"2\",\"3\",\"4\"]");
        for (String id : new String[]{"2", "3", "4"}) {
            post("user-favorite", "token", token, "action", "add", "type", "Attend", "event_id", id);
        }
        post("user-create-event", "token", token, "title", "Profile counters", "interest_id", "1", "governorate_id", "1",
                "start_date", "2030-01-01 10:00:00", "end_date", "2030-01-01 12:00:00", "status", "Free");
        post("payment-gateway", "token", token, "event_id", "1", "tickets[0][id]", "1", "tickets[0][quantity]", "1",
                "tickets[1][id]", "2", "tickets[1][quantity]", "1");
        // The first order of this user is marked paid before the profile opens, and the tickets
        // counter is then expected to read 2.
        assertTrue(backend.markOrderPaid(backend.orderIds(account.getEmail()).get(0)));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(account.getName(), text(profile, R.id.layout_myprofile_panel_username));
        assertEquals(account.getEmail(), text(profile, R.id.myprofile_email_value));
        // The counters come from the server, so the test waits for the first one; the other three
        // are read right after it.
        waitFor(() -> text(profile, R.id.myprofile_panel_counter_interests_value).equals("4"));
        assertEquals("2", text(profile, R.id.myprofile_panel_counter_tickets_value));
        assertEquals("3", text(profile, R.id.myprofile_panel_counter_pickedevents_value));
        assertEquals("1", text(profile, R.id.myprofile_panel_counter_createdevents_value));

        profile.findViewById(R.id.myprofile_edit).performClick();
        assertEquals(EditProfileActivity.class.getName(), nextStarted(profile));
        // The counters and screens arrays are parallel: clicking the parent of the i-th counter
        // value must open the i-th screen.
        int[] counters = {R.id.myprofile_panel_counter_interests_value, R.id.myprofile_panel_counter_tickets_value,
                R.id.myprofile_panel_counter_pickedevents_value, R.id.myprofile_panel_counter_createdevents_value};
        Class<?>[] screens = {InterestsActivity.class, MyTicketsActivity.class, PickedEventsActivity.class, MyEventsActivity.class};
        for (int i = 0; i < counters.length; i++) {
            ((View) profile.findViewById(counters[i]).getParent()).performClick();
            assertEquals(screens[i].getName(), nextStarted(profile));
        }

        click(profile, "Log out");
        // Logging out removes the stored account before the board is opened.
        assertFalse(AccountDao.isExists(app));
        Intent boardIntent = shadowOf(profile).getNextStartedActivity();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, boardIntent).setup().get();
        // The board opened after logout shows its drawer and starts no other screen by itself.
        assertTrue(board.findViewById(R.id.board_drawer).isShown());
        assertEquals(null, shadowOf(board).getNextStartedActivity());
    }

    private static void changePassword(ProfileActivity profile, String oldPassword, String newPassword) {
        click(profile, "Change password");
        // Idling lets the dialog fragment be committed before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("MyAlertDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_updatepassword_oldpassword)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.dialog_updatepassword_newpassword)).setText(newPassword);
        dialog.findViewById(R.id.dialog_updatepassword_save).performClick();
        // Idling again runs the work queued by the save click before the caller starts polling for
        // its toast.
        ShadowLooper.idleMainLooper();
    }

    private static void signInWith(String email, String password) {
        // A fresh sign-in screen each call, so its fields hold only this attempt's values.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditt)).setText(email);
        ((EditText) login.findViewById(R.id.passEdit)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndThenSignInNeedsTheNewOne() {
        String email = newEmail();
        // The server's sign-up reply is parsed straight into the stored account, so the profile
        // opens as that user without going through sign-in.
        AccountDao.setAccount(app, new Gson().fromJson(backend.signUp("Pass User", email, "secret12"), Account.class));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        changePassword(profile, "secret99", "newpass34");
        // A wrong old password gives only the generic error toast.
        waitFor(() -> app.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));

        changePassword(profile, "secret12", "newpass34");
        waitFor(() -> "Password updated successfully".equals(ShadowToast.getTextOfLatestToast()));

        // The account is removed first so that each sign-in attempt below starts from no stored
        // account.
        AccountDao.removeAccount(app);
        signInWith(email, "secret12");
        waitFor(() -> "Wrong User or Password".equals(ShadowToast.getTextOfLatestToast()));
        // The old password is refused and no account gets stored.
        assertFalse(AccountDao.isExists(app));
        signInWith(email, "newpass34");
        waitFor(() -> AccountDao.isExists(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureRoundsBitmapsOnlyAndAsATransformationLeavesTheViewAlone() {
        // an account with empty picture addresses shows the placeholder
        AccountDao.setAccount(app, new Gson().fromJson(backend.signUp("No Picture", newEmail(), "secret12")
                .replace("\"image\":null", "\"image\":\"\"").replace("\"socialImage\":null", "\"socialImage\":\"\""), Account.class));
        // The server's null picture fields are replaced with empty strings, and the view must
        // still end up with its rounded placeholder.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RoundRectCornerImageView logo = profile.findViewById(R.id.layout_myprofile_panel_logo);
        assertTrue(logo.getDrawable() instanceof RoundedBitmapDrawable);

        // Drawables set on the view are kept as given, whether null or a plain colour.
        logo.setImageDrawable(null);
        assertNull(logo.getDrawable());
        ColorDrawable color = new ColorDrawable(Color.BLUE);
        logo.setImageDrawable(color);
        assertSame(color, logo.getDrawable());

        Bitmap square = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // Transforming a 400 by 400 red square makes the corner pixel transparent while the centre
        // pixel at 200,200 stays red.
        Bitmap rounded = logo.transform(square);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(0, 0));
        assertEquals(Color.RED, rounded.getPixel(200, 200));
        // The transformation returns a new bitmap and leaves the drawable on the view unchanged.
        assertSame(color, logo.getDrawable());
    }
}
