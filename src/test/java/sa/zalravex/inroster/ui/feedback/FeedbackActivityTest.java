/*
 * Drives the feedback flow end to end: a click on the events screen's drawer link opens the
 * feedback screen, whose submit button checks each field before sending. A valid submission is
 * stored by the test backend under the signed-in account's email, shows a thanks toast and returns
 * to the events screen. A second feedback screen then covers the failure paths: no active network,
 * then dropped requests. Both leave that screen open and store nothing further.
 */
package sa.zalravex.inroster.ui.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.R;
import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.ui.events.EventsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedbackActivityTest extends AppTest {

    @Test
    public void feedbackFromTheDrawerIsCheckedThenStoredForTheSignedInAccount() {
        // The returned account's email is the key used to read stored feedback from the backend.
        Account account = signIn();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the feedback screen
        // is built from that intent.
        events.findViewById(R.id.feedbackLin).performClick();
        Intent toFeedback = shadowOf(events).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), toFeedback.getComponent().getClassName());

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, toFeedback).setup().get();
        EditText title = feedback.findViewById(R.id.feedbackTitleEdit);
        EditText text = feedback.findViewById(R.id.feedbacDesEdit);
        String required = app.getString(R.string.required);
        // With both fields empty only the title is flagged, so validation stops at the first empty
        // field.
        feedback.findViewById(R.id.feedBtn).performClick();
        assertEquals(required, String.valueOf(title.getError()));
        assertNull(text.getError());

        title.setText("Great app");
        feedback.findViewById(R.id.feedBtn).performClick();
        // Once the title is filled, the description is the field that gets the required error.
        assertEquals(required, String.valueOf(text.getError()));

        text.setText("Please list more concerts.");
        feedback.findViewById(R.id.feedBtn).performClick();
        // Saving finishes asynchronously, so the backend is read only after the activity starts
        // finishing.
        waitFor(feedback::isFinishing);
        List<Map<String, String>> stored = backend.feedback(account.getEmail());
        // Exactly one entry proves that the two rejected clicks sent nothing.
        assertEquals(1, stored.size());
        assertEquals("Great app", stored.get(0).get("title"));
        assertEquals("Please list more concerts.", stored.get(0).get("description"));
        assertEquals(app.getString(R.string.feedback_thanksforfeedback), ShadowToast.getTextOfLatestToast());
        assertEquals(EventsActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        // offline, or when the connection is lost, the user is told and the screen stays
        FeedbackActivity failed = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) failed.findViewById(R.id.feedbackTitleEdit)).setText("Again");
        ((EditText) failed.findViewById(R.id.feedbacDesEdit)).setText("Lost?");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the activity treat the device as offline.
        network.setActiveNetworkInfo(null);
        failed.findViewById(R.id.feedBtn).performClick();
        assertEquals("Are You Offline?", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);
        // The next two add-feedback requests are dropped, and the wait below holds until the
        // generic error toast appears.
        backend.dropNext("add-feedback", 2);
        failed.findViewById(R.id.feedBtn).performClick();
        waitFor(() -> app.getString(R.string.all_somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
        // The count is still one, so neither failed attempt added an entry.
        assertEquals(1, backend.feedback(account.getEmail()).size());
    }
}
