/*
 * Loads the signed-in user's tickets and lists them with their stop names filled in. onCreateView
 * binds an empty list to the adapter and asks the REST client for the tickets page.
 * UserTicketPageParser turns that page into TicketDetails. For each ticket,
 * updateTicketToAndFromAndAddToList makes two chained stop-name lookups and only then appends the
 * ticket to the shared list, so rows appear one at a time as lookups finish.
 */
package telnotor.msrtc.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import telnotor.msrtc.schedule.adapters.TicketDetailListAdapter;
import telnotor.msrtc.schedule.htmlparsers.UserTicketPageParser;
import telnotor.msrtc.schedule.models.TicketDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class MyTicketFragment extends Fragment {

    private MSRTCRestClient msrtcRestClient;
    private ListView ticketListView;
    private List<TicketDetails> userTickets;
    private TicketDetailListAdapter ticketListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_ticket, container, false);
        // Backing list shared with ticketListAdapter. It starts empty and grows only through add,
        // followed by notifyDataSetChanged, so the adapter and list stay in step.
        userTickets = new ArrayList<>();
        FlurryAgent.logEvent("seen_my_tickets");
        ticketListView = (ListView) view.findViewById(R.id.ticket_list);
        msrtcRestClient = MSRTCRestClient.getInstance(super.getContext());

        ticketListAdapter = new TicketDetailListAdapter(getContext(), R.layout.ticket_detail_row, userTickets);
        ticketListView.setAdapter(ticketListAdapter);
        // The host's loading panel, looked up now, as the reply may come after this fragment has
        // left its activity. It is hidden when the reply comes, whatever it is.
        final View loadingPanel = getActivity().findViewById(R.id.loadingPanel);
        msrtcRestClient.getUserTickets(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loadingPanel.setVisibility(View.GONE);
                FlurryAgent.onError("my_tickets_error", "Error Getting my Tickets", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loadingPanel.setVisibility(View.GONE);
                UserTicketPageParser userTicketPageParser = new UserTicketPageParser(responseString);
                List<TicketDetails> userTicketsFromPage = userTicketPageParser.getUserTicketDetails();
                // Parsed tickets are not shown yet; each one waits for its stop names to be looked
                // up.
                updateTicketToAndFromAndAddToList(userTicketsFromPage);
            }
        });
        return view;
    }

    /**
     * Each ticket triggers two requests in sequence, but tickets run in parallel. Rows are
     * therefore added in the order their second lookup completes, not page order. A ticket whose
     * from or till lookup fails is never added, since both onFailure handlers do nothing.
     */
    private void updateTicketToAndFromAndAddToList(List<TicketDetails> userTicketsFromPage) {
        for (final TicketDetails ticketDetails : userTicketsFromPage) {
            msrtcRestClient.getStopNames(ticketDetails.getFrom(), "fromstop", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The reply is a "|"-separated list of names, and only the first is kept. For
                    // example, "X|Y" sets from to "X". The bar is escaped because split takes a
                    // regex.
                    ticketDetails.setFrom(responseString.split("\\|")[0]);
                    // Nested inside the from-lookup's success, so the till lookup starts only
                    // after from has been replaced.
                    msrtcRestClient.getStopNames(ticketDetails.getTill(), "tostop", new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            ticketDetails.setTill(responseString.split("\\|")[0]);
                            // Added only after both names are set, so a listed ticket never shows
                            // raw values.
                            userTickets.add(ticketDetails);
                            ticketListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the host activity's title is reset whenever this fragment
        // returns to the front.
        getActivity().setTitle("My Tickets");
    }
}
