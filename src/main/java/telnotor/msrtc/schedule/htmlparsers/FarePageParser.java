package telnotor.msrtc.schedule.htmlparsers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import telnotor.msrtc.schedule.models.BusDetails;

/**
 * Encapsulates HTML Parsing Logic for the Fare Page (getFare.php).
 *
 */
public class FarePageParser {

    private Document document;

    public FarePageParser(String htmlString) {
        this.document = Jsoup.parse(htmlString);
    }

    /**
     * Sets the adult and child fare shown on the page on busDetails and returns the same object.
     */
    public BusDetails getBusFare(BusDetails busDetails) {
        busDetails.setAdultFare(this.document.select("#adult_fare").html());
        busDetails.setChildFare(this.document.select("#child_fare").html());
        return busDetails;
    }
}
