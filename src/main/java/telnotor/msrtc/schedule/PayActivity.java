/*
 * Payment screen that sets up a white-titled toolbar with an Up arrow and takes a
 * TicketBookingDetails object from the launching intent. It also keeps the REST client singleton.
 * onOptionsItemSelected closes the screen when Up is pressed.
 */
package telnotor.msrtc.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import telnotor.msrtc.schedule.models.TicketBookingDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class PayActivity extends AppCompatActivity {

    private TicketBookingDetails ticketBookingDetails;
    private MSRTCRestClient msrtcRestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        FlurryAgent.logEvent("pay_activity");
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(R.string.pay_page);
        Intent intent = getIntent();
        // The launching intent must carry extras with a Serializable under "ticketBookingDetails".
        // getExtras returns null when there are no extras, so the call would then throw.
        ticketBookingDetails = (TicketBookingDetails) intent.getExtras().getSerializable("ticketBookingDetails");
        msrtcRestClient = MSRTCRestClient.getInstance(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The toolbar's Up arrow arrives as android.R.id.home. finish() returns to whichever
            // activity is below, rather than to a declared parent.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }
}
