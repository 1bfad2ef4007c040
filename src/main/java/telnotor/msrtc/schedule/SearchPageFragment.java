/*
 * Builds the bus search form with origin and destination boxes, a travel date field with a date
 * picker, and a bus type spinner. Typing in the origin or destination box sends a stop-name lookup
 * whose "|"-separated reply fills that box's suggestions. The chosen date lives in one Calendar
 * shared by setDate, the picker and getBusSearchOptions. When all three fields are filled, the
 * search button replaces the main content with BusListFragment, passes the options as arguments,
 * and adds it to the back stack.
 */
package telnotor.msrtc.schedule;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;

import telnotor.msrtc.schedule.adapters.FilteredArrayAdapter;
import telnotor.msrtc.schedule.constants.MSRTCRESTConstants;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.helpers.AdUtil;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class SearchPageFragment extends Fragment {
    private AutoCompleteTextView dateTextView;
    private AutoCompleteTextView travelStartView;
    private AutoCompleteTextView travelEndView;
    private TextView select_travel_date;
    /**
     * Holds the selected travel date. It starts at the moment the fragment is constructed, and
     * only its year, month and day are changed later.
     */
    private Calendar calendar = Calendar.getInstance();
    private MSRTCRestClient msrtcRestClient;
    private FilteredArrayAdapter travelStartAdapter;
    private FilteredArrayAdapter travelEndAdapter;
    /**
     * busServiceTypeSpinner and busServiceType are looked up from the same view id, so they are
     * one spinner. The adapter is set through one, and the selection is read through the other.
     */
    private Spinner busServiceTypeSpinner;
    private Button searchButton;
    private Spinner busServiceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default travel date is one day after today. It is set once per fragment, so a
        // rebuilt view keeps the date last chosen.
        calendar.add(Calendar.DATE, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        msrtcRestClient = MSRTCRestClient.getInstance(super.getContext());
        View view = inflater.inflate(R.layout.fragment_search_page, container, false);
        dateTextView = (AutoCompleteTextView) view.findViewById(R.id.travel_date);
        travelStartView = (AutoCompleteTextView) view.findViewById(R.id.travel_start);
        travelEndView = (AutoCompleteTextView) view.findViewById(R.id.travel_end);
        travelEndAdapter = new FilteredArrayAdapter(super.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        travelStartAdapter = new FilteredArrayAdapter(super.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        searchButton = (Button) view.findViewById(R.id.search_bus);
        busServiceTypeSpinner = (Spinner) view.findViewById(R.id.bus_service_type);
        busServiceType = (Spinner) view.findViewById(R.id.bus_service_type);
        // Same id as dateTextView, so tapping the date field opens the picker.
        select_travel_date = (TextView) view.findViewById(R.id.travel_date);
        // Runs on every view creation, so listeners and adapters are rebound to the new views each
        // time.
        setUpHomePage();
        // Keeps the soft keyboard hidden when the page first appears, even though a text box may
        // take focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdUtil.showAd(adView);

        return view;
    }

    private void setUpHomePage() {
        addClickListenerForDate();
        addAdaptersForSearchViews();
        addTextWatchersForSearchBoxes();
        setBusServiceType();
        addClickListenerToSearchButton();
    }

    private void addClickListenerToSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before validation, so any error popup is not covered by
                // it.
                Util.hideKeyboard(getContext(), getView());
                boolean areFormDetailsValid = validateSearchDetails();
                if (areFormDetailsValid) {
                    Fragment busListFragment = new BusListFragment();
                    Bundle busSearchOptions = getBusSearchOptions();
                    busListFragment.setArguments(busSearchOptions);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    HashMap<String, String> busSearchData = new HashMap<>();
                    busSearchData.put("from", travelStartView.getText().toString());
                    busSearchData.put("to", travelEndView.getText().toString());
                    FlurryAgent.logEvent("bus_searched", busSearchData);
                    // Replaces the search page in main_content. addToBackStack(null) lets Back
                    // return to the search form.
                    transaction.replace(R.id.main_content, busListFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Builds the search options passed to the bus list to fetch the list of buses
     */
    private Bundle getBusSearchOptions() {
        Bundle bundle = new Bundle();
        // getSelectedItem is read without a null check, so this needs the spinner to hold at least
        // one bus type.
        String busType = busServiceTypeSpinner.getSelectedItem().toString();
        bundle.putString("busType", busType);
        bundle.putString("from", travelStartView.getText().toString());
        bundle.putString("to", travelEndView.getText().toString());
        // Keeps only the last two digits, without zero padding; a year ending in 05 gives "5".
        bundle.putString("year", String.valueOf(calendar.get(Calendar.YEAR) % 100));
        // Calendar months count from 0, so January (0) is sent as "1". Day and month are also
        // unpadded, so the 7th gives "7".
        bundle.putString("month", String.valueOf(calendar.get(Calendar.MONTH) + 1));
        bundle.putString("day", String.valueOf(calendar.get(Calendar.DATE)));
        return bundle;
    }

    /**
     * Clears old errors, then checks origin, destination and date in that order, marking every
     * empty one at once. Each failing check overwrites focusView, so focus goes to the last empty
     * field. For example, with origin and date empty, both show an error and the date field gets
     * focus.
     */
    private boolean validateSearchDetails() {
        travelStartView.setError(null);
        travelEndView.setError(null);
        dateTextView.setError(null);
        boolean areFormDetailsValid = true;
        String travelStart = travelStartView.getText().toString();
        String travelEnd = travelEndView.getText().toString();
        String travelDate = dateTextView.getText().toString();
        View focusView = null;
        if (TextUtils.isEmpty(travelStart)) {
            travelStartView.setError(getString(R.string.error_field_required));
            focusView = travelStartView;
            areFormDetailsValid = false;
        }
        if (TextUtils.isEmpty(travelEnd)) {
            travelEndView.setError(getString(R.string.error_field_required));
            focusView = travelEndView;
            areFormDetailsValid = false;
        }
        // setDate always fills this field on setup, so it is empty only if the user has cleared
        // it.
        if (TextUtils.isEmpty(travelDate)) {
            dateTextView.setError(getString(R.string.error_field_required));
            focusView = dateTextView;
            areFormDetailsValid = false;
        }
        if (!areFormDetailsValid && focusView != null) {
            focusView.requestFocus();
        }
        return areFormDetailsValid;
    }

    private void setBusServiceType() {
        // Spinner choices come from MSRTCRESTConstants.BUS_TYPES, in that order.
        // getBusSearchOptions sends the chosen entry's toString as "busType".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, MSRTCRESTConstants.BUS_TYPES);
        busServiceType.setAdapter(adapter);
    }

    private void addTextWatchersForSearchBoxes() {
        addTextChangeListenerToSearchBox(travelStartView, travelStartAdapter, "fromstop");
        addTextChangeListenerToSearchBox(travelEndView, travelEndAdapter, "tostop");
    }

    /**
     * method is sent to the stop-name lookup and tells it which kind of stop to search. Origin
     * uses "fromstop" and destination uses "tostop".
     */
    private void addTextChangeListenerToSearchBox(final AutoCompleteTextView autoCompleteTextView, final ArrayAdapter<String> adapter, final String method) {
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that clears the field, sends a lookup. Replies may
                // arrive out of order, so only the reply for the field's current text is kept.
                final String typed = s.toString();
                msrtcRestClient.getStopNames(typed, method, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!typed.equals(autoCompleteTextView.getText().toString())) {
                            return;
                        }
                        // Each "|"-separated part becomes one suggestion. The bar is escaped
                        // because split takes a regex.
                        String[] stops = responseString.split("\\|");
                        Log.d("search_stop", responseString);
                        // The old suggestions are replaced, not merged, so the list reflects only
                        // the latest kept reply.
                        adapter.clear();
                        adapter.addAll(stops);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void addAdaptersForSearchViews() {
        travelStartView.setAdapter(travelStartAdapter);
        travelEndView.setAdapter(travelEndAdapter);
    }

    public void addClickListenerForDate() {
        // Writes the calendar's current date, by default tomorrow, into the field before any
        // click, so the form starts with a valid date.
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        select_travel_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        setDate(year, monthOfYear, dayOfMonth);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Travel Date");
                datePickerDialog.show();
            }
        });

    }

    /**
     * monthOfYear is 0-based, as DatePickerDialog gives it. Only year, month and day are set, and
     * the time of day in calendar is left as it was. The field shows month/day/two-digit year in
     * US format, for example the 9th of March in a year ending in 25 shows as "03/09/25".
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        calendar.set(year, monthOfYear, dayOfMonth);
        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dateTextView.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after Back from the bus list, so the shared activity
        // title goes back to the search page's title.
        getActivity().setTitle("Search Bus");
    }
}
