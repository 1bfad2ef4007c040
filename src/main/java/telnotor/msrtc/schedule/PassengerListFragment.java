/*
 * Fetches a passenger list page through the shared REST client and parses it with
 * PassengerListPageParser. It then shows the result in a ListView through a new
 * PassengerListAdapter. The list view has no adapter until the reply arrives. A failed request
 * leaves it empty and reports the error to Flurry.
 */
package telnotor.msrtc.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import telnotor.msrtc.schedule.adapters.PassengerListAdapter;
import telnotor.msrtc.schedule.htmlparsers.PassengerListPageParser;
import telnotor.msrtc.schedule.models.Passenger;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class PassengerListFragment extends Fragment {

    private MSRTCRestClient msrtcRestClient;
    private ListView passengerListView;
    private List<Passenger> passengerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_passenger_list, container, false);
        // Placeholder only; the success handler replaces this reference with the parsed list.
        passengerList = new ArrayList<>();
        passengerListView = (ListView) view.findViewById(R.id.passenger_list);

        msrtcRestClient = MSRTCRestClient.getInstance(super.getContext());
        // The host's loading panel, looked up now, as the reply may come after this fragment has
        // left its activity. It is hidden when the reply comes, whatever it is.
        final View loadingPanel = getActivity().findViewById(R.id.loadingPanel);
        msrtcRestClient.getPassengerList(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadingPanel.setVisibility(View.GONE);
                FlurryAgent.onError("passenger_list_error", "Error Getting Passenger List", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The panel is hidden before the context check, so it is cleared even if the
                // fragment has already been detached.
                loadingPanel.setVisibility(View.GONE);
                // getContext returns null once the fragment is detached, and the adapter below
                // needs a context, so a late reply is dropped.
                if (getContext() == null) {
                    return;
                }
                PassengerListPageParser passegnerListPageParser = new PassengerListPageParser(responseString);
                passengerList = passegnerListPageParser.getPassengerList();
                Log.d("Passengers",""+passengerList.size());
                // A fresh adapter is set on each successful reply instead of updating an existing
                // one.
                passengerListView.setAdapter(new PassengerListAdapter(getContext(), R.layout.passenger_list_row, passengerList));
            }
        });

        return view;
    }
}
