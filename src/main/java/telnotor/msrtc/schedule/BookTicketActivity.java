/*
 * Runs the booking screen for one bus. It reads the chosen bus from the starting intent and shows
 * its route, date, time and type in a header. It then builds a two-page pager, passenger entry
 * followed by seat selection, and mirrors it with tabs. The pager is a BookTicketViewPager: it
 * receives the bus details here and the passenger list from the first page. Touches on the pager
 * are consumed, so pages change only through the fragments' buttons.
 */
package telnotor.msrtc.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import telnotor.msrtc.schedule.adapters.BookTicketPagerAdapter;
import telnotor.msrtc.schedule.helpers.BookTicketViewPager;
import telnotor.msrtc.schedule.models.BusDetails;

public class BookTicketActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BusDetails busDetails;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_ticket_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Book Ticket");

        // The layout's pager must be a BookTicketViewPager, otherwise this cast throws. Later
        // casts here and in AddPassengerFragment depend on it as well.
        viewPager = (BookTicketViewPager) findViewById(R.id.viewpager);

        // The adapter is attached before tabLayout.setupWithViewPager, so the tabs have pages to
        // mirror.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        Intent intent = getIntent();
        // The intent must carry a serializable BusDetails under "busDetails", as
        // BusDetailPageActivity.bookTicket puts it. If the intent has no extras at all, getExtras
        // returns null and this line throws.
        busDetails = (BusDetails) intent.getExtras().getSerializable("busDetails");
        ((BookTicketViewPager) viewPager).setBusDetails(busDetails);
        // Runs only after busDetails is assigned, since it reads the route, date, time and type
        // from it.
        setBusConfirmationInformation();
    }

    private void setBusConfirmationInformation() {
        TextView busRoute = (TextView) this.findViewById(R.id.bus_information_route);
        busRoute.setText(busDetails.getBusRouteName());
        TextView bus_information_date_time = (TextView) this.findViewById(R.id.bus_information_date_time);
        // The three values are joined by four spaces each, for example date, then time, then bus
        // type on one line.
        bus_information_date_time.setText(busDetails.getDepartureDate() + "    "
                + busDetails.getBusDepartureTime() + "    " + busDetails.getBusType());
    }

    /**
     * Insertion order fixes page indices: Add Passenger is 0 and Select seat is 1, which
     * AddPassengerFragment's next button targets.
     */
    private void setupViewPager(ViewPager viewPager) {
        BookTicketPagerAdapter adapter = new BookTicketPagerAdapter(getSupportFragmentManager());
        AddPassengerFragment addPassengerFragment = new AddPassengerFragment();
        addPassengerFragment.setViewPager(viewPager);
        SelectSeatFragment selectSeatFragment = new SelectSeatFragment();
        selectSeatFragment.setViewPager(viewPager);
        adapter.addFragment(addPassengerFragment, "Add Passenger");
        adapter.addFragment(selectSeatFragment, "Select seat & Pay");
        viewPager.setAdapter(adapter);
        // swallow touches so pages change only through the buttons
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes this screen. Other items return whatever the superclass
        // reports.
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
