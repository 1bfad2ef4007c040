/*
 * Shows each passenger as a row with name, age, quota and gender text plus edit and delete icons.
 * Delete removes the passenger from the adapter's list. Edit opens a dialog filled in from the
 * passenger; Save checks the dialog fields, writes them back into the same Passenger object and
 * redraws the list. Gender and quota are stored as strings but shown in the dialog as two
 * switches, so the helper that fills the dialog and the helper that saves it must use the same
 * string-to-switch mapping.
 */
package telnotor.msrtc.schedule.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import telnotor.msrtc.schedule.R;
import telnotor.msrtc.schedule.helpers.UIUtil;
import telnotor.msrtc.schedule.models.Passenger;

public class AddPassengerListAdapter extends ArrayAdapter<Passenger> {

    private Context context;
    private int resource;

    private LayoutInflater inflater;
    /**
     * These row view fields are reassigned on every getView call, so between calls they point only
     * at the most recently built row. The click handlers use captured locals, not these fields.
     */
    private TextView passengerName;
    private TextView passengerAge;
    private TextView passengerQuota;
    private ImageView edit;
    private ImageView delete;
    private TextView passengerGender;

    public AddPassengerListAdapter(Context ctx,
                                   int resourceId,
                                   List<Passenger> objects) {

        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and the passed convertView is not used, so each row
        // gets its own listeners bound to its own passenger.
        convertView = inflater.inflate(resource, null);
        final Passenger passenger = getItem(position);
        passengerName = (TextView) convertView.findViewById(R.id.passengerNameText);
        passengerAge = (TextView) convertView.findViewById(R.id.passengerAgeText);
        passengerQuota = (TextView) convertView.findViewById(R.id.passengerQuotaText);
        passengerGender = (TextView) convertView.findViewById(R.id.passengerGenderText);
        edit = (ImageView) convertView.findViewById(R.id.editPassenger);
        delete = (ImageView) convertView.findViewById(R.id.deletePassenger);
        passengerName.setText(passenger.getPassengerName());
        passengerAge.setText(passenger.getPassengerAge());
        passengerQuota.setText(passenger.getQuota());
        passengerGender.setText(passenger.getPassengerGender());
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ArrayAdapter.remove takes the passenger out of the backing list and notifies the
                // list by default, so the row disappears without another call.
                remove(passenger);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPassengerEditDialog(passenger);
            }
        });

        return convertView;
    }

    private void showPassengerEditDialog(final Passenger passenger) {

        Context context = getContext();
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.add_passenger_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        alertDialogBuilder.setView(view);
        TextView passengerDialogTitle = (TextView) view.findViewById(R.id.passengerDialogTitle);
        passengerDialogTitle.setText("Edit Passenger Details");
        updateDialogInformation(view, passenger);
        // The dialog is not cancelable, so back presses and outside taps do nothing. It closes
        // only through Cancel or through a Save whose fields pass validation.
        alertDialogBuilder.setCancelable(false).setPositiveButton("Save",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Replaced after show() so the dialog stays open on invalid input
                    }
                }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // show() must come before getButton, because AlertDialog creates its buttons only when it
        // is shown and getButton returns null before then.
        alertDialog.show();
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When validateDialogDetails returns false, the dialog stays open and the
                // passenger is left untouched.
                if(UIUtil.validateDialogDetails(view)) {
                    updatePassengerInformation(view, passenger);
                    alertDialog.dismiss();
                }
            }
        });
    }

    private void updateDialogInformation(View view, Passenger passenger) {

        EditText name = (EditText) view.findViewById(R.id.passengerName);
        EditText age = (EditText) view.findViewById(R.id.passengerAge);
        Switch gender = (Switch) view.findViewById(R.id.passengerGender);
        Switch quota = (Switch) view.findViewById(R.id.passengerQuota);
        name.setText(passenger.getPassengerName());
        age.setText(passenger.getPassengerAge());
        // The gender switch is on only for the exact string "Female", so any other value,
        // including "Male", leaves it off. The quota switch is on only for "Lady".
        gender.setChecked(passenger.getPassengerGender().equals("Female") ? true : false);
        quota.setChecked(passenger.getQuota().equals("Lady") ? true : false);
    }

    private void updatePassengerInformation(View view, Passenger passenger) {

        EditText name = (EditText) view.findViewById(R.id.passengerName);
        EditText age = (EditText) view.findViewById(R.id.passengerAge);
        Switch gender = (Switch) view.findViewById(R.id.passengerGender);
        Switch quota = (Switch) view.findViewById(R.id.passengerQuota);
        passenger.setPassengerAge(age.getText().toString());
        passenger.setPassengerName(name.getText().toString());
        // This mirrors updateDialogInformation: a switch that is on gives "Female" or "Lady", and
        // one that is off gives "Male" or "General". So any gender other than "Female" is stored
        // as "Male" once saved.
        passenger.setPassengerGender(gender.isChecked() ? "Female" : "Male");
        passenger.setQuota(quota.isChecked() ? "Lady" : "General");
        // The Passenger is changed in place, so the adapter gets no other signal that its data
        // changed. This call redraws the rows with the new values.
        notifyDataSetChanged();
    }
}
