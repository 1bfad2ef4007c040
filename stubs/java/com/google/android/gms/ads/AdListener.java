// Stand-in of Google Mobile Ads (ad service, not served here): with no ad server no ad is ever
// shown, so nothing calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
