/*
 * Checks the add-passenger dialog's name and age fields and writes the first problem into its
 * error text view.
 */
package telnotor.msrtc.schedule.helpers;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import telnotor.msrtc.schedule.R;

public class UIUtil {

    /**
     * The dialog must contain the passengerName, passengerAge and error_text views. Checks run in
     * order: name, then age, then age range, and only the first failure is reported.
     */
    public static boolean validateDialogDetails(View addPassengerDialog) {
        EditText passengerName = (EditText) addPassengerDialog.findViewById(R.id.passengerName);
        EditText passengerAge = (EditText) addPassengerDialog.findViewById(R.id.passengerAge);
        boolean isValidPassenger = true;
        TextView errorText = (TextView) addPassengerDialog.findViewById(R.id.error_text);
        if (TextUtils.isEmpty(passengerName.getText().toString())) {
            errorText.setText(R.string.empty_passenger_name);
            isValidPassenger = false;
        } else if (TextUtils.isEmpty(passengerAge.getText().toString())) {
            errorText.setText(R.string.empty_passenger_age);
            isValidPassenger = false;
        } else {
            // parseInt throws NumberFormatException if the age text is not an integer.
            Integer passengerAgeVal = Integer.parseInt(passengerAge.getText().toString());
            // The range is inclusive, so 5 and 110 pass while 4 and 111 fail.
            if (passengerAgeVal < 5 || passengerAgeVal > 110) {
                errorText.setText(R.string.passenger_age_limit);
                isValidPassenger = false;
            }
        }
        return isValidPassenger;
    }

}
