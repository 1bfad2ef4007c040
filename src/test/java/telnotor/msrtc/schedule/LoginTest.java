/*
 * Drives the login screen and the screens it opens against the local booking site: a correct
 * sign-in, wrong and empty input, guest login, captcha refresh, forgot password, the sign-up link
 * and offline tickets. Most tests wait until the site has issued a captcha for the screen's
 * session before touching the form. The site accepts a login only when the security field matches
 * the code it issued last, and it clears that code on every attempt. Site sessions are per test,
 * but the site's user records live for the whole run.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import telnotor.msrtc.schedule.constants.MSRTCRESTConstants;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;
import telnotor.msrtc.schedule.restclient.NetworkState;
import telnotor.msrtc.site.BookingSite;

/** Sign in, guest login, captcha refresh, forgot password, offline tickets, sign up. */
public class LoginTest extends SiteTest {

    @Test
    public void signInOpensMainScreenAndSavesSession() throws Exception {
        // signIn types the site's current captcha and waits for the login screen to finish, so the
        // returned intent is the screen it started next.
        Intent next = signIn("ramesh", "ramesh@123");
        assertEquals(MainNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ramesh", next.getStringExtra("username"));
        assertEquals("ramesh", Util.getLoggedInUserName(app));
        assertTrue(mainScreen(next).findViewById(R.id.main_content) != null);
    }

    @Test
    public void wrongPasswordKeepsFormAndFetchesNewCaptcha() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> BookingSite.captcha(session()) != null);
        // Read before submitting, because the site clears the code as it checks a login; the
        // different code awaited below proves the screen fetched a new image after the failure.
        String captcha = BookingSite.captcha(session());
        type(login, R.id.email, "ramesh");
        type(login, R.id.password, "wrong");
        type(login, R.id.captcha, captcha);
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> BookingSite.captcha(session()) != null && !captcha.equals(BookingSite.captcha(session())));
        assertEquals(app.getString(R.string.invalid_credentials_message), text(login, R.id.snackbar_text));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        // Robolectric gives each test empty preferences, so null means this failed login stored no
        // user name.
        assertNull(Util.getLoggedInUserName(app));
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> BookingSite.captcha(session()) != null);
        // Clicked with all three fields left blank.
        login.findViewById(R.id.email_sign_in_button).performClick();
        String required = app.getString(R.string.error_field_required);
        for (int id : new int[] {R.id.email, R.id.password, R.id.captcha}) {
            assertEquals(required, String.valueOf(((EditText) login.findViewById(id)).getError()));
        }
        // All three fields are flagged, but the captcha field is the one left with focus.
        assertTrue(login.findViewById(R.id.captcha).hasFocus());
        // A login attempt would have cleared the captcha on the site, so a code still being there
        // shows the form sent nothing.
        assertNotNull(BookingSite.captcha(session()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void guestLoginOpensMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> BookingSite.captcha(session()) != null);
        // Skipping sign-in hides the user name field, so only the captcha is typed.
        login.findViewById(R.id.skip_sign_in).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.email).getVisibility());
        type(login, R.id.captcha, BookingSite.captcha(session()));
        login.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainNavigationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored name is the site's guest account, whose credentials nothing in this test
        // types.
        assertEquals("guestuser134", Util.getLoggedInUserName(app));
    }

    @Test
    public void refreshCaptchaMakesSiteIssueNewCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> BookingSite.captcha(session()) != null);
        String first = BookingSite.captcha(session());
        login.findViewById(R.id.refresh_captcha_button).performClick();
        // This waits for a different code rather than for any code, because the old code stays set
        // until the captcha page issues the next one.
        waitFor(() -> !first.equals(BookingSite.captcha(session())));
        assertNotEquals(first, BookingSite.captcha(session()));
    }

    @Test
    public void forgotPasswordAsksQuestionAndChecksAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_password_textview).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Robolectric only records started activities, so the recorded intent is built into an
        // activity by hand.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();

        // No site user has this address, so the site answers with its not-registered page.
        type(forgot, R.id.email_id, "nobody@example.com");
        forgot.findViewById(R.id.reset_password_next).performClick();
        waitFor(() -> text(forgot, R.id.status_text).equals(app.getString(R.string.no_msrtc_account)));

        // This address belongs to a site user who has a security question, so the site returns the
        // question form instead.
        type(forgot, R.id.email_id, "sunita.patil@example.com");
        forgot.findViewById(R.id.reset_password_next).performClick();
        waitFor(() -> forgot.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);
        assertEquals("What is your favourite dish?", text(forgot, R.id.security_question_text));

        // Blank after trimming; the status is checked without waiting, so the screen must reject
        // this answer itself before any request.
        type(forgot, R.id.security_question_answer, "  ");
        forgot.findViewById(R.id.reset_password_button).performClick();
        assertEquals(app.getString(R.string.enter_valid_answer), text(forgot, R.id.status_text));

        // The site compares answers ignoring case and surrounding spaces, so only a different
        // answer fails, and the question stays shown.
        type(forgot, R.id.security_question_answer, "Vada Pav");
        forgot.findViewById(R.id.reset_password_button).performClick();
        waitFor(() -> text(forgot, R.id.status_text).equals(app.getString(R.string.enter_correct_security_answer)));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.security_question_layout).getVisibility());

        // The right answer makes the site give that user a new random password that lasts for the
        // rest of the run, so any later sign-in as this user in the same JVM needs the new
        // password.
        type(forgot, R.id.security_question_answer, "Puran Poli");
        forgot.findViewById(R.id.reset_password_button).performClick();
        waitFor(() -> text(forgot, R.id.status_text).equals(app.getString(R.string.password_reset_success)));
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.go_to_button).getVisibility());
    }

    @Test
    public void signUpTextOpensOperatorWebSite() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView signup = (TextView) login.findViewById(R.id.signup_textview);
        URLSpan[] links = signup.getUrls();
        // The sign-up text carries the site's base URL as its first link.
        assertEquals(MSRTCRESTConstants.BASE_URL, links[0].getURL());
        // Clicking the span starts a view intent, which Robolectric records instead of opening a
        // browser.
        links[0].onClick(signup);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MSRTCRESTConstants.BASE_URL, view.getDataString());
    }

    @Test
    public void offlineTicketsOpenFromStorageWithoutNetwork() throws Exception {
        // Seeds one saved ticket page keyed by its ticket number; commit writes it synchronously,
        // before any screen is built.
        app.getSharedPreferences("com.telnotor.schedule.ticket", Context.MODE_PRIVATE).edit()
                .putString("T10001", "<html><body>Ticket T10001</body></html>").commit();
        // Marks the client offline directly, without a broadcast, so the flow must work without
        // reaching the site.
        MSRTCRestClient.getInstance(app).setCurrentNetworkState(NetworkState.DISSCONNECTED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.offline_ticket).performClick();
        OfflineTicketsActivity offline = Robolectric.buildActivity(OfflineTicketsActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = (ListView) offline.findViewById(R.id.ticket_list);
        // One row for the one seeded ticket, so the empty-list text stays hidden.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, offline.findViewById(R.id.empty_ticket_list_text).getVisibility());
        // Builds the first row from the adapter and clicks its show button, which opens a dialog
        // holding a web view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.showTicket).performClick();
        ShadowWebView webView = shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
        // The web view receives the stored HTML unchanged.
        assertEquals("<html><body>Ticket T10001</body></html>", webView.getLastLoadDataWithBaseURL().data);
    }
}
