/*
 * Checks that the app follows connectivity broadcasts while it runs. With only a disconnected
 * mobile network, a request through the shared REST client fails with status 1001 and the login
 * screen shows the no-connection snackbar; once the network returns, that snackbar is gone or
 * hidden. The helper rewrites the shadowed connectivity state before it broadcasts, so the
 * receiver reads the new state.
 */
package telnotor.msrtc.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

/** The manifest's receiver follows the network and the client fails at once offline. */
public class ConnectivityTest extends SiteTest {

    /**
     * Written by the failure callback; it stays 0 if that callback never runs.
     */
    private int failedStatus;

    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The state, availability and connected flags all follow the argument, and Wi-Fi is
        // cleared next so that mobile is the only network the app sees.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A sent broadcast is delivered only when the main looper runs, so this idle lets the
        // receiver act before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void lostNetworkFailsRequestsAtOnceAndShowsBarUntilItReturns() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        network(false);
        MSRTCRestClient.getInstance(app).getLoginIndexPage(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failedStatus = statusCode;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }
        });
        // Nothing idles the looper between the request and this check, so the 1001 status must
        // come from the client failing within the call, not from a reply.
        assertEquals(1001, failedStatus);
        assertEquals("No Internet Connection.", text(login, R.id.snackbar_text));

        network(true);
        View bar = login.findViewById(R.id.snackbar_text);
        // Passes if the snackbar view was removed, or if it is still there but no longer shown.
        assertTrue(bar == null || !bar.isShown());
    }
}
