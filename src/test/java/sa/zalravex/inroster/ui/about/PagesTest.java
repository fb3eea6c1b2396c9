/*
 * Walks the terms, privacy and about screens and waits for each page's content to arrive. It then
 * taps each link and checks which screen, or outside intent, the tap starts. Taps by text go
 * through withText, a depth-first search of the view tree for a TextView whose text equals the
 * string exactly. The intent a tap starts is read back from the activity's Robolectric shadow.
 */
package sa.zalravex.inroster.ui.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.ui.feedback.FeedbackActivity;
import sa.zalravex.inroster.ui.privacy.PrivacyActivity;
import sa.zalravex.inroster.ui.terms.TermsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms, privacy and about: each page from get-static-page, and the links between them. */
public class PagesTest extends AppTest {

    /**
     * Pre-order search: a matching TextView is returned before its children are looked at, and the
     * first match in child order wins. Matching is exact and case-sensitive, and the result is
     * null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks a view and returns the intent it started. */
    private static Intent click(Activity activity, View view) {
        // performClick runs the listener synchronously, so any startActivity call it makes is
        // already recorded.
        view.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each click must be
        // read exactly once or later reads get an older intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Searches from the decor view, so text anywhere in the window, including action bar items,
     * can be tapped.
     */
    private static Intent click(Activity activity, String text) {
        return click(activity, withText(activity.getWindow().getDecorView(), text));
    }

    @Test
    public void termsPrivacyAndAboutShowTheirPagesAndLinkToEachOther() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        TextView termsText = terms.findViewById(R.id.terms_terms);
        // The page text is checked for a phrase through waitFor, not asserted right after setup,
        // because it is filled in only once the page content has arrived.
        waitFor(() -> termsText.getText().toString().contains("Tickets bought through the app are personal."));
        // The terms screen links to privacy by a view showing the privacy policy string.
        Intent toPrivacy = click(terms, app.getString(R.string.privacy_privacypolicy));
        assertEquals(PrivacyActivity.class.getName(), toPrivacy.getComponent().getClassName());

        // Built from the intent the terms link started, so the privacy screen opens as that link
        // would open it.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, toPrivacy).setup().get();
        TextView privacyText = privacy.findViewById(R.id.privacy_privacy);
        waitFor(() -> privacyText.getText().toString().contains("keeps your name, e-mail"));
        // The progress bar must be gone once the text is in place.
        assertEquals(View.GONE, privacy.findViewById(R.id.privacy_progressbar).getVisibility());
        assertEquals(TermsActivity.class.getName(),
                click(privacy, app.getString(R.string.terms_termsofuse)).getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about page is a WebView; its shadow records the last loadData call, which stays null
        // until the page arrives.
        ShadowWebView page = shadowOf((WebView) about.findViewById(R.id.about_about));
        waitFor(() -> page.getLastLoadData() != null);
        assertTrue(page.getLastLoadData().data.contains("InRoster lists the events around you"));
        assertEquals(TermsActivity.class.getName(),
                click(about, about.findViewById(R.id.about_termsofuse)).getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(),
                click(about, about.findViewById(R.id.about_privacypolicy)).getComponent().getClassName());
        // Parallel arrays: the i-th social button must open the i-th address as an ACTION_VIEW
        // intent, so both must keep the same order.
        int[] socials = {R.id.about_socials_fb, R.id.about_socials_twitter, R.id.about_socials_snap,
                R.id.about_socials_instagram, R.id.about_socials_linkedin, R.id.about_socials_youtube};
        String[] pages = {"https://facebook.com/ExampleApp", "https://twitter.com/ExampleApp", "https://snapchat.com/ExampleApp",
                "https://instagram.com/ExampleApp", "https://linkedin.com/in/ExampleApp", "https://youtube.com/ExampleApp"};
        for (int i = 0; i < socials.length; i++) {
            Intent social = click(about, about.findViewById(socials[i]));
            assertEquals(Intent.ACTION_VIEW, social.getAction());
            assertEquals(pages[i], social.getDataString());
        }
        // Share starts a chooser that wraps the real ACTION_SEND intent, so the sent text is read
        // from the chooser's EXTRA_INTENT.
        Intent share = click(about, "Share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app.getString(R.string.about_sharemessage), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Contact us is found by its label and opens the feedback screen.
        assertEquals(FeedbackActivity.class.getName(), click(about, "Contact us").getComponent().getClassName());
    }
}
