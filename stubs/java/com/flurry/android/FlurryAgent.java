// Stand-in of the Flurry analytics service (not served by any registry): it sends nothing
// anywhere and only writes a debug log line.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String eventId) {
        Log.d(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        Log.d(TAG, errorId + ": " + message, throwable);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "user " + userId);
    }
}
