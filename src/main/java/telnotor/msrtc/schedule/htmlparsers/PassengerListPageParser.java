/*
 * Builds a Passenger for each data row of the form table on the passenger list page, in page
 * order.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.Passenger;

/**
 * Encapsulates HTML Parsing Logic for Passenger List Page.
 *
 */
public class PassengerListPageParser {

    private Document document;

    public PassengerListPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    public List<Passenger> getPassengerList() {
        Elements elements = this.document.select("body > table > tbody > tr:nth-child(4) > td > form > table > tbody > tr");
        List<Passenger> passengerList = new ArrayList<>();
        // Skips the first and last matched rows, so fewer than three rows give an empty list.
        for(int i = 1 ; i < elements.size()-1 ; i++) {
            Element trElement = elements.get(i);
            Passenger passenger = new Passenger();

            // The id is the value attribute of the first element in cell 0. Name, gender and age
            // are the inner HTML of their cells, taken as is.
            String passengerId = trElement.child(0).child(0).attr("value");
            String passengerName = trElement.child(1).html();
            // Keeps the text between the first and second > of cell 2, so <br>01/02/1990 gives
            // 01/02/1990. A cell without > throws ArrayIndexOutOfBoundsException.
            String passengerDOB = trElement.child(2).html().split(">")[1];
            String passengerGender = trElement.child(3).html();
            String passengerAge = trElement.child(4).html();

            passenger.setPassengerId(passengerId);
            passenger.setPassengerName(passengerName);
            passenger.setPassengerAge(passengerAge+" Years");
            passenger.setPassengerGender(passengerGender);
            passenger.setPassengerDOB(passengerDOB);
            passengerList.add(passenger);
        }
        return passengerList;
    }
}
