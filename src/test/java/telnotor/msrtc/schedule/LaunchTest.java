/*
 * Starts the app the way the launcher does and checks its first screen, then checks that a login
 * screen opened after a sign-in moves on to the main screen by itself. The first test resolves the
 * launch intent from the package manager rather than naming LoginActivity, so it also checks the
 * manifest's launcher entry. The print helper only echoes the visible texts to standard output for
 * reading and asserts nothing.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import telnotor.msrtc.site.BookingSite;

/** The README's start command: the launcher as the host starts it. */
public class LaunchTest extends SiteTest {

    @Test
    public void launcherShowsLoginFormWithCaptcha() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is loaded by the name in the intent's component, then started with
        // that same intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The site holds a captcha for the session only after the screen has fetched the image, so
        // this waits until the form has finished loading.
        waitFor(() -> BookingSite.captcha(session()) != null);
        print(screen.getWindow().getDecorView());
        assertTrue(screen instanceof LoginActivity);
        for (int id : new int[] {R.id.email, R.id.password, R.id.captcha, R.id.captcha_image, R.id.email_sign_in_button}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void savedSessionThatSiteStillGreetsOpensMainScreen() throws Exception {
        signIn("ramesh", "ramesh@123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No field is filled in here; the only input is the session left by the sign-in above.
        waitFor(login::isFinishing);
        assertEquals(MainNavigationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loadingPanel).getVisibility());
    }

    /** Prints the texts a person sees on the screen, top to bottom. */
    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint in brackets instead, so the form's labels still
            // appear.
            String shown = textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]";
            System.out.println(shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getContentDescription() != null) {
            // Views with neither text nor children, such as images, print their content
            // description in parentheses; any other view prints nothing.
            System.out.println("(" + view.getContentDescription() + ")");
        }
    }
}
