/*
 * Shows ticket numbers kept on the device in a private preferences file, one per row through
 * OfflineTicketDetailListAdapter. It also shows a placeholder text when none are stored and loads
 * a banner ad. The list is read once in onCreate and is not reloaded afterwards.
 */
package telnotor.msrtc.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import telnotor.msrtc.schedule.adapters.OfflineTicketDetailListAdapter;
import telnotor.msrtc.schedule.helpers.AdUtil;

public class OfflineTicketsActivity extends AppCompatActivity {

    private ListView ticketListView;
    private OfflineTicketDetailListAdapter ticketListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_tickets);

        List<String> offlineTicketNumber = getOfflineTicketNumbers();

        ticketListView = (ListView) findViewById(R.id.ticket_list);

        ticketListAdapter = new OfflineTicketDetailListAdapter(this, R.layout.offline_ticket_detail_row, offlineTicketNumber);
        ticketListView.setAdapter(ticketListAdapter);
        TextView emptyListText = (TextView) findViewById(R.id.empty_ticket_list_text);
        // The placeholder and the list are toggled only here, so adding or removing a stored
        // ticket while this screen is open changes neither until the activity is recreated.
        if (offlineTicketNumber.size() == 0) {
            emptyListText.setVisibility(View.VISIBLE);
        } else {
            emptyListText.setVisibility(View.GONE);
        }

        AdView adView = (AdView) findViewById(R.id.adView);
        AdUtil.showAd(adView);

    }

    /**
     * Ticket numbers are the keys of the "com.telnotor.schedule.ticket" preferences file, and the
     * stored values are ignored. The order is that of the map's key set, so it is not fixed.
     */
    private List<String> getOfflineTicketNumbers() {
        List<String> ticketNumbers = new ArrayList<>();
        SharedPreferences sharedpreferences = getSharedPreferences("com.telnotor.schedule.ticket", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedpreferences.getAll();
        // Copied into a new ArrayList so the adapter gets a list it can hold.
        ticketNumbers.addAll(allEntries.keySet());
        return ticketNumbers;
    }
}
