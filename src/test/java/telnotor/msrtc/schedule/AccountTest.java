/*
 * Exercises the drawer pages of MainNavigationActivity end to end: each test signs in through
 * SiteTest's helpers, opens a page by triggering its drawer item and waits for the site's reply to
 * reach the views. The checks cover stop names in the ticket list and saving an opened ticket, the
 * rows of the passenger list, the loading panel ending hidden when a page is left early or the
 * network is off, the user and guest profile layouts, the contact page and both logout paths.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import telnotor.msrtc.schedule.constants.MSRTCRESTConstants;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.models.Passenger;
import telnotor.msrtc.schedule.models.TicketDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;
import telnotor.msrtc.schedule.restclient.NetworkState;

/** My tickets, passengers, profile, contact and log out, from the drawer. */
public class AccountTest extends SiteTest {

    /**
     * Signs in, then fires the drawer item as a tap would, which calls onNavigationItemSelected.
     * It returns without waiting, since the fragment commit and any site request finish later.
     */
    private MainNavigationActivity open(String user, String password, int item) throws Exception {
        MainNavigationActivity main = mainScreen(signIn(user, password));
        android.support.design.widget.NavigationView drawer =
                (android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        return main;
    }

    @Test
    public void myTicketsShowStopNamesAndOpenedTicketIsSavedOffline() throws Exception {
        MainNavigationActivity main = open("ramesh", "ramesh@123", R.id.nav_my_tickets);
        // Polls until the list exists and holds both tickets, since the rows arrive only after the
        // reply is parsed.
        waitFor(() -> main.findViewById(R.id.ticket_list) != null
                && ((ListView) main.findViewById(R.id.ticket_list)).getAdapter().getCount() == 2);
        ListView list = (ListView) main.findViewById(R.id.ticket_list);
        // A set is used so the order the tickets arrive in does not matter; each entry joins from
        // and till with a dash, and both must now be stop names rather than codes.
        HashSet<String> routes = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            TicketDetails ticket = (TicketDetails) list.getAdapter().getItem(i);
            routes.add(ticket.getFrom() + " - " + ticket.getTill());
        }
        assertEquals(new HashSet<>(Arrays.asList("MUMBAI CENTRAL - PUNE STATION", "DADAR - NASHIK CBS")), routes);
        // The fragment hides the panel that the activity showed when the item was chosen.
        assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());

