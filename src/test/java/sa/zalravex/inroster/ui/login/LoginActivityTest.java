/*
 * Covers the email sign-in screen: a refused password, a stored account with the push token sent
 * to the server, field checks done before any request, and the forgotten-password screen reached
 * from it. Each test drives the form through one helper that types both fields and presses the
 * button. Server answers show up only as toasts, so a second helper polls for a toast's text.
 * Server state is set up and read through AppTest's backend.
 */
package sa.zalravex.inroster.ui.login;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.activity.ForgetPassword;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.registration.RegistrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /**
     * Fills both fields and presses sign in; the fields are replaced on each call, so earlier text
     * never carries over.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEditt)).setText(email);
        ((EditText) login.findViewById(R.id.passEdit)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /**
     * Compares in this order so a null toast text, before any toast is shown, counts as no match
     * rather than throwing.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInRefusesAWrongPasswordThenStoresTheAccountAndRegistersThePushToken() {
        String email = newEmail().replace("@mail.com", "+events@mail.example.org");
        backend.signUp("Login User", email, "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, email, "secret13");
        waitForToast("Wrong User or Password");
        // A refused password must not leave an account stored on the device.
        assertFalse(AccountDao.isExists(app));

        type(login, email, "secret12");
        waitFor(() -> AccountDao.isExists(app));
        assertEquals(email, AccountDao.getAccount(app).getEmail());
        assertEquals(EventsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The device's push token must reach the server under this email once sign-in succeeds; it
        // is polled because sending it is separate from the sign-in itself.
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> pushToken.equals(backend.pushToken(email)));

        login.findViewById(R.id.registerTxt).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInChecksTheFieldsBeforeAsking() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.emailEditt);
        EditText password = login.findViewById(R.id.passEdit);
        type(login, "", "secret12");
        assertEquals("Required", email.getError().toString());
        // The error is cleared by hand so the next check can show that a valid email does not get
        // an error set again.
        email.setError(null);
        type(login, "a@mail.com", "");
        assertEquals("Required", password.getError().toString());
        assertNull(email.getError());
        type(login, "a@mail", "secret12");
        assertEquals("Invalid email", email.getError().toString());
        // With every attempt stopped by a field check, no server answer was ever shown as a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordFromSignInShowsTheServersAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPass).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPassword.class.getName(), intent.getComponent().getClassName());

        ForgetPassword screen = Robolectric.buildActivity(ForgetPassword.class, intent).setup().get();
        EditText email = screen.findViewById(R.id.forgetpassword_email);
        email.setText(newEmail());
        screen.findViewById(R.id.forgetpassword_send).performClick();
        waitForToast("We can't find a user with that e-mail address.");

        String known = newEmail();
        backend.signUp("Forgetful", known, "secret12");
        email.setText(known);
        screen.findViewById(R.id.forgetpassword_send).performClick();
        waitForToast("We have e-mailed your password reset link!");
    }
}
