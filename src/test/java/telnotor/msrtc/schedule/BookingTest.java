/*
 * Drives the booking flow end to end: from a search result, through the bus detail screen, into
 * BookTicketActivity, whose pager holds a passenger page and a seats and stops page. The tests
 * cover passenger checks, edit and delete, the limit of six passengers, stops and seats loaded
 * from the site, the collected TicketBookingDetails reaching PayActivity, and the pages still
 * working after the booking screen is recreated. The web view's JavaScript does not run here, so
 * the test fetches the seat page itself and hands its HTML to the fragment's bridge.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import telnotor.msrtc.schedule.models.TicketBookingDetails;

/** The passengers of a booking, then seats, stops and Proceed to Pay. */
public class BookingTest extends SiteTest {

    /**
     * The booking screen under test; it is reassigned after recreation, since the controller then
     * holds a new instance.
     */
    private BookTicketActivity booking;
    /**
     * Kept so that a test can recreate the booking screen through the same controller.
     */
    private ActivityController<BookTicketActivity> bookingScreen;

    /** Searches Mumbai Central to Pune Station and opens Book Ticket for the first bus. */
    private void openBooking() throws Exception {
        MainNavigationActivity main = mainScreen(signIn("ramesh", "ramesh@123"));
        type(main, R.id.travel_start, "MUMBAI CENTRAL");
        type(main, R.id.travel_end, "PUNE STATION");
        main.findViewById(R.id.search_bus).performClick();
        // Waits until the result list has an adapter, which is set once the search reply is
        // parsed.
        waitFor(() -> main.findViewById(R.id.bus_list) != null && ((ListView) main.findViewById(R.id.bus_list)).getAdapter() != null);
        ListView list = (ListView) main.findViewById(R.id.bus_list);
        // getView builds a detached first row; clicking its detail icon starts
        // BusDetailPageActivity, whose intent is picked up below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bus_Detail_icon).performClick();
        // Each screen is built from the intent the previous one started, so extras flow as they
        // would on a device; setup runs create, start and resume.
        BusDetailPageActivity detail = Robolectric.buildActivity(BusDetailPageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.book_ticket).performClick();
        bookingScreen = Robolectric.buildActivity(BookTicketActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        booking = bookingScreen.get();
    }

    /** Fills the passenger dialog that is open and presses its button; returns the dialog. */
    private static Dialog fillPassengerDialog(String name, String age, boolean female) {
        // Works on whichever dialog opened last, so it also fills an edit dialog or a dialog that
        // stayed open after a failed check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.passengerName)).setText(name);
        ((TextView) dialog.findViewById(R.id.passengerAge)).setText(age);
        ((Switch) dialog.findViewById(R.id.passengerGender)).setChecked(female);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private ListView passengers() {
        // Looked up again on each call, because the list is read again after each change.
        return (ListView) booking.findViewById(R.id.travel_passenger_list);
    }

    private String snackbar() {
        // Lets the main looper run for half a second, so the snackbar is laid out before its text
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return text(booking, R.id.snackbar_text);
    }

    @Test
    public void passengersAreCheckedEditedDeletedAndLimited() throws Exception {
        openBooking();
        // Next with no passengers is refused with the minimum-limit message.
        booking.findViewById(R.id.next).performClick();
        assertEquals(app.getString(R.string.min_passenger_limit), snackbar());

        booking.findViewById(R.id.add_passenger_button).performClick();
        // An empty name keeps the dialog open and shows its error.
        Dialog dialog = fillPassengerDialog("", "30", false);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.empty_passenger_name), ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
        // This is the same dialog, now with an age outside the allowed range: it stays open with a
        // new error.
        fillPassengerDialog("Asha", "4", true);
        assertEquals(app.getString(R.string.passenger_age_limit), ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
        // Valid input closes the dialog and adds one row.
        fillPassengerDialog("Asha", "30", true);
        assertFalse(dialog.isShowing());
        assertEquals(1, passengers().getAdapter().getCount());

        View row = passengers().getAdapter().getView(0, null, passengers());
        // A checked gender switch means Female.
        assertEquals("Female", ((TextView) row.findViewById(R.id.passengerGenderText)).getText().toString());
        // Edit opens a dialog prefilled with the row's passenger.
        row.findViewById(R.id.editPassenger).performClick();
        assertEquals("Asha", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.passengerName)).getText().toString());
        fillPassengerDialog("Asha Rao", "31", true);
        // The row is rebuilt from the adapter to see the edited name.
        row = passengers().getAdapter().getView(0, null, passengers());
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.passengerNameText)).getText().toString());
        row.findViewById(R.id.deletePassenger).performClick();
        assertEquals(0, passengers().getAdapter().getCount());

        // Fills the list up to the limit of six passengers.
        for (int i = 1; i <= 6; i++) {
            booking.findViewById(R.id.add_passenger_button).performClick();
            fillPassengerDialog("Passenger " + i, "40", false);
        }
        Dialog sixth = ShadowDialog.getLatestDialog();
        // A seventh tap opens no dialog: the latest dialog is still the sixth one, and a snackbar
        // reports the limit.
        booking.findViewById(R.id.add_passenger_button).performClick();
        assertSame(sixth, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.max_passenger_limit), snackbar());
        assertEquals(6, passengers().getAdapter().getCount());

        booking.findViewById(R.id.next).performClick();
        // With passengers present, Next moves the pager to its second page.
        assertEquals(1, ((ViewPager) booking.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void seatsAndStopsFromSiteGoToPayActivity() throws Exception {
        openBooking();
        Spinner boarding = (Spinner) booking.findViewById(R.id.boarding_from);
        Spinner alighting = (Spinner) booking.findViewById(R.id.alighting_to);
        // Waits until the stops arrive from the site; the alighting stop is preselected to the
        // searched destination.
        waitFor(() -> boarding.getAdapter() != null);
        assertEquals(4, boarding.getAdapter().getCount());
        assertEquals("MUMBAI CENTRAL", boarding.getAdapter().getItem(0));
        assertEquals("PUNE STATION", alighting.getSelectedItem());

        booking.findViewById(R.id.add_passenger_button).performClick();
        fillPassengerDialog("Asha", "30", true);
        booking.findViewById(R.id.next).performClick();
        booking.findViewById(R.id.select_seat_button).performClick();

        // The test plays the web view: it loads the seat page and hands its HTML to the bridge.
        AlertDialog seatDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The seat dialog's view is the WebView whose last loaded URL is the seat page.
        ShadowWebView webView = shadowOf((WebView) shadowOf(seatDialog).getView());
        String html;
        // Spaces become %20 because URL does not encode them; the \A delimiter makes Scanner
        // return the whole page as one token.
        try (InputStream page = new URL(webView.getLastLoadedUrl().replace(" ", "%20")).openStream()) {
            html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        }
        // The positive button makes the fragment ask the page for its HTML through a javascript:
        // URL, which does not run here.
        seatDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(webView.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((SelectSeatFragment.SelectSeatJSInterface) webView.getJavascriptInterface("HTMLOUT")).processHTML("<head>" + html + "</head>");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The seat chosen on the page is listed, with each number followed by a comma.
        assertEquals("Seat Numbers : G-1,", text(booking, R.id.seatNumbers));

        // Proceed to Pay starts PayActivity and finishes the booking screen.
        booking.findViewById(R.id.proceed_to_pay).performClick();
        assertTrue(booking.isFinishing());
        Intent pay = shadowOf(booking).getNextStartedActivity();
        // Everything collected travels as one serialized extra; the seats, the passenger and the
        // bus number must survive the trip.
        TicketBookingDetails details = (TicketBookingDetails) pay.getSerializableExtra("ticketBookingDetails");
        assertEquals(Arrays.asList("G-1"), details.getSeatNumbers());
        assertEquals("Asha", details.getPassengerList().get(0).getPassengerName());
        assertEquals("1001", details.getBusDetails().getBusNumber());
        // PayActivity must open from that intent and show its own title.
        assertEquals(app.getString(R.string.pay_page),
                Robolectric.buildActivity(PayActivity.class, pay).setup().get().getTitle().toString());
    }

    @Test
    public void bookingPagesWorkAfterTheScreenIsRecreated() throws Exception {
        openBooking();
        // recreate destroys the screen and builds a new one, as a configuration change would, so
        // the old reference is replaced.
        booking = bookingScreen.recreate().get();
        // The stops load again for the new instance.
        waitFor(() -> ((Spinner) booking.findViewById(R.id.boarding_from)).getAdapter() != null);
        booking.findViewById(R.id.add_passenger_button).performClick();
        fillPassengerDialog("Asha", "30", true);
        booking.findViewById(R.id.next).performClick();
        // Adding a passenger and moving on must still work on the recreated pages.
        assertEquals(1, ((ViewPager) booking.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
