/*
 * Collects helpers for bus-type encoding, the stored login session and hiding the soft keyboard.
 * The session helpers read and write the "com.telnotor.schedule" preferences file, the same value
 * as AppDBConstants.APP_PREFERENCE_KEY. Saving stores the user name, and clearing removes both the
 * user name and the uuid before a new REST client instance is generated.
 */
package telnotor.msrtc.schedule.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class Util {
    /**
     * Maps a bus-type label to its two-letter code, so "AC-SHIVNERI" becomes "AS". Labels with no
     * case, such as "ALL", come back unchanged, and a null label throws NullPointerException from
     * the switch.
     */
    public String getEncodedBusType(String busType) {
        switch (busType) {
            case "AC-SHIVNERI":
                busType = "AS";
                break;
            case "SEMI-LUXURY":
                busType = "SL";
                break;
            case "NIGHT-EXPRESS":
                busType = "ON";
                break;
            case "ORDINARY EXPRESS":
                busType = "OD";
                break;
            case "DAY-ORDINARY":
                busType = "DO";
                break;
            case "AC-SHEETAL":
                busType = "SH";
                break;
            case "AC-ASHWAMEDH":
                busType = "AA";
                break;
            case "SEMI SLEEPER VOLVO AC":
                busType = "SV";
                break;
            default:
                break;
        }
        return busType;
    }

    public static String getLoggedInUserName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.telnotor.schedule", Context.MODE_PRIVATE);
        // Returns null when no user name has been saved or the session has been cleared.
        return sharedPref.getString("loggedInUserName", null);
    }

    public static void saveUUID(SharedPreferences sharedPref, String uuid) {
        // Uses commit, so the write finishes before the method returns.
        sharedPref.edit().putString("uuid", uuid).commit();
    }

    public static void clearLogoutSession(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.telnotor.schedule", Context.MODE_PRIVATE);
        // Putting null removes the key, so getLoggedInUserName returns null afterwards.
        sharedPref.edit().putString("uuid", null).commit();
        sharedPref.edit().putString("loggedInUserName", null).commit();
        // This runs only after both keys are cleared.
        MSRTCRestClient.generateNewClientInstance(context);
    }

    public static void saveLoginSession(Context context, String loggedInUserName) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.telnotor.schedule", Context.MODE_PRIVATE);
        sharedPref.edit().putString("loggedInUserName", loggedInUserName).commit();
    }

    public static void hideKeyboard(Context context, View currentView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
    }
}
