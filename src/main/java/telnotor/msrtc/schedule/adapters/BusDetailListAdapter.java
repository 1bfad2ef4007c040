/*
 * Builds one row per bus showing type, route, departure date and time, and lets the user fetch
 * that bus's seat availability and adult fare on demand. Each fetch goes through the shared
 * MSRTCRestClient. On success, the HTML response is parsed into the BusDetails item, and the same
 * row view is switched from its button layout to its result layout. The two UI setters run both
 * when a row is first built and after a fetch, so a bus whose data is already filled in shows its
 * results straight away instead of the buttons.
 */
package telnotor.msrtc.schedule.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import telnotor.msrtc.schedule.BusDetailPageActivity;
import telnotor.msrtc.schedule.R;
import telnotor.msrtc.schedule.htmlparsers.FarePageParser;
import telnotor.msrtc.schedule.htmlparsers.SeatAvailabilityPageParser;
import telnotor.msrtc.schedule.models.BusAvailabilityDetails;
import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class BusDetailListAdapter extends ArrayAdapter<BusDetails> {

    private Context context;
    private int resource;

    private LayoutInflater inflater;
    /**
     * Shared client from MSRTCRestClient.getInstance, used for both the fare request and the seat
     * request.
     */
    private MSRTCRestClient msrtcRestClient;

    public BusDetailListAdapter(Context ctx,
                              int resourceId,
                              List<BusDetails> objects) {

        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        msrtcRestClient = MSRTCRestClient.getInstance(ctx);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The new row is held in a final local because the click handlers and the later network
        // callbacks write into this exact view.
        final View finalConvertView = inflater.inflate(resource, null);
        final BusDetails busDetails = getItem(position);

        TextView busType = (TextView) finalConvertView.findViewById(R.id.busType);
        busType.setText(busDetails.getBusType());

        TextView bus_route = (TextView) finalConvertView.findViewById(R.id.bus_route);
        bus_route.setText(busDetails.getBusRouteName());

        TextView departure_date = (TextView) finalConvertView.findViewById(R.id.departure_date);
        departure_date.setText(busDetails.getDepartureDate());

        TextView departure_time = (TextView) finalConvertView.findViewById(R.id.departure_time);
        departure_time.setText(busDetails.getBusDepartureTime());

        // Listeners are attached whether or not results already exist. The UI setters only change
        // which layout is visible, so the buttons stay wired even while their layout is hidden.
        setAvailabilityButtonListener(finalConvertView, position);
        setSeatAvailabilityUI(finalConvertView, busDetails);
        setFareButtonListener(finalConvertView, position);
        setFareUI(finalConvertView, busDetails);
        addListenerToBusDetailIcon(finalConvertView, busDetails);
        return finalConvertView;
    }

    private void addListenerToBusDetailIcon(View convertView, final BusDetails busDetails) {

        ImageView busDetailIcon = (ImageView) convertView.findViewById(R.id.bus_Detail_icon);
        busDetailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), BusDetailPageActivity.class);
                // The whole BusDetails goes into the intent, which putExtra accepts only because
                // BusDetails is Serializable or Parcelable.
                intent.putExtra("busDetails", busDetails);
                context.startActivity(intent);

            }
        });
    }

    private void setAvailabilityButtonListener(final View view, final int position) {

        final Button getAvailabilityButton = (Button) view.findViewById(R.id.availability_button);
        getAvailabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The analytics event is logged before the request is sent, so it counts every
                // tap, including taps whose request later fails.
                FlurryAgent.logEvent("seen_available_seats");
                showAvailableSeats(view, position);
            }
        });
    }

    private void setFareButtonListener(final View view, final int position) {

        final Button getFareButton = (Button) view.findViewById(R.id.fare_button);
        getFareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent("seen_bus_fare");
                showFare(view, position);
            }
        });
    }

    private void showFare(final View view, final int position) {

        final BusDetails busDetails = getItem(position);
        msrtcRestClient.getFare(busDetails, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the error is only reported and the row's layouts are left as they
                // were, so the fare button stays visible and can be tapped again.
                FlurryAgent.onError("bus_fare_error", "Error getting bus fare", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The item is looked up by position again inside the callback. The parser fills
                // the fare into it and returns the BusDetails that setFareUI then shows on the
                // captured row view.
                BusDetails busDetails = getItem(position);
                FarePageParser farePageParser = new FarePageParser(responseString);
                busDetails = farePageParser.getBusFare(busDetails);
                setFareUI(view, busDetails);
            }
        });
    }

    private void showAvailableSeats(final View view, final int position) {

        final BusDetails busDetails = getItem(position);
        msrtcRestClient.getSeatAvailability(busDetails, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("BusDetailListAdapter", " Issues while getting seat availability");
                // As with the fare, nothing in the row changes on failure, so the availability
                // button stays visible for another try.
                FlurryAgent.onError("seat_availability_error", "Error getting Seat Availability", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // The response is parsed into the item at this position, and only this row's
                // availability section is redrawn.
                BusDetails busDetails = getItem(position);
                SeatAvailabilityPageParser seatAvailabilityPageParser = new SeatAvailabilityPageParser(responseString);
                busDetails = seatAvailabilityPageParser.fillSeatAvailabilityDetails(busDetails);
                setSeatAvailabilityUI(view, busDetails);
            }
        });
    }

    private void setSeatAvailabilityUI(View view, BusDetails busDetails) {

        LinearLayout getAvailabilityLayout = (LinearLayout)view.findViewById(R.id.get_bus_availability_button_layout);
        LinearLayout ladies_layout = (LinearLayout)view.findViewById(R.id.bus_availability_ladies_layout);
        LinearLayout general_layout = (LinearLayout)view.findViewById(R.id.bus_availability_general_layout);

        // A null date-wise map means availability has not been fetched for this bus, so only the
        // fetch button shows. Once the map is filled, the button hides and the general and ladies
        // counts show instead.
        if(busDetails.getBusAvailabilityDetailsDateWise() == null) {
            getAvailabilityLayout.setVisibility(View.VISIBLE);
            general_layout.setVisibility(View.GONE);
            ladies_layout.setVisibility(View.GONE);

        } else {
            ladies_layout.setVisibility(View.VISIBLE);
            general_layout.setVisibility(View.VISIBLE);
            getAvailabilityLayout.setVisibility(View.GONE);
            // The map is keyed by departure date, and the entry for this bus's own departure date
            // is the one displayed.
            BusAvailabilityDetails busAvailabilityDetails = busDetails.getBusAvailabilityDetailsDateWise().get(busDetails.getDepartureDate());

            TextView generalAvailability = (TextView) view.findViewById(R.id.availability_general);
            // Shown as available/total: 12 available out of 40 gives "12/40". The background
            // colour comes from the availability details.
            generalAvailability.setText(busAvailabilityDetails.getAvailableSeatsGeneral() +"/"+ busAvailabilityDetails.getTotalSeatsGeneral());
            int generalAvailabilityStatusColor = busAvailabilityDetails.getGeneralAvailabilityStatusColor();
            generalAvailability.setBackgroundColor(generalAvailabilityStatusColor);

            TextView ladiesAvailability = (TextView) view.findViewById(R.id.availability_ladies);
            ladiesAvailability.setText(busAvailabilityDetails.getAvailableSeatsLadies() +"/"+ busAvailabilityDetails.getTotalSeatsLadies());
            int ladiesAvailabilityStatusColor = busAvailabilityDetails.getLadiesAvailabilityStatusColor();
            ladiesAvailability.setBackgroundColor(ladiesAvailabilityStatusColor);
        }
    }

    private void setFareUI(View view, BusDetails busDetails) {

        LinearLayout getFareLayout = (LinearLayout)view.findViewById(R.id.get_bus_fare_button_layout);
        LinearLayout fareLayout = (LinearLayout)view.findViewById(R.id.bus_fare_layout);

        // "0" marks a fare that has not been fetched. An adultFare of "0" keeps the fare button
        // layout showing, while "152" hides it and puts 152 into the fare text.
        if(busDetails.getAdultFare().equals("0")) {
            getFareLayout.setVisibility(View.VISIBLE);
            fareLayout.setVisibility(View.GONE);

        } else {
            fareLayout.setVisibility(View.VISIBLE);
            getFareLayout.setVisibility(View.GONE);
            String adultFare = busDetails.getAdultFare();
            TextView busFareTextView = (TextView) view.findViewById(R.id.bus_fare_text);
            busFareTextView.setText(adultFare);
        }
    }

}
