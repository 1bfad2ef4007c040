/*
 * Covers finding buses: stop suggestions, the search form and its date, the bus list with fare and
 * seats fetched per row, empty, offline and abandoned searches, the bus detail page and its stop
 * list. Every expected value comes from the fixed data the local booking site serves. That data
 * has two buses from MUMBAI CENTRAL to PUNE STATION, one to NASHIK CBS, and none in the reverse
 * direction. Tests share one signed-in main screen through the main field, which searchBuses
 * creates on first use; openFirstBus builds on searchBuses to reach the first bus's detail page.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;
import telnotor.msrtc.schedule.restclient.NetworkState;

/** Search, bus list, bus detail page, stops. */
public class SearchTest extends SiteTest {

    /**
     * Null at the start of each test because JUnit makes a new instance per test; it is set either
     * by the test itself or by searchBuses.
     */
    private MainNavigationActivity main;

    /** Signs in, fills the search form and waits for the bus list's reply. */
    private ListView searchBuses(String from, String to) throws Exception {
        // Reuses the screen when the test has already signed in, so repeated searches stay on one
        // screen and sign in only once.
        if (main == null) {
            main = mainScreen(signIn("ramesh", "ramesh@123"));
        }
        type(main, R.id.travel_start, from);
        type(main, R.id.travel_end, to);
        main.findViewById(R.id.search_bus).performClick();
        // Waits until the list view exists and the loading panel is hidden again, taking the
        // hidden panel as the sign that the site's reply was handled.
        waitFor(() -> main.findViewById(R.id.bus_list) != null
                && main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        return (ListView) main.findViewById(R.id.bus_list);
    }

    private BusDetailPageActivity openFirstBus() throws Exception {
        ListView list = searchBuses("MUMBAI CENTRAL", "PUNE STATION");
        // The first row is bus 1001, since the site sorts buses by departure from the boarding
        // stop and 06:30 comes before the other bus's 09:15.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bus_Detail_icon).performClick();
        return Robolectric.buildActivity(BusDetailPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void suggestionsComeFromSiteAndSearchCarriesFormValues() throws Exception {
        main = mainScreen(signIn("ramesh", "ramesh@123"));
        AutoCompleteTextView from = (AutoCompleteTextView) main.findViewById(R.id.travel_start);
        // Only the names match: the site first adds stops whose code equals the text, and no code
        // is a single letter. It then adds names starting with it in its stop order, which gives
        // PANVEL before PUNE STATION.
        from.setText("p");
        waitFor(() -> from.getAdapter().getCount() == 2);
        assertEquals("PANVEL", from.getAdapter().getItem(0));
        assertEquals("PUNE STATION", from.getAdapter().getItem(1));

        type(main, R.id.travel_start, "MUMBAI CENTRAL");
        type(main, R.id.travel_end, "PUNE STATION");
        main.findViewById(R.id.travel_date).performClick();
        // The date field opens a date picker, taken here as the latest dialog Robolectric
        // recorded.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, so 0 is January; the field then shows month, day and a
        // two-digit year.
        datePicker.updateDate(2027, 0, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date set by the positive button reaches the field before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("01/05/27", text(main, R.id.travel_date));
        ((Spinner) main.findViewById(R.id.bus_service_type)).setSelection(1);
        // The service type chosen just above narrows the site's list to buses of that type.
        main.findViewById(R.id.search_bus).performClick();
        // The search replaces the main content with the bus list fragment, so waiting for that
        // fragment means the transaction has run.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof BusListFragment);

        Bundle search = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getArguments();
        assertEquals("MUMBAI CENTRAL", search.getString("from"));
        assertEquals("AC-SHIVNERI", search.getString("busType"));
        // The fragment keeps day, month and year unpadded with a two-digit year. The site reads a
        // year under 100 as 2000 plus its value, so the row's departure date comes back with a
        // full year.
        assertEquals("5-1-27", search.getString("day") + "-" + search.getString("month") + "-" + search.getString("year"));
        ListView list = (ListView) main.findViewById(R.id.bus_list);
        waitFor(() -> list.getAdapter() != null);
        // Only one of the route's two buses is of the chosen type, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2027-01-05", ((BusDetails) list.getAdapter().getItem(0)).getDepartureDate());

        // Back to the form keeps the chosen date for the next search.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertEquals("01/05/27", text(main, R.id.travel_date));
        main.findViewById(R.id.search_bus).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The repeated search carries the same day, so the date came from the kept field.
        assertEquals("5", main.getSupportFragmentManager().findFragmentById(R.id.main_content).getArguments().getString("day"));
        waitFor(() -> main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
    }

    @Test
    public void busListShowsRouteBusesWithFareAndSeatsOnDemand() throws Exception {
        ListView list = searchBuses("MUMBAI CENTRAL", "PUNE STATION");
        assertEquals("MUMBAI CENTRAL to PUNE STATION", text(main, R.id.bus_route_text));
        // Both buses on the route come back; bus 1001 is first by departure time.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("AC-SHIVNERI", ((TextView) row.findViewById(R.id.busType)).getText().toString());
        // Bus 1001 boards at its first stop, which adds 0 minutes to its 06:30 start.
        assertEquals("06:30", ((TextView) row.findViewById(R.id.departure_time)).getText().toString());
        // Fare and seats stay hidden until their buttons are pressed, and each press asks the site
        // about that row alone.
        assertEquals(View.GONE, row.findViewById(R.id.bus_fare_layout).getVisibility());

        row.findViewById(R.id.fare_button).performClick();
        waitFor(() -> row.findViewById(R.id.bus_fare_layout).getVisibility() == View.VISIBLE);
        // The site's fare is 160 km from MUMBAI CENTRAL to PUNE STATION at rate 2.5 for this bus
        // type, which gives 400.
        assertEquals("400", ((TextView) row.findViewById(R.id.bus_fare_text)).getText().toString());

        row.findViewById(R.id.availability_button).performClick();
        waitFor(() -> row.findViewById(R.id.bus_availability_general_layout).getVisibility() == View.VISIBLE);
        // The searched date is the form's default, and free seats depend on the tickets booked for
        // that date, so only the free-out-of-total form is checked. The site counts 40 general and
        // 5 ladies seats.
        assertTrue(((TextView) row.findViewById(R.id.availability_general)).getText().toString().matches("\\d+/40"));
        assertTrue(((TextView) row.findViewById(R.id.availability_ladies)).getText().toString().matches("\\d+/5"));
    }

    @Test
    public void emptyFormNoBusesAndFailedSearchEachShowTheirState() throws Exception {
        main = mainScreen(signIn("ramesh", "ramesh@123"));
        // Search with both stop fields left empty.
        main.findViewById(R.id.search_bus).performClick();
        String required = app.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(((TextView) main.findViewById(R.id.travel_start)).getError()));
        assertEquals(required, String.valueOf(((TextView) main.findViewById(R.id.travel_end)).getError()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, the content is still the search form, so no bus list fragment was pushed.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SearchPageFragment);

        // Offline while no request is under way: the search fails at once and offers a retry.
        MSRTCRestClient.getInstance(app).setCurrentNetworkState(NetworkState.DISSCONNECTED);
        type(main, R.id.travel_start, "MUMBAI CENTRAL");
        // The site has exactly one bus from MUMBAI CENTRAL to NASHIK CBS, which matches the single
        // row expected after the retry.
        type(main, R.id.travel_end, "NASHIK CBS");
        main.findViewById(R.id.search_bus).performClick();
        // The retry button is looked up with a null check because it may not exist until the
        // failure is shown.
        waitFor(() -> main.findViewById(R.id.retry_button) != null
                && main.findViewById(R.id.retry_button).getVisibility() == View.VISIBLE);
        // Marked online again directly on the client so that the retry reaches the site.
        MSRTCRestClient.getInstance(app).setCurrentNetworkState(NetworkState.CONNECTED);
        main.findViewById(R.id.retry_button).performClick();
        // The list is looked up right after the click; only its adapter is awaited.
        ListView retried = (ListView) main.findViewById(R.id.bus_list);
        waitFor(() -> retried.getAdapter() != null);
        assertEquals(1, retried.getAdapter().getCount());

        // Goes back to the search form so that searchBuses finds the form fields.
        main.getSupportFragmentManager().popBackStackImmediate();
        ListView list = searchBuses("PUNE STATION", "MUMBAI CENTRAL");
        // No bus runs in this direction: the site lists a bus only if the boarding stop comes
        // before the alighting stop on its route.
        assertEquals(0, list.getAdapter().getCount());
        // The list's empty view is the empty-list text, so that text is what shows.
        assertEquals(main.findViewById(R.id.empty_list_text), list.getEmptyView());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_list_text).getVisibility());

        // Back before the search's reply comes: the reply still hides the loading panel.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.search_bus).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The search is clicked, its fragment transaction run, then popped at once, so the reply
        // arrives while the form is shown again.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> main.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        // The late reply pushes nothing, and the form remains the content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SearchPageFragment);
    }

    @Test
    public void detailPageLoadsFareAndSeatsAndOpensItsScreens() throws Exception {
        BusDetailPageActivity detail = openFirstBus();
        // Fare and seats load separately, so both are awaited together.
        waitFor(() -> text(detail, R.id.fare_adult).equals("400") && text(detail, R.id.availability_general).matches("\\d+/40"));
        // The site's child fare is half the adult fare rounded up: (400 + 1) / 2 is 200 in integer
        // division.
        assertEquals("200", text(detail, R.id.fare_child));

        detail.findViewById(R.id.view_stops).performClick();
        // The stops screen starts only after a delay, so the test peeks, which leaves the intent
        // in place, until one is recorded.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ViewStopsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.book_ticket).performClick();
        // Booking starts its screen at once, so no wait is needed.
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookTicketActivity.class.getName(), book.getComponent().getClassName());
        // The bus details travel in the intent as a serializable extra.
        assertEquals("1001", ((BusDetails) book.getSerializableExtra("busDetails")).getBusNumber());

        detail.findViewById(R.id.seat_map).performClick();
        // The seat map opens in a dialog whose view is a web view loading the site's seat page.
        WebView seatMap = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String url = shadowOf(seatMap).getLastLoadedUrl();
        // The URL doubles as the failure message, so a mismatch shows what was loaded.
        assertTrue(url, url.contains("availability_lookup.php") && url.contains("bsn=1001"));
    }

    @Test
    public void viewStopsShowsOneRowPerStopInOrder() throws Exception {
        BusDetailPageActivity detail = openFirstBus();
        detail.findViewById(R.id.view_stops).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Same path as the previous test up to the stops intent, which is built into a screen
        // here.
        ViewStopsActivity stops = Robolectric.buildActivity(ViewStopsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TableLayout table = (TableLayout) stops.findViewById(R.id.stops_content);
        // The six stops of bus 1001 in route order.
        String[] names = {"MUMBAI CENTRAL", "DADAR", "PANVEL", "LONAVALA", "PUNE STATION", "SWARGATE"};
        // The table's first child is a header row, so stop rows start at index 1.
        assertEquals(names.length, table.getChildCount() - 1);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) table.getChildAt(i + 1).findViewById(R.id.stopName)).getText().toString());
        }
        View first = table.getChildAt(1);
        assertEquals("Yes", ((TextView) first.findViewById(R.id.boardingAllowed)).getText().toString());
        // The site sends No and 00:00 for the first stop's alighting and arrival; the screen shows
        // them as an empty cell and a dash.
        assertEquals("", ((TextView) first.findViewById(R.id.alightingAllowed)).getText().toString());
        assertEquals("-", ((TextView) first.findViewById(R.id.arrivalTime)).getText().toString());
        // Row 3 is PANVEL: the 06:30 start plus 80 minutes gives 07:50.
        assertEquals("07:50", ((TextView) table.getChildAt(3).findViewById(R.id.arrivalTime)).getText().toString());
    }
}
