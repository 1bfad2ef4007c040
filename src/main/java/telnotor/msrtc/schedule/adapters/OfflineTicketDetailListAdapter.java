/*
 * Lists saved ticket numbers and, on tap, shows that ticket's stored HTML in a full-screen dialog
 * without any network request. It reads the same private preferences file that
 * TicketDetailListAdapter fills, where each key is a ticket number and each value is that ticket
 * page's HTML.
 */
package telnotor.msrtc.schedule.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import telnotor.msrtc.schedule.R;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class OfflineTicketDetailListAdapter extends ArrayAdapter<String> {

    private LinearLayout showTicket;
    private Context context;
    private int resource;

    private LayoutInflater inflater;
    private TextView ticketNumber;
    private MSRTCRestClient msrtcRestClient;

    public OfflineTicketDetailListAdapter(Context ctx,
                                          int resourceId,
                                          List<String> objects) {

        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
        msrtcRestClient = MSRTCRestClient.getInstance(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(resource, null);
        ticketNumber = (TextView) view.findViewById(R.id.ticketNumber);
        showTicket = (LinearLayout) view.findViewById(R.id.showTicket);
        // The ticket number is captured as final so the click handler opens the ticket for this
        // row, not for whichever row was built last.
        final String ticketNumberValue = getItem(position);
        ticketNumber.setText(ticketNumberValue);

        showTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("opened_ticket_in_offline");
                showTicket(ticketNumberValue);

            }
        });

        return view;
    }

    private void showTicket(String ticketNumber) {

        // The full-screen theme gives the web view the whole screen; the only way out is the Close
        // button.
        AlertDialog.Builder dialogBox = new AlertDialog.Builder(getContext(),
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogBox.setTitle("Your Ticket");
        WebView webView = new WebView(getContext());
        final SharedPreferences ticket = context.getSharedPreferences("com.telnotor.schedule.ticket",
                Context.MODE_PRIVATE);
        // This is null when no HTML was ever saved under this ticket number.
        final String ticketHTML = ticket.getString(ticketNumber,null);
        // Empty base and history URLs with text/html in UTF-8, so the stored string is rendered
        // directly rather than loaded from a server.
        webView.loadDataWithBaseURL("", ticketHTML, "text/html", "UTF-8", "");
        dialogBox.setView(webView);
        dialogBox.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBox.show();
    }
}
