package sa.zalravex.inroster;

import android.app.Application;

import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import sa.zalravex.inroster.dao.AccountDao;
import sa.zalravex.inroster.model.Account;

import static org.junit.Assert.assertEquals;

/** Shared setup of the app's tests: the backend stand-in, waiting for its answers, and a signed-in account. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test in the JVM, so two addresses made in the same nanosecond still differ.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() {
        // A new server per test, but its store is shared, which is why every account gets a fresh
        // e-mail.
        backend = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Every request that carries the account's token goes over https. */
    @After
    public void noTokenSentInClear() {
        assertEquals(Collections.emptyList(), backend.takeCleartextTokenPaths());
    }

    /** Runs the main looper, where Volley delivers the server's answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 s limit, checked before each idle, so a condition that never holds fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                // Gives Volley's network threads time to finish before the looper is idled again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after the condition holds, so callbacks posted with the one that made it
        // true also run.
        ShadowLooper.idleMainLooper();
    }

    /** Volley's network threads now running: each request queue has four until it is stopped. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    /** A new e-mail address, so that tests sharing the server's store never meet. */
    protected static String newEmail() {
        return "user" + System.nanoTime() + "-" + ACCOUNTS.incrementAndGet() + "@mail.com";
    }

    /** An account made on the server and stored as signed in, as the app stores it after signing in. */
    protected Account signIn() {
        Account account = new Gson().fromJson(backend.signUp("Test User", newEmail(), "secret12"), Account.class);
        AccountDao.setAccount(app, account);
        return account;
    }
}