        String number = ((TicketDetails) list.getAdapter().getItem(0)).getTicketNumber();
        // getView builds a detached row, and clicking its view button still runs the row's
        // listener, which stores the ticket in the ticket preferences file under its number.
        list.getAdapter().getView(0, null, list).findViewById(R.id.view_ticket).performClick();
        waitFor(() -> app.getSharedPreferences("com.telnotor.schedule.ticket", Context.MODE_PRIVATE).contains(number));
        // The saved value must contain the ticket number itself.
        assertTrue(app.getSharedPreferences("com.telnotor.schedule.ticket", Context.MODE_PRIVATE)
                .getString(number, "").contains(number));
    }

    @Test
    public void passengerListShowsSavedPassengers() throws Exception {
        MainNavigationActivity main = open("ramesh", "ramesh@123", R.id.nav_passengers);
        waitFor(() -> main.findViewById(R.id.passenger_list) != null
                && ((ListView) main.findViewById(R.id.passenger_list)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(R.id.passenger_list);
        // There are two saved passengers: the second row is checked for its name, its date of
        // birth and its age text with a Years suffix, and the model for the gender.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sunita Patil", ((TextView) row.findViewById(R.id.passenger_name)).getText().toString());
        assertEquals("03/09/1988", ((TextView) row.findViewById(R.id.passenger_dob)).getText().toString());
        assertEquals("38 Years", ((TextView) row.findViewById(R.id.passenger_age)).getText().toString());
        assertEquals("Female", ((Passenger) list.getAdapter().getItem(1)).getPassengerGender());
    }

    @Test
    public void ticketsAndPassengersHideTheLoadingPanelWhenLeftEarlyOrFailed() throws Exception {
        // Opening tickets here only readies the screen; the loop then opens each list page and
        // leaves for the contact page before that page's reply arrives.
        MainNavigationActivity main = open("ramesh", "ramesh@123", R.id.nav_my_tickets);
        android.view.Menu drawer = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        View panel = main.findViewById(R.id.loadingPanel);
        for (int item : new int[] {R.id.nav_my_tickets, R.id.nav_passengers}) {
            drawer.performIdentifierAction(item, 0);
            // Forces the queued commit, so the fragment is really attached before the next item
            // replaces it.
            main.getSupportFragmentManager().executePendingTransactions();
            drawer.performIdentifierAction(R.id.nav_contact, 0);
            main.getSupportFragmentManager().executePendingTransactions();
            // The panel that was shown for the abandoned page must end up hidden.
            waitFor(() -> panel.getVisibility() == View.GONE);
        }

        // With the client marked offline, each list page must hide the panel at once.
        MSRTCRestClient.getInstance(app).setCurrentNetworkState(NetworkState.DISSCONNECTED);
        for (int item : new int[] {R.id.nav_my_tickets, R.id.nav_passengers}) {
            drawer.performIdentifierAction(item, 0);
            main.getSupportFragmentManager().executePendingTransactions();
            // There is no wait here: the panel must already be hidden right after the commit.
            assertEquals(View.GONE, panel.getVisibility());
        }
    }

    @Test
    public void profileShowsUserOrGuestLayout() throws Exception {
        MainNavigationActivity main = open("ramesh", "ramesh@123", R.id.nav_profile);
        // Waits until the name field has text, which happens only after the profile page is
        // fetched and parsed.
        waitFor(() -> main.findViewById(R.id.user_name) != null && text(main, R.id.user_name).length() > 0);
        assertEquals("Ramesh Patil", text(main, R.id.user_name));
        assertEquals("ramesh.patil@example.com", text(main, R.id.email_id));
        // The date of birth is shown after a label.
        assertEquals("Date of Birth : 12/05/1985", text(main, R.id.dob));
        assertEquals("9822012345", text(main, R.id.phone_number));

        // Drops the saved session, so the next sign-in starts fresh as the guest account.
        Util.clearLogoutSession(app);
        MainNavigationActivity guest = open("guestuser134", "GUEST_PASSWORD_PLACEHOLDER", R.id.nav_profile);
        // The guest account must get the guest layout, while the user layout stays hidden.
        waitFor(() -> guest.findViewById(R.id.guest_profile_layout) != null
                && guest.findViewById(R.id.guest_profile_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, guest.findViewById(R.id.user_profile_layout).getVisibility());
    }

    @Test
    public void contactShowsOperatorContact() throws Exception {
        MainNavigationActivity main = open("ramesh", "ramesh@123", R.id.nav_contact);
        // Runs the queued fragment commit, so the contact page exists before it is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ContactUsFragment);
        // The title comes from the drawer item's own title.
        assertEquals("Contact MSRTC", main.getTitle().toString());
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // This relies on the page's layout: its second child is the text that links to the site.
        TextView address = (TextView) ((ViewGroup) page).getChildAt(1);
        assertEquals(MSRTCRESTConstants.BASE_URL, address.getUrls()[0].getURL());
    }

    @Test
    public void logOutFromToolbarAndDrawerClearsSessionAndOpensLogin() throws Exception {
        MainNavigationActivity main = mainScreen(signIn("ramesh", "ramesh@123"));
        // Triggers onOptionsItemSelected as a toolbar tap would; the screen finishes only after
        // the site answers the logout.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored user name must be gone once the session is cleared.
        assertNull(Util.getLoggedInUserName(app));

        // The drawer's logout item must behave the same way after signing in again.
        MainNavigationActivity again = open("ramesh", "ramesh@123", R.id.nav_logout);
        waitFor(again::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(Util.getLoggedInUserName(app));
    }
}
