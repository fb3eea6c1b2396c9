/*
 * Covers the sign-up screen. A valid form stores the account and opens the events screen, and the
 * consent text links to the privacy and terms screens. Bad input is refused: empty or malformed
 * fields, no consent, an email already taken and a dropped connection. Every attempt builds a new
 * screen through one helper that fills the form and presses create, so no state carries between
 * attempts. Results are checked through field errors, toasts, the stored account and the next
 * started activity.
 */
package sa.zalravex.inroster.ui.registration;

import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;
import sa.zalravex.inroster.ui.privacy.PrivacyActivity;
import sa.zalravex.inroster.ui.terms.TermsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationActivityTest extends AppTest {

    private RegistrationActivity signUp(String name, String email, String password, boolean agree) {
        // a device always has an ANDROID_ID, which the form sends as device_id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A new screen is built on each call, so errors and toasts always come from this attempt's
        // form.
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.nameEdit)).setText(name);
        ((EditText) screen.findViewById(R.id.emailEdit)).setText(email);
        ((EditText) screen.findViewById(R.id.passEdit)).setText(password);
        ((CompoundButton) screen.findViewById(R.id.registration_igree)).setChecked(agree);
        screen.findViewById(R.id.createBtn).performClick();
        return screen;
    }

    private static String error(RegistrationActivity screen, int field) {
        // Returns the field's error as a String, or null when none is set, so tests can compare it
        // directly.
        CharSequence error = ((EditText) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signUpStoresTheNewAccountOpensTheEventsAndLinksThePolicies() {
        String email = newEmail().replace("@mail.com", "@Mail.Example.org");
        RegistrationActivity screen = signUp("New User", email, "secret12", true);
        waitFor(() -> AccountDao.isExists(app));
        Account account = AccountDao.getAccount(app);
        assertEquals("New User", account.getName());
        assertEquals(email, account.getEmail());
        assertEquals("User created successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(EventsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // the consent text links to the privacy policy and the terms
        CompoundButton agree = screen.findViewById(R.id.registration_igree);
        Spanned text = (Spanned) agree.getText();
        // Each clickable span is clicked, and the span's own words pick the expected screen:
        // "Privacy Policy" opens the privacy screen and any other span opens the terms.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            String words = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(agree);
            assertEquals(words.equals("Privacy Policy") ? PrivacyActivity.class.getName() : TermsActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // Exactly two links exist, so the loop above covered both policies.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
    }

    @Test
    public void signUpRefusesEmptyOrMalformedFieldsNoConsentAndATakenEmail() {
        // Each empty field gets "Required" on its own field while the others are valid.
        assertEquals("Required", error(signUp("", "a@mail.com", "pw", true), R.id.nameEdit));
        assertEquals("Required", error(signUp("Name", "a@mail.com", "", true), R.id.passEdit));
        assertEquals("Required", error(signUp("Name", "", "pw", true), R.id.emailEdit));
        RegistrationActivity malformed = signUp("Name", "a@mail", "pw", true);
        assertEquals("Invalid email", error(malformed, R.id.emailEdit));
        // A malformed email leaves the valid name with no error.
        assertNull(error(malformed, R.id.nameEdit));

        String email = newEmail();
        signUp("Name", email, "pw", false);
        // Without consent, the form stops with the consent toast before any request.
        assertEquals(app.getString(R.string.reqistartion_checkprivacyismust), ShadowToast.getTextOfLatestToast());

        backend.signUp("Someone", email, "other1");
        // The address was just registered on the server, so the server's duplicate-email message
        // is expected as a toast.
        signUp("Name", email, "pw", true);
        waitFor(() -> "The email has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up stores no account.
        assertFalse(AccountDao.isExists(app));

        // a lost connection is reported and the spinner goes
        backend.dropNext("registration", 2);
        RegistrationActivity lost = signUp("Name", newEmail(), "pw", true);
        waitFor(() -> app.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress view is hidden again.
        assertEquals(View.GONE, lost.findViewById(R.id.progress).getVisibility());
    }
}
