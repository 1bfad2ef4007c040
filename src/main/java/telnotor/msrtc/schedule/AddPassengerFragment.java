/*
 * Collects up to six passengers on the first page of a two-page booking pager, then hands them to
 * the pager when moving to the seat page. The add button opens a dialog. Its positive button is
 * rewired after the dialog is shown, so a failed validation leaves the dialog open. A valid entry
 * is read from the dialog's widgets into a Passenger and appended to passengerList. The list
 * adapter is built over that same list object, so after each append notifyDataSetChanged is enough
 * to show the new row.
 */
package telnotor.msrtc.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import telnotor.msrtc.schedule.adapters.AddPassengerListAdapter;
import telnotor.msrtc.schedule.helpers.BookTicketViewPager;
import telnotor.msrtc.schedule.helpers.UIUtil;
import telnotor.msrtc.schedule.models.Passenger;

public class AddPassengerFragment extends Fragment {
    /**
     * Cap checked by the add button with a strict less-than: sizes 0 to 5 open the dialog, while
     * at 6 a snackbar is shown instead and nothing is added.
     */
    private final Integer MAX_PASSENGER__LIST_SIZE = 6;
    /**
     * Created once in the constructor and never replaced, so passengers survive a re-created view:
     * onCreateView wraps this same list in a new adapter.
     */
    private List<Passenger> passengerList;
    private ListView passengerListView;
    private AddPassengerListAdapter addPassengerListAdapter;
    private ViewPager viewPager;

    /**
     * Called by BookTicketActivity before the page is added to the pager; onCreateView later
     * overwrites the field with its container.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public AddPassengerFragment() {
        passengerList = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View convertView = inflater.inflate(R.layout.add_passenger_fragment, container, false);
        // The container is the pager that this page is added to, also when the framework
        // re-creates this fragment without setViewPager.
        viewPager = (ViewPager) container;
        Button addButton = (Button) convertView.findViewById(R.id.add_passenger_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passengerList.size() < MAX_PASSENGER__LIST_SIZE) {
                    showAddPassengerDialog();
                } else {
                    // The snackbar is anchored on a coordinator layout inside this page's own
                    // view, not on the activity.
                    Snackbar.make(convertView.findViewById(R.id.snackbarCoordinatorLayout),
                            R.string.max_passenger_limit, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        Button nextButton = (Button) convertView.findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one passenger is required. Page 1 is the seat page because it is added
                // second in BookTicketActivity. The pager must be a BookTicketViewPager.
                if (passengerList.size() != 0) {
                    viewPager.setCurrentItem(1);
                    ((BookTicketViewPager) viewPager).setPassengerList(passengerList);
                } else {
                    Snackbar.make(convertView.findViewById(R.id.snackbarCoordinatorLayout),
                            R.string.min_passenger_limit, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        passengerListView = (ListView) convertView.findViewById(R.id.travel_passenger_list);
        // The adapter gets the passengerList object itself, which addPassengerToList relies on
        // when it only appends and notifies.
        addPassengerListAdapter = new AddPassengerListAdapter(getContext(),
                R.layout.add_passenger_list_row, passengerList);
        passengerListView.setAdapter(addPassengerListAdapter);

        return convertView;
    }

    /**
     * Builds a non-cancelable dialog from add_passenger_dialog. The inflated view is final so that
     * the Add handler and addPassengerToList read the same input widgets.
     */
    public void showAddPassengerDialog() {
        Context context = getContext();

        // No parent is given because the dialog supplies its own frame for the view.
        final View addPassengerDialog = LayoutInflater.from(getContext()).inflate(R.layout.add_passenger_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);

        alertDialogBuilder.setView(addPassengerDialog);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // replaced below so the dialog stays open until validation passes
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog must be shown before getButton, which returns null until the dialog's buttons
        // have been created.
        alertDialog.show();

        Button addPassengerButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // This listener replaces the dialog's own button handling, which would dismiss on any
        // click. Dismissal now happens only after validation passes.
        addPassengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When UIUtil.validateDialogDetails returns false nothing happens here, and the
                // entered values stay in the dialog for correction.
                if (UIUtil.validateDialogDetails(addPassengerDialog)) {
                    addPassengerToList(addPassengerDialog);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the four dialog widgets into a new Passenger. Age is stored as the typed text without
     * parsing.
     */
    private void addPassengerToList(View addPassengerDialog) {
        EditText passengerName = (EditText) addPassengerDialog.findViewById(R.id.passengerName);
        EditText passengerAge = (EditText) addPassengerDialog.findViewById(R.id.passengerAge);
        Switch passengerGender = (Switch) addPassengerDialog.findViewById(R.id.passengerGender);
        Switch passengerQuota = (Switch) addPassengerDialog.findViewById(R.id.passengerQuota);

        Passenger p = new Passenger();
        p.setPassengerAge(passengerAge.getText().toString());
        p.setPassengerName(passengerName.getText().toString());
        // A checked gender switch maps to Female and a checked quota switch to Lady. For example,
        // with both switches off the passenger is Male, General.
        p.setPassengerGender(passengerGender.isChecked() ? "Female" : "Male");
        p.setQuota(passengerQuota.isChecked() ? "Lady" : "General");
        passengerList.add(p);
        // Without this call the list view would not show the appended passenger until its next
        // layout.
        addPassengerListAdapter.notifyDataSetChanged();
    }
}
