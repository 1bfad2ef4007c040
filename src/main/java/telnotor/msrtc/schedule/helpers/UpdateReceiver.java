/*
 * Reacts to connectivity broadcasts by updating the REST client's network state and showing or
 * hiding a snackbar. When Wi-Fi or mobile data is up or connecting, the state is set to CONNECTED
 * and any visible snackbar is dismissed. Otherwise the disconnect is logged to Flurry, the state
 * is set to DISSCONNECTED, and an indefinite "No Internet Connection." snackbar is shown on the
 * current activity. The snackbar is held in a static field, so a later broadcast can dismiss the
 * one shown earlier.
 */
package telnotor.msrtc.schedule.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import telnotor.msrtc.schedule.MyApplication;
import telnotor.msrtc.schedule.constants.UserEvents;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;
import telnotor.msrtc.schedule.restclient.NetworkState;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * Holds only the most recently shown snackbar, and each snack call replaces it.
     */
    static Snackbar snackbar;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInternetConnected(context)) {
            MSRTCRestClient.getInstance(context).setCurrentNetworkState(NetworkState.CONNECTED);
            hideSnackbar();
        } else {
            FlurryAgent.logEvent(UserEvents.INTERNET_DISCONNECTED);
            MSRTCRestClient.getInstance(context).setCurrentNetworkState(NetworkState.DISSCONNECTED);
            snack(null,"No Internet Connection.");
        }
    }

    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network that is still connecting counts as connected, so the CONNECTED state can be
        // set before traffic can flow.
        boolean isWifi = activeNetInfoWifi != null && activeNetInfoWifi.isConnectedOrConnecting();
        boolean isMobile = activeNetInfoMobile != null && activeNetInfoMobile.isConnectedOrConnecting();
        return (isWifi || isMobile );
    }

    /**
     * Actions are read from a HashMap, so their order is not fixed.
     */
    public static void snack(HashMap<String, View.OnClickListener> actions, String message) {
        // When no activity is registered, nothing is shown and the static field keeps its old
        // value.
        if (MyApplication.appActivity != null) {
            snackbar = Snackbar.make(MyApplication.appActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
            // If we want to add action to snacbar.
            if (actions != null) {
                Iterator<Map.Entry<String, View.OnClickListener>> iterator = actions.entrySet().iterator();
                snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                while (iterator.hasNext()) {
                    Map.Entry<String, View.OnClickListener> pair = iterator.next();
                    // Each pass replaces the previous action, so with several entries only the
                    // last one iterated remains.
                    snackbar.setAction(pair.getKey(), pair.getValue());
                    // This also empties the caller's map.
                    iterator.remove(); // avoids a ConcurrentModificationException
                }
            }
            snackbar.show();
        }
    }

    private static void hideSnackbar(){
        // isShown guards against dismissing a snackbar that has already gone.
        if(snackbar != null && snackbar.isShown()){
            snackbar.dismiss();
        }
    }
}
