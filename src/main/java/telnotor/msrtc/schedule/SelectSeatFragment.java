/*
 * Lets the user choose seats and boarding and alighting stops for one bus on a booking pager page,
 * then hands the booking to the payment screen. On creation it fetches the bus's booking page,
 * parses two station-name-to-code maps into the spinners, and writes the chosen codes into the
 * pager's shared TicketBookingDetails. Seats are chosen in a full-screen WebView dialog. Its Done
 * button injects script that sends the page markup back through a JavaScript bridge, and the
 * bridge's callback parses the selected seats on the UI thread. Paying is allowed only when the
 * stored seat count equals the passenger count.
 */
package telnotor.msrtc.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import telnotor.msrtc.schedule.helpers.BookTicketViewPager;
import telnotor.msrtc.schedule.htmlparsers.BookTicketLandingPageParser;
import telnotor.msrtc.schedule.htmlparsers.SelectSeatPageParser;
import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.models.Passenger;
import telnotor.msrtc.schedule.models.TicketBookingDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

/**
 * Every BusDetails and TicketBookingDetails used here is read from the pager, so the pager must be
 * a BookTicketViewPager or each cast throws ClassCastException.
 */
public class SelectSeatFragment extends Fragment {

    private MSRTCRestClient msrtcRestClient;
    private ViewPager viewPager;
    //Station name to station code
    private Map<String, String> boardingStationToKeyMap;
    /**
     * Alighting stations, name to code, the same shape as the boarding map; a spinner position
     * picks the code at that position in the map's values.
     */
    private Map<String, String> alightingStationToKeyMap;

    /**
     * The framework needs this public no-argument constructor to re-create the fragment.
     */
    public SelectSeatFragment() {
    }

    /**
     * onCreateView sets the pager again from its container, which is this same pager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.select_seat_fragment, container, false);
        // Read straight away below, also when the framework re-creates this fragment without
        // setViewPager.
        viewPager = (ViewPager) container;
        msrtcRestClient = MSRTCRestClient.getInstance(this.getContext());
        // The request is asynchronous, and its reply is delivered later on the main thread. So the
        // spinner listeners added below are already in place when the reply fills the spinners.
        getBoardingAndAlightingStops(convertView);
        addSelectSeatClickListener(convertView);
        addChangeListenerToStopSelectionSpinner(convertView);
        addPrevButtonClickListner(convertView);
        addPayButtonClickListner(convertView);
        return convertView;
    }

    private void addSelectSeatClickListener(View view) {
        Button selectSeatButton = (Button) view.findViewById(R.id.select_seat_button);
        // Reads the pager's bus and booking details at click time, not at creation, so the popup
        // uses the latest passenger list.
        selectSeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusDetails busDetails = ((BookTicketViewPager) viewPager).getBusDetails();
                TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
                showSelectSeatUIPopup(busDetails, ticketBookingDetails);
            }
        });
    }

    /**
     * Shows the seat selection page in a WebView; the selected seats are read back
     * from the page's current HTML once the user is done.
     */
    private void showSelectSeatUIPopup(BusDetails busDetails, TicketBookingDetails ticketBookingDetails) {
        String title = "Please select seat";
        String quota_seq = "";
        // Builds one letter per passenger, in list order, each followed by a comma. For example,
        // quotas "General" and any other value give "G,L,", trailing comma included.
        for(Passenger passenger : ticketBookingDetails.getPassengerList()) {
            String quota = passenger.getQuota().equals("General") ? "G" : "L";
            quota_seq += quota + ",";
        }
        // The time parameter is the departure date and departure time joined by "%20", an encoded
        // space. The no parameter is the passenger count.
        String URL = "https://public.msrtcors.com/ticket_booking/seat_lookup.php?time="+busDetails.getDepartureDate()+"%20" +
                busDetails.getBusDepartureTime()+"&bsn="
                +busDetails.getBusNumber()+"&no="+ticketBookingDetails.getPassengerList().size()
                +"&quota_seq="+quota_seq;
        showWebView(URL,title,ticketBookingDetails,this.getContext());
    }

