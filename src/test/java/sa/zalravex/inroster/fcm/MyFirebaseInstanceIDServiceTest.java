/*
 * Checks that a refreshed push token reaches the backend under the signed-in account's e-mail. It
 * checks this once directly and once after the first two calls to the token registration endpoint
 * are dropped.
 */
package sa.zalravex.inroster.fcm;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import sa.zalravex.inroster.AppTest;
import sa.zalravex.inroster.model.Account;

public class MyFirebaseInstanceIDServiceTest extends AppTest {

    /**
     * Read when each test instance is built, before signIn runs; both tests wait until the
     * backend's stored token equals this value.
     */
    private final String pushToken = FirebaseInstanceId.getInstance().getToken();

    @Test
    public void refreshedTokenReachesTheServerWithAnAccountSignedIn() {
        Account account = signIn();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor(() -> pushToken.equals(backend.pushToken(account.getEmail())));
    }

    @Test
    public void tokenRegistrationIsRetriedAfterANetworkError() {
        Account account = signIn();
        backend.dropNext("notifications/register-token", 2);
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor(() -> pushToken.equals(backend.pushToken(account.getEmail())));
    }
}
