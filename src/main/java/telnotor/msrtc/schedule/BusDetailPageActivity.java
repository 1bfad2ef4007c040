/*
 * Shows one bus's details and offers three options: seat map, stops and booking. onCreate reads
 * BusDetails from the intent, fills the static fields, and starts two asynchronous requests for
 * fare and seat availability. Each success handler parses the returned HTML, replaces busDetails
 * with the parser's result and updates its views. Failures only log an analytics error, leaving
 * those fields as the layout has them. The busDetails field is shared by every handler and passed
 * on to the stops and booking screens, so it carries whatever the finished requests filled in by
 * then.
 */
package telnotor.msrtc.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import telnotor.msrtc.schedule.constants.UserEvents;
import telnotor.msrtc.schedule.helpers.AdUtil;
import telnotor.msrtc.schedule.htmlparsers.BusStopsPageParser;
import telnotor.msrtc.schedule.htmlparsers.FarePageParser;
import telnotor.msrtc.schedule.htmlparsers.SeatAvailabilityPageParser;
import telnotor.msrtc.schedule.models.BusAvailabilityDetails;
import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class BusDetailPageActivity extends AppCompatActivity {

    private BusDetails busDetails;
    private MSRTCRestClient msrtcRestClient;
    /**
     * Loaded in onCreate and reloaded after each close, so an ad may be ready for the next option
     * click.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.detail_page_ad_unit_id));
        mInterstitialAd.loadAd(AdUtil.getAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can be shown only once per load, so a new one is requested as
                // soon as the shown ad closes.
                mInterstitialAd.loadAd(AdUtil.getAdRequest());
            }
        });

        setContentView(R.layout.bus_detail_page);
        FlurryAgent.logEvent("seen_bus_detail_page");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(R.string.bus_detail_page);

        Intent intent = getIntent();
        // Requires the "busDetails" extra, which BusListFragment's list is expected to supply.
        // Every method below reads this field.
        busDetails = (BusDetails) intent.getExtras().getSerializable("busDetails");

        // The shared client is obtained with the application context rather than this activity.
        msrtcRestClient = MSRTCRestClient.getInstance(getApplicationContext());

        // Besides filling the text fields, this starts the fare and seat requests; their results
        // arrive later on the handlers.
        updateBusDetailsToUI();
        Button seatMap = (Button) this.findViewById(R.id.seat_map);
        seatMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no ad has finished loading, showInterstitial does nothing and the seat map
                // opens at once. The same holds for the other two options.
                showInterstitial();
                showSeatMap();
            }
        });
        addClickListenersToDetailPageOptions();
    }

    private void addClickListenersToDetailPageOptions() {
        Button view_stops = (Button) this.findViewById(R.id.view_stops);
        view_stops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial();
                viewStops();
            }
        });
        Button book_ticket = (Button) this.findViewById(R.id.book_ticket);
        book_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial();
                bookTicket();
            }
        });
    }

    private void bookTicket() {
        FlurryAgent.logEvent(UserEvents.CLICKED_BOOK_TICKET);
        Intent intent = new Intent(getApplicationContext(), BookTicketActivity.class);
        // Passed under the key that BookTicketActivity.onCreate reads.
        intent.putExtra("busDetails", busDetails);
        startActivity(intent);
    }

    private void viewStops() {
        FlurryAgent.logEvent("seen_bus_stops");
        // Stops are requested only when busDetails reports them unfetched. Otherwise the stops
        // screen opens directly. If the request fails, the screen is not opened and only the error
        // is logged.
        if(!busDetails.areBusStopsFetched()) {
            msrtcRestClient.getBusStops(busDetails, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    FlurryAgent.onError("bus_stops_error", "Error getting bus stops", throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The parsed stops page is applied to busDetails before the stops screen
                    // receives it in the intent.
                    BusStopsPageParser busStopsPageParser = new BusStopsPageParser(responseString);
                    busStopsPageParser.fillBusStopInfo(busDetails);
                    showStopUIDialog();
                }
            });
        }
        else {
            showStopUIDialog();
        }
    }

    private void showStopUIDialog() {
        Intent intent = new Intent(getApplicationContext(), ViewStopsActivity.class);
        intent.putExtra("busDetails", busDetails);
        startActivity(intent);
    }

    /**
     * The four fields come straight from the intent's BusDetails; fare and seat counts are filled
     * later by setBusFare and showAvailableSeats.
     */
    private void updateBusDetailsToUI() {
        TextView busType = (TextView) this.findViewById(R.id.busType);
        busType.setText(busDetails.getBusType());
        TextView bus_route = (TextView) this.findViewById(R.id.bus_route);
        bus_route.setText(busDetails.getBusRouteName());
        TextView departure_date = (TextView) this.findViewById(R.id.departure_date);
        departure_date.setText(busDetails.getDepartureDate());
        TextView departure_time = (TextView) this.findViewById(R.id.departure_time);
        departure_time.setText(busDetails.getBusDepartureTime());
        setBusFare();
        showAvailableSeats();
    }

    private void setBusFare() {
        msrtcRestClient.getFare(busDetails, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FlurryAgent.onError("bus_fare_error", "Error getting bus fare", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                FarePageParser farePageParser = new FarePageParser(responseString);
                // The returned object replaces the field, so later handlers and the intents of the
                // option buttons use the version with fares.
                busDetails = farePageParser.getBusFare(busDetails);

                // Views are looked up through the outer activity because this code runs in the
                // anonymous response handler.
                TextView adultFare = (TextView) BusDetailPageActivity.this.findViewById(R.id.fare_adult);
                adultFare.setText(busDetails.getAdultFare());
                TextView childFare = (TextView) BusDetailPageActivity.this.findViewById(R.id.fare_child);
                childFare.setText(busDetails.getChildFare());
            }
        });

    }

    private void showAvailableSeats() {
        msrtcRestClient.getSeatAvailability(busDetails, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FlurryAgent.onError("seat_availability_error", "Error getting Seat Availability", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                SeatAvailabilityPageParser seatAvailabilityPageParser = new SeatAvailabilityPageParser(responseString);
                // Reassigned like the fare result, so setSeatAvailabilityUI and later intents read
                // the filled object.
                busDetails = seatAvailabilityPageParser.fillSeatAvailabilityDetails(busDetails);

                setSeatAvailabilityUI();
            }
        });
    }

    private void showInterstitial() {
        // show is called only once loading has finished; otherwise the call is skipped silently.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Availability is stored per date, and only the entry for this bus's departure date is shown.
     * Each count reads available over total, for example 12 free of 40 general seats shows
     * "12/40". The background colors come from the availability model.
     */
    private void setSeatAvailabilityUI() {
        BusAvailabilityDetails busAvailabilityDetails =
                busDetails.getBusAvailabilityDetailsDateWise().get(busDetails.getDepartureDate());
        TextView generalAvailability = (TextView) findViewById(R.id.availability_general);
        generalAvailability.setText(busAvailabilityDetails.getAvailableSeatsGeneral() +
                "/" + busAvailabilityDetails.getTotalSeatsGeneral());
        int generalAvailabilityStatusColor = busAvailabilityDetails.getGeneralAvailabilityStatusColor();
        generalAvailability.setBackgroundColor(generalAvailabilityStatusColor);

        TextView ladiesAvailability = (TextView) findViewById(R.id.availability_ladies);
        ladiesAvailability.setText(busAvailabilityDetails.getAvailableSeatsLadies() +
                "/" + busAvailabilityDetails.getTotalSeatsLadies());
        int ladiesAvailabilityStatusColor = busAvailabilityDetails.getLadiesAvailabilityStatusColor();
        ladiesAvailability.setBackgroundColor(ladiesAvailabilityStatusColor);
    }

    private void showSeatMap() {
        FlurryAgent.logEvent("seen_seat_map");
        // Departure date and time are joined by an encoded space (%20), followed by the bus
        // number; the values are inserted as they are, without further encoding.
        String URL = "https://public.msrtcors.com/ticket_booking/availability_lookup.php?time=" +
                busDetails.getDepartureDate() + "%20" + busDetails.getBusDepartureTime() + "&bsn="
                + busDetails.getBusNumber();
        String title = "Seat Map";
        // Opens the page inside the app through WebViewViewer, titled "Seat Map".
        WebViewViewer.showWebView(URL,title, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
}
