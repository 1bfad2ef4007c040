/*
 * Turns the bus listing page into a list of BusDetails, one per table row with class even_TR, in
 * page order. The constructor keeps both the parsed document and the raw HTML. Row cells are read
 * through the document, while the token is cut out of the raw text by string splitting, and every
 * bus in the list receives that same token.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.BusDetails;

/**
 * Encapsulates HTML Parsing Logic for Bus Listing Page.
 *
 */
public class BusListPageParser {

    private Document document;
    private String htmlString;

    public BusListPageParser(String htmlString) {
        this.document = Jsoup.parse(htmlString);
        this.htmlString = htmlString;
    }

    /**
     * Get the List of Bus Details.
     * @return List of BusDetails
     */
    public List<BusDetails> getAllAvailableBusDetails() {
        List<BusDetails> busDetailsList = new ArrayList<>();
        Elements elements = this.document.select("tr.even_TR");
        for(int i = 0 ; i < elements.size() ; i++) {
            Element trElement = elements.get(i);
            BusDetails busDetails = getBusDetailsFromTRElement(trElement);
            // Trace: from name="token" value="abc"/></td>, the splits leave value="abc"/>, then
            // "abc"/>, then "abc", and quote removal gives abc. A page without name="token" throws
            // ArrayIndexOutOfBoundsException.
            final String tokenId = this.htmlString.split("name=\"token\"")[1].split("</td>")[0].split("value=")[1].split("/>")[0].replaceAll("\"","");
            busDetails.setTokenId(tokenId);
            busDetailsList.add(busDetails);
        }
        return busDetailsList;
    }

    private BusDetails getBusDetailsFromTRElement(Element trElement) {
        BusDetails busDetails = new BusDetails();
        String busInfo = trElement.child(1).child(0).attr("value");
        busDetails.setBusInfo(busInfo);

        document.select("#myDiv > tbody > tr > td > form > table > tbody > tr:nth-child(5) > td > input[type=\"hidden\"]:nth-child(5)").attr("value");

        String busDeptTime = trElement.child(2).html();
        busDetails.setBusDepartureTime(busDeptTime);

        String busRouteName = trElement.child(3).html();
        busDetails.setBusRouteName(busRouteName);

        String busType = trElement.child(4).html();
        busDetails.setBusType(busType);

        Element inputElement = trElement.child(1);
        // Takes the markup of cell 1 after its first value=, strips quotes and any />, and splits
        // on |. Fields 1, 3, 4 and 6 to 10 are used, so fewer than 11 fields throws
        // ArrayIndexOutOfBoundsException.
        String[] inputValues = inputElement.html().split("value=")[1].replaceAll("\"","").replaceAll("\\/>","").split("\\|");
        busDetails.setDepartureDate(inputValues[1]);
        busDetails.setBusTypeEncoded(inputValues[3]);
        busDetails.setBusNumber(inputValues[4]);
        busDetails.setFrom(inputValues[6]);
        busDetails.setTill(inputValues[7]);
        busDetails.setAdultFare(inputValues[8]);
        busDetails.setChildFare(inputValues[9]);
        busDetails.setReservationCharges(inputValues[10]);
        return busDetails;
    }
}
