/*
 * Displays each passenger's date of birth, name and age as text in a newly inflated row. The row
 * is read-only: no listeners are attached and the passenger list is never changed here.
 */
package telnotor.msrtc.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import telnotor.msrtc.schedule.R;
import telnotor.msrtc.schedule.models.Passenger;

public class PassengerListAdapter extends ArrayAdapter<Passenger> {

    private Context context;
    private int resource;

    private LayoutInflater inflater;
    private TextView passengerName;
    private TextView passengerDOB;
    private TextView passengerAge;

    private ImageView delete;
    private ImageView gender;

    public PassengerListAdapter(Context ctx,
                                          int resourceId,
                                          List<Passenger> objects) {

        super(ctx, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row from the resource id given to the constructor, so the view
        // fields below always refer to the last row built.
        convertView = inflater.inflate(resource, null);
        final Passenger passenger = getItem(position);
        passengerDOB = (TextView) convertView.findViewById(R.id.passenger_dob);
        passengerName = (TextView) convertView.findViewById(R.id.passenger_name);
        passengerAge = (TextView) convertView.findViewById(R.id.passenger_age);
        gender = (ImageView) convertView.findViewById(R.id.passenger_gender);
        passengerDOB.setText(passenger.getPassengerDOB());
        passengerName.setText(passenger.getPassengerName());
        passengerAge.setText(passenger.getPassengerAge());

        return convertView;
    }

}
