/*
 * Parses the ticket booking landing page into two ordered maps, one from the select with id
 * board_to and one from arrv_to, each mapping option label to option value. The HTML is parsed
 * once in the constructor, and both getters read that same document, so they can be called in any
 * order and more than once.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Encapsulates HTML Parsing Logic for Ticket Booking Page.
 *
 */
public class BookTicketLandingPageParser {

    private Document document;

    public BookTicketLandingPageParser(String htmlString) {
        this.document = Jsoup.parse(htmlString);
    }

    /**
     * Skips the option at index 0. A label seen twice keeps its first position but takes the later
     * value. Throws IndexOutOfBoundsException if no board_to element exists, and
     * getAlightingStations follows the same rules for arrv_to.
     */
    public Map<String, String> getBoardingStations() {
        Elements boardingOptions = this.document.select("#board_to").get(0).children();
        Map<String, String> boardingStations = new LinkedHashMap<>();
        for(int i = 1 ; i < boardingOptions.size() ; i++) {
            Element optionElement = boardingOptions.get(i);
            boardingStations.put(optionElement.html(), optionElement.attr("value"));
        }
        return boardingStations;
    }

    public Map<String, String> getAlightingStations() {
        Elements alightingOptions = this.document.select("#arrv_to").get(0).children();
        Map<String, String> alightingStations = new LinkedHashMap<>();
        for(int i = 1 ; i < alightingOptions.size() ; i++) {
            Element optionElement = alightingOptions.get(i);
            alightingStations.put(optionElement.html(), optionElement.attr("value"));
        }
        return alightingStations;
    }
}
