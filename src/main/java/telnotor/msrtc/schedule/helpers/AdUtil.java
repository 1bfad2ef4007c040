package telnotor.msrtc.schedule.helpers;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdUtil {
    /**
     * @param adView
     *  AdView that requires the Ad to be shown
     */
    public static void showAd(AdView adView) {
        // Builds a fresh default request on every call and loads it straight into adView.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * @return
     * AdRequest to load AdView
     */
    public static AdRequest getAdRequest(){
        // Returns an unloaded request; the caller must pass it to loadAd.
        return new AdRequest.Builder().build();

    }
}
