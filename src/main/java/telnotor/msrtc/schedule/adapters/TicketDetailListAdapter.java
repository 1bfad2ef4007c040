/*
 * Lists booked tickets with from, to, departure date and time, and opens a ticket's page in a web
 * view when its row is tapped. Opening a ticket also starts a background fetch of that ticket's
 * HTML, which is saved in private shared preferences keyed by ticket number.
 * OfflineTicketDetailListAdapter reads that store to show tickets without a connection. The
 * TicketPreferanceManager methods at the end wrap that store.
 */
package telnotor.msrtc.schedule.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import telnotor.msrtc.schedule.R;
import telnotor.msrtc.schedule.WebViewViewer;
import telnotor.msrtc.schedule.helpers.TicketPreferanceManager;
import telnotor.msrtc.schedule.models.TicketDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class TicketDetailListAdapter extends ArrayAdapter<TicketDetails>
                                     implements TicketPreferanceManager {

    private TextView toTextView;
    /**
     * Holds the view_ticket layout of the most recently built row. setClickListenerForViewTicket
     * reads this field, so getView must assign it before that call.
     */
    private LinearLayout viewTicket;
    private Context context;
    private int resource;

    private LayoutInflater inflater;
    private TextView fromTextView;
    private TextView departureDateTextView;
    private TextView departureTimeTextView;
    private MSRTCRestClient msrtcRestClient;

    public TicketDetailListAdapter(Context ctx,
                          int resourceId,
                          List<TicketDetails> objects) {

        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        msrtcRestClient = MSRTCRestClient.getInstance(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = inflater.inflate(resource, null);
        final TicketDetails ticketDetails = getItem(position);
        fromTextView = (TextView) view.findViewById(R.id.ticket_from);
        fromTextView.setText(ticketDetails.getFrom());
        toTextView = (TextView) view.findViewById(R.id.ticket_to);
        viewTicket = (LinearLayout) view.findViewById(R.id.view_ticket);
        toTextView.setText(ticketDetails.getTill());
        departureDateTextView = (TextView) view.findViewById(R.id.ticket_departure_date);
        departureDateTextView.setText(ticketDetails.getDepartureDate());
        departureTimeTextView = (TextView) view.findViewById(R.id.ticket_departure_time);
        departureTimeTextView.setText(ticketDetails.getDepartureTime());
        // This call must stay after viewTicket is assigned above, because the listener is attached
        // to the field, not to a parameter.
        setClickListenerForViewTicket(ticketDetails);

        return view;
    }

    private void setClickListenerForViewTicket(final TicketDetails ticketDetails) {

        viewTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FlurryAgent.logEvent("opened_ticket_in_app");
                showTicket(ticketDetails.getTicketNumber());
            }
        });
    }

    /**
     * Fetches the ticket HTML by number and, on success, hands it to the two-argument saveTicket.
     * On failure the error is reported and nothing new is stored for that ticket.
     */
    private void saveTicket(final String ticketNumber) {

        msrtcRestClient.getTicketHTML(ticketNumber, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FlurryAgent.onError("ticket_retrieval_error", "Error getting ticket", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                saveTicket(ticketNumber, responseString);
            }
        });
    }

    private void showTicket(String ticketNumber) {

        String title = "Your Ticket";
        String URL = "https://public.msrtcors.com/ticket_booking/final_tkt.php?cd1="+ticketNumber+"&cd2=1";
        WebViewViewer.showWebView(URL, title,getContext());
        // The HTML is fetched and saved every time a ticket is opened, so the stored copy is
        // replaced with the latest response for that number.
        saveTicket(ticketNumber);
    }

    @Override
    public SharedPreferences getPreferences() {
        // This is the same preferences file name that OfflineTicketDetailListAdapter reads from.
        return context.getSharedPreferences("com.telnotor.schedule.ticket",Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor editPreferences() {
        // Each call returns a new editor, so a write must be made and committed on the returned
        // editor in one chain, as saveTicket does.
        return getPreferences().edit();
    }

    @Override
    public void saveTicket(String ticketNumber, String ticketHTML) {
        // commit() writes synchronously on the calling thread, replacing any HTML already stored
        // under the same ticket number.
        editPreferences().putString(ticketNumber,ticketHTML).commit();
    }

    @Override
    public String getTicket(String ticketNumber) {
        // Returns null when no HTML is stored for the number.
        return getPreferences().getString(ticketNumber,null);
    }

}
