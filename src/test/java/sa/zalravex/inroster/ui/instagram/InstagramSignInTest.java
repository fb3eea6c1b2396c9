/*
 * Drives the Instagram sign-in path from start to finish under Robolectric. The board screen
 * starts the Instagram login screen for a result. The test then feeds that screen's web view a
 * redirect with a token in the fragment, and reads back the user JSON the screen returns. It hands
 * that result to the board, fills in the email dialog, and checks that the stored account and the
 * next screen match the returned user. Only the Robolectric request intent ties the two activities
 * together, so the same intent must be used when the result is delivered.
 */
package sa.zalravex.inroster.ui.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.BoardActivity;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InstagramSignInTest extends AppTest {

    @Test
    public void instagramSignInAsksTheEmailAndSignsInWithTheSocialAccount() throws Exception {
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class).setup().get();
        board.findViewById(R.id.board_getstarted).performClick();
        board.findViewById(R.id.board_instagram).performClick();
        // Pops the next activity started for a result; its intent is kept so the result can be
        // delivered against this same request later.
        ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(InstagramLoginActivity.class.getName(), request.intent.getComponent().getClassName());

        InstagramLoginActivity instagram = Robolectric.buildActivity(InstagramLoginActivity.class, request.intent).setup().get();
        WebView webView = instagram.findViewById(R.id.instagramlogin_webview);
        // The authorize page must have been loaded before the redirect is simulated, or the client
        // under test would not be the one the screen installed.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.instagram.com/oauth/authorize/"));
        // Instagram redirects to the redirect URI with the token in the fragment
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.google.com/#access_token=ig4711");
        // The result intent and code are only read once the login screen is finishing, since
        // handling the token and setting the result does not happen on the spot.
        waitFor(instagram::isFinishing);
        Intent result = shadowOf(instagram).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(instagram).getResultCode());
        // The extra is a JSON string whose "data" object supplies the expected full name and
        // picture that the saved account is compared with below.
        JSONObject user = new JSONObject(result.getStringExtra("extra_instagram_user_info")).getJSONObject("data");

        // Delivers the login screen's own result intent to the board, matched by the original
        // request intent.
        shadowOf(board).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Runs queued main-thread work so the email dialog fragment has been committed before it
        // is looked up by its tag.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag("EmailDialog")).getDialog();
        String email = newEmail();
        ((EditText) dialog.findViewById(R.id.dialog_email_email)).setText(email);
        dialog.findViewById(R.id.dialog_email_save).performClick();

        // Saving the account happens in the background after the email is sent, so the test polls
        // until an account exists.
        waitFor(() -> AccountDao.isExists(app));
        Account account = AccountDao.getAccount(app);
        assertEquals(email, account.getEmail());
        assertEquals(user.getString("full_name"), account.getName());
        assertEquals(user.getString("profile_picture"), account.getSocialImage());
        assertEquals(EventsActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }
}
