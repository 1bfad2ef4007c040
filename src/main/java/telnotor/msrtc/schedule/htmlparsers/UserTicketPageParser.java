/*
 * Lists the user's booked tickets from rows with class even_TR, in page order, taking ticket
 * number, from, till, departure date and time from cells 1 to 5 of each row. The last four are
 * stored as the raw inner HTML of their cells.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.TicketDetails;

/**
 * Encapsulates HTML Parsing Logic for User Tickets Page(Given after logged In Page).
 *
 */
public class UserTicketPageParser {

    private Document document;

    public UserTicketPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    public List<TicketDetails> getUserTicketDetails(){
        Elements elements = this.document.select("tr.even_TR");
        List<TicketDetails> ticketDetailsList = new ArrayList<>();
        // Starting at index 1 means the first matched row is never turned into a ticket.
        for(int i = 1 ; i < elements.size() ; i++) {
            TicketDetails ticketDetails = new TicketDetails();
            Element trElement = elements.get(i);

            String ticketNumber = trElement.child(1).child(0).html();
            // When the cell wraps the number in markup, keeps the text between the first > and the
            // next <. For example, <b>T123</b> splits into T123</b, then T123.
            if(ticketNumber.contains("<")) {
                ticketNumber = ticketNumber.split(">")[1].split("<")[0];
            }
            String from = trElement.child(2).html();
            String till = trElement.child(3).html();
            String departureDate = trElement.child(4).html();
            String deptTime = trElement.child(5).html();

            ticketDetails.setTicketNumber(ticketNumber);
            ticketDetails.setFrom(from);
            ticketDetails.setTill(till);
            ticketDetails.setDepartureDate(departureDate);
            ticketDetails.setDepartureTime(deptTime);

            ticketDetailsList.add(ticketDetails);
        }
        return ticketDetailsList;
    }
}