    public void showWebView(String URL, String title, final TicketBookingDetails ticketBookingDetails, Context context) {

        AlertDialog.Builder dialogBox = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogBox.setTitle(title);
        final WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        final SelectSeatJSInterface selectSeatJSInterface = new SelectSeatJSInterface();
        // The name HTMLOUT must match window.HTMLOUT in the script injected by the Done button, or
        // the call never reaches processHTML.
        webView.addJavascriptInterface(selectSeatJSInterface, "HTMLOUT");
        webView.getSettings().setDomStorageEnabled(true);
        // Loading the URL itself and returning true keeps every link the page follows inside this
        // dialog's WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(URL);
        dialogBox.setView(webView);
        dialogBox.setPositiveButton("Done",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                ((TextView)getView().findViewById(R.id.seatNumbers)).setText("");
                // Runs on the UI thread once processHTML has the page's markup, so this click does
                // not wait for it.
                selectSeatJSInterface.whenHTML = new Runnable() {
                    @Override
                    public void run() {
                        String webviewHTML = selectSeatJSInterface.getHTML();
                        SelectSeatPageParser selectSeatPageParser = new SelectSeatPageParser(webviewHTML);
                        List<String> selectedSeatNumbers = selectSeatPageParser.getSelectedSeatNumbers();
                        // The list is stored even when it is short, so validateProceedToPay later
                        // sees the real count and blocks payment.
                        ticketBookingDetails.setSeatNumbers(selectedSeatNumbers);
                        // With 3 passengers and 2 selected seats, the snackbar is shown,
                        // showSeatsInUI is not called, and the seat text stays empty because it
                        // was cleared above.
                        if(selectedSeatNumbers.size() < ticketBookingDetails.getPassengerList().size()) {
                            Snackbar.make(getView().findViewById(R.id.snackbarCoordinatorLayout), R.string.allSeatNumbers, Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            dialog.dismiss();
                            showSeatsInUI(selectedSeatNumbers);
                        }
                    }
                };
                // whenHTML is assigned before this line because processHTML posts whichever
                // runnable the field holds when the page calls back. The script wraps the html
                // element's inner markup in head tags and passes it as one string.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        dialogBox.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogBox.show();
    }

    /**
     * For seats "12" and "13" the text becomes "Seat Numbers : 12,13,", keeping the trailing
     * comma.
     */
    private void showSeatsInUI(List<String> selectedSeatNumbers) {
        TextView seatNumbers = (TextView) getView().findViewById(R.id.seatNumbers);
        String allSeats = "Seat Numbers : ";
        for(String seatNumber : selectedSeatNumbers) {
            allSeats += seatNumber + ",";
        }
        seatNumbers.setText(allSeats);
    }

    /**
     * Object handed to the page's script as HTMLOUT; it is non-static so the posted runnable can
     * reach the fragment's view.
     */
    public class SelectSeatJSInterface {

        /**
         * Written on the bridge thread by processHTML and read on the UI thread by the posted
         * runnable.
         */
        private String htmlContentOfWebview;
        /**
         * Set by the Done click and replaced on each click, so only the latest click's handler
         * runs for the next markup.
         */
        private Runnable whenHTML;

        /**
         * Called on the bridge's own thread, so the Done handler's work is posted to the UI thread.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            htmlContentOfWebview = html;
            new Handler(Looper.getMainLooper()).post(whenHTML);
        }

        public String getHTML() {
            return htmlContentOfWebview;
        }
    }

    private void getBoardingAndAlightingStops(final View convertView) {
        BusDetails busDetails = ((BookTicketViewPager) viewPager).getBusDetails();

        // onFailure does nothing, so on an error both maps stay null and the spinners never
        // receive adapters.
        msrtcRestClient.getBookTicketPage(this.getContext(), busDetails, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The screen may have been left, or re-created, before the reply came.
                if (getContext() == null) {
                    return;
                }
                // Extract boarding and alighting stops and show them in UI
                BookTicketLandingPageParser bookTicketLandingPageParser = new BookTicketLandingPageParser(responseString);
                setBoardingStationToKeyMap(bookTicketLandingPageParser.getBoardingStations());
                setAlightingStationToKeyMap(bookTicketLandingPageParser.getAlightingStations());
                showBoardingAndAlightingStops(convertView);
            }
        });
    }

    private void showBoardingAndAlightingStops(View convertView) {
        Spinner boardingFrom = (Spinner) convertView.findViewById(R.id.boarding_from);
        Spinner alightingTo = (Spinner) convertView.findViewById(R.id.alighting_to);

        // Labels come from keySet() and codes from values() of the same unchanged map. The code
        // relies on both views iterating in the same order, so that spinner position i names code
        // i.
        String[] boardingStations = boardingStationToKeyMap.keySet().toArray(new String[boardingStationToKeyMap.keySet().size()]);
        ArrayAdapter<String> boardingFromAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, boardingStations);
        boardingFrom.setAdapter(boardingFromAdapter);

        String[] alightingStations = alightingStationToKeyMap.keySet().toArray(new String[alightingStationToKeyMap.keySet().size()]);
        ArrayAdapter<String> alightingToAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, alightingStations);
        alightingTo.setAdapter(alightingToAdapter);

        // The defaults are the first boarding code and the last alighting code, so with no change
        // the trip runs from the first listed stop to the last. Both maps must be non-empty;
        // otherwise the index lookups here and at the last element throw
        // ArrayIndexOutOfBoundsException.
        String firstStopCode = boardingStationToKeyMap.values().toArray(new String[boardingStationToKeyMap.values().size()])[0];

        String[] alightingStationCodes = alightingStationToKeyMap.values().toArray(new String[alightingStationToKeyMap.values().size()]);
        String lastStopCode = alightingStationCodes[alightingStationCodes.length - 1];
        TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
        ticketBookingDetails.setBoardingFromStopCode(firstStopCode);
        ticketBookingDetails.setAightingToStopCode(lastStopCode);

        boardingFrom.setSelection(0);
        // With 4 alighting stations this selects position 3, matching the code stored just above.
        alightingTo.setSelection(alightingStationCodes.length - 1);
    }

    /**
     * Assigned in addChangeListenerToStopSelectionSpinner from the inflated layout.
     */
    private Spinner boardingFrom;
    private Spinner alightingTo;

    private void addChangeListenerToStopSelectionSpinner(View view) {
        boardingFrom = (Spinner) view.findViewById(R.id.boarding_from);
        alightingTo = (Spinner) view.findViewById(R.id.alighting_to);
        boardingFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The array is rebuilt from values() on each selection, so index i lines up with
                // the label order built from keySet(). The spinners get adapters only after both
                // maps are set, which this listener depends on.
                String[] boardingStationCodes = boardingStationToKeyMap.values().toArray(new String[boardingStationToKeyMap.values().size()]);
                TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
                ticketBookingDetails.setBoardingFromStopCode(boardingStationCodes[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        alightingTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String[] alightingStationCodes = alightingStationToKeyMap.values().toArray(new String[alightingStationToKeyMap.values().size()]);
                TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
                ticketBookingDetails.setAightingToStopCode(alightingStationCodes[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    private void addPrevButtonClickListner(View view) {
        Button prevButton = (Button) view.findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always returns to the pager's first page, whichever page this fragment occupies.
                viewPager.setCurrentItem(0);
            }
        });
    }

    private void addPayButtonClickListner(View view) {
        final Button nextButton = (Button) view.findViewById(R.id.proceed_to_pay);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateProceedToPay()) {
                    TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
                    Intent intent = new Intent(getContext(), PayActivity.class);
                    // The same shared details object the spinners and seat dialog have been
                    // filling is passed on as an extra.
                    intent.putExtra("ticketBookingDetails", ticketBookingDetails);
                    // The host activity is finished before PayActivity starts, so Back from
                    // payment does not return to this booking flow.
                    getActivity().finish();
                    startActivity(intent);
                } else {
                    Snackbar.make(view.findViewById(R.id.snackbarCoordinatorLayout), R.string.allSeatNumbers, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean validateProceedToPay() {
        boolean valid = false;
        TicketBookingDetails ticketBookingDetails = ((BookTicketViewPager) viewPager).getTicketBookingDetails();
        // A null seat list counts as zero seats.
        int seatNumbersSelected = ticketBookingDetails.getSeatNumbers() != null ? ticketBookingDetails.getSeatNumbers().size() : 0;

        // A null passenger list gives -1, which no seat count can equal, so validation fails. For
        // example, 3 passengers with 3 seats passes, and 3 passengers with 2 seats fails. An empty
        // passenger list with no seats passes, because 0 equals 0.
        int passengers = ticketBookingDetails.getPassengerList() != null ? ticketBookingDetails.getPassengerList().size() : -1;
        if(passengers == seatNumbersSelected)
            valid = true;
        return valid;
    }

    /**
     * Called from the booking-page reply before the spinners are filled.
     */
    public void setBoardingStationToKeyMap(Map<String, String> boardingStationToKeyMap) {
        this.boardingStationToKeyMap = boardingStationToKeyMap;
    }

    public void setAlightingStationToKeyMap(Map<String, String> alightingStationToKeyMap) {
        this.alightingStationToKeyMap = alightingStationToKeyMap;
    }
}
