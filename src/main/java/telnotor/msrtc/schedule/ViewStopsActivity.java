/*
 * Lists each stop of one bus in a table, with the stop name, whether boarding and alighting are
 * allowed, and the arrival time. The BusDetails arrives as the serializable "busDetails" extra.
 * onCreate sets up the toolbar with an up arrow and then fills the table, and the up arrow simply
 * finishes the activity.
 */
package telnotor.msrtc.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import telnotor.msrtc.schedule.models.BusDetails;

public class ViewStopsActivity extends AppCompatActivity {

    private BusDetails busDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stops_layout);

        Intent intent = getIntent();
        // The starting intent must carry extras with this key, or getExtras() or the later
        // busDetails calls fail.
        busDetails = (BusDetails) intent.getExtras().getSerializable("busDetails");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        setTitle(R.string.view_stops);

        updateBusStopsInUI();

    }

    private void updateBusStopsInUI() {
        List<String> stops = busDetails.getStops();
        // Each stop name in the list needs an entry in both boolean maps. get returns a Boolean
        // that is unboxed in the ternaries below, so a missing key throws NullPointerException.
        Map<String, Boolean> stopBoardingAllowed = busDetails.getStopBoardingAllowed();
        Map<String, Boolean> stopAlightingAllowed = busDetails.getStopAlightingAllowed();
        Map<String, String> stopArrivalTime = busDetails.getStopArrivalTime();
        LayoutInflater inflater = LayoutInflater.from(this);
        TableLayout tableLayout = (TableLayout) findViewById(R.id.stops_content);
        for (String stopName : stops) {
            // Each row is inflated without a parent and appended to the table, so rows appear in
            // the order of the stops list.
            View tr = inflater.inflate(R.layout.stop_row, null, false);

            TextView stopNameView = (TextView) tr.findViewById(R.id.stopName);
            stopNameView.setText(stopName);

            TextView boardingAllowed = (TextView) tr.findViewById(R.id.boardingAllowed);
            // true shows "Yes" and false leaves the cell blank; the alighting column follows the
            // same rule.
            boardingAllowed.setText(stopBoardingAllowed.get(stopName) ? "Yes" : "");

            TextView alightingAllowed = (TextView) tr.findViewById(R.id.alightingAllowed);
            alightingAllowed.setText(stopAlightingAllowed.get(stopName) ? "Yes" : "");

            TextView arrivalTime = (TextView) tr.findViewById(R.id.arrivalTime);
            arrivalTime.setText(stopArrivalTime.get(stopName));

            tableLayout.addView(tr);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                val = true;
                // Up finishes this activity instead of navigating to a declared parent, returning
                // to whatever screen started it.
                finish();
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

}
