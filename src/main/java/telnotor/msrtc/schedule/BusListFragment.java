/*
 * Searches for buses between two stops on one date and lists the results. The search parameters
 * come from the fragment's arguments and are turned into BusSearchOptions each time the view is
 * created. The request is posted through the shared client, and the returned HTML is parsed into
 * BusDetails rows bound to a new adapter. While the request runs, the host's loading panel is
 * shown. On failure the retry button becomes the list's empty view, and a click on it repeats the
 * same search; a successful empty result shows the empty-list text instead.
 */
package telnotor.msrtc.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import telnotor.msrtc.schedule.adapters.BusDetailListAdapter;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.htmlparsers.BusListPageParser;
import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.models.BusSearchOptions;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class BusListFragment extends Fragment {
    private BusSearchOptions busSearchOptions;
    private MSRTCRestClient msrtcRestClient;
    private List<BusDetails> availableBusDetails;
    private ListView listViewBusDetails;
    private Button retryButton;
    private TextView emptyListText;
    private TextView bus_route_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        msrtcRestClient = MSRTCRestClient.getInstance(super.getContext());
        View view = inflater.inflate(R.layout.fragment_bus_list, container, false);
        // A fresh empty list per view; on success it is replaced by the parser's result.
        availableBusDetails = new ArrayList<>();
        listViewBusDetails = (ListView) view.findViewById(R.id.bus_list);
        emptyListText = (TextView) view.findViewById(R.id.empty_list_text);
        bus_route_text = (TextView) view.findViewById(R.id.bus_route_text);
        retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself before searching again, and showAvailableBuses clears
                // the empty view, so nothing but the loading panel shows during the retry.
                retryButton.setVisibility(View.GONE);
                showAvailableBuses();
            }
        });
        // Must run before the route text and the search, as both read busSearchOptions.
        prepareBusSearchOptions();
        // Built from the "fromstop" and "tostop" search entries, for example "A to B".
        bus_route_text.setText(busSearchOptions.getBusSearchOptions().get("fromstop") + " to " +
                busSearchOptions.getBusSearchOptions().get("tostop"));
        showAvailableBuses();

        return view;
    }

    private void showAvailableBuses() {
        // The loading panel belongs to the host activity and may be absent, hence the null checks.
        // It is looked up here, as the reply may come after this fragment has left its activity.
        final View loadingPanel = getActivity().findViewById(R.id.loadingPanel);
        if (loadingPanel != null) {
            loadingPanel.setVisibility(View.VISIBLE);
        }

        // Clearing the empty view keeps both the retry button and the empty-list text out of sight
        // while loading.
        listViewBusDetails.setEmptyView(null);

        msrtcRestClient.postAvailableBuses(busSearchOptions, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FlurryAgent.onError("bus_search_error", "Error Searching Bus", throwable);
                if (loadingPanel != null) {
                    loadingPanel.setVisibility(View.GONE);
                }
                listViewBusDetails.setEmptyView(null);
                listViewBusDetails.setEmptyView(retryButton);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (loadingPanel != null) {
                    loadingPanel.setVisibility(View.GONE);
                }
                // The panel is hidden first. If the fragment has lost its context by now, the
                // result is dropped and no adapter is built.
                if (getContext() == null) {
                    return;
                }
                BusListPageParser busListPageParser = new BusListPageParser(responseString);
                availableBusDetails = busListPageParser.getAllAvailableBusDetails();
                listViewBusDetails.setAdapter(new BusDetailListAdapter(getContext(),
                        R.layout.bus_details_row, availableBusDetails));

                // A zero-size result leaves the new adapter empty, so the list shows emptyListText
                // in its place.
                if (availableBusDetails.size() == 0) {
                    listViewBusDetails.setEmptyView(null);
                    listViewBusDetails.setEmptyView(emptyListText);
                }
            }
        });
    }

    /**
     * The arguments must hold the strings busType, from, to, year, month and day. Only busType is
     * converted, through Util.getEncodedBusType. The constructor takes day, month, year in that
     * order.
     */
    private void prepareBusSearchOptions() {
        Bundle bundleBusSearchOptions = getArguments();
        String busType = bundleBusSearchOptions.getString("busType");
        busType = new Util().getEncodedBusType(busType);
        String from = bundleBusSearchOptions.getString("from");
        String to = bundleBusSearchOptions.getString("to");
        String year = bundleBusSearchOptions.getString("year");
        String month = bundleBusSearchOptions.getString("month");
        String day = bundleBusSearchOptions.getString("day");
        busSearchOptions = new BusSearchOptions(from, to, day, month, year, busType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume because the host's title is also changed by other fragments, such as
        // ContactUsFragment.
        getActivity().setTitle("Bus List");
    }
}
