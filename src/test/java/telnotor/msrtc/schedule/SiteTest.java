package telnotor.msrtc.schedule;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import telnotor.msrtc.schedule.restclient.MSRTCRestClient;
import telnotor.msrtc.site.BookingSite;

/**
 * Starts the booking site stand-in once and gives each test a new site session, as a fresh
 * install would have. The stand-in serves TLS from the JDK in this same JVM, which fails with
 * Conscrypt as the JVM's first security provider, so the app's client uses the JDK's TLS too.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SiteTest {

    protected Application app;

    @BeforeClass
    public static void startSite() {
        BookingSite.start();
    }

    @Before
    public void newSession() {
        app = RuntimeEnvironment.getApplication();
        MSRTCRestClient.generateNewClientInstance(app);
    }

    /** Idles the main looper, where the site's replies arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("the site's reply did not come");
    }

    protected String session() {
        return app.getSharedPreferences("com.telnotor.schedule", Context.MODE_PRIVATE).getString("uuid", null);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills in and sends the login form, reading the captcha as a person would; returns the started screen. */
    protected Intent signIn(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> BookingSite.captcha(session()) != null);
        type(login, R.id.email, user);
        type(login, R.id.password, password);
        type(login, R.id.captcha, BookingSite.captcha(session()));
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    protected MainNavigationActivity mainScreen(Intent intent) {
        assertTrue(intent.getComponent().getClassName().endsWith("MainNavigationActivity"));
        return Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
    }
}
