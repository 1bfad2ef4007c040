/*
 * Reads the seat availability table and attaches it to the given BusDetails as a map from date to
 * BusAvailabilityDetails, returning that same object. Each row after the first gives a date,
 * converted to yyyy-MM-dd for the key, and two seat summaries whose general and ladies counts are
 * cut out by string splitting. The map is a HashMap, so iteration is not in date order, and a date
 * appearing twice keeps the later row.
 */
package telnotor.msrtc.schedule.htmlparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.BusAvailabilityDetails;
import telnotor.msrtc.schedule.models.BusDetails;

/**
 * Parser to get information about Existing Seats Availability.
 *
 */
public class SeatAvailabilityPageParser {

    private Document document;

    public SeatAvailabilityPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    public BusDetails fillSeatAvailabilityDetails(BusDetails busDetails) {
        Elements elements = this.document.select("body > table > tbody > tr:nth-child(4) > td > table > tbody > tr");
        Map<String, BusAvailabilityDetails> busAvailabilityDetailsMap = new HashMap<>();
        for(int i = 1 ; i < elements.size() ; i++) {
            Element trElement = elements.get(i);

            //Date in table cell is "11/01/16", but expected is "2016-01-11".
            String date = trElement.child(1).html();
            SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
            Date dateInHtml = null;
            try {
                // With yy, SimpleDateFormat places a two-digit year within 80 years before and 20
                // years after the current date. A parse failure is printed, not rethrown.
                dateInHtml = originalFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String totalSeatsString = trElement.child(2).html();
            String availableSeatsString = trElement.child(3).html();
            // Each count is the text inside the first parentheses, split on the comma, then taken
            // after the dash: (G-30,L-10) gives 30 for the first piece and 10 for the second. A
            // missing parenthesis, comma or dash throws ArrayIndexOutOfBoundsException.
            String totalGeneralSeat = totalSeatsString.split("\\)")[0].split("\\(")[1].split(",")[0].split("-")[1];
            String totalLadiesSeat = totalSeatsString.split("\\)")[0].split("\\(")[1].split(",")[1].split("-")[1];
            String availableGeneralSeat = availableSeatsString.split("\\)")[0].split("\\(")[1].split(",")[0].split("-")[1];
            String availableLadiesSeat = availableSeatsString.split("\\)")[0].split("\\(")[1].split(",")[1].split("-")[1];

            BusAvailabilityDetails busAvailabilityDetails = new BusAvailabilityDetails();
            busAvailabilityDetails.setTotalSeatsGeneral(totalGeneralSeat);
            busAvailabilityDetails.setTotalSeatsLadies(totalLadiesSeat);
            busAvailabilityDetails.setAvailableSeatsGeneral(availableGeneralSeat);
            busAvailabilityDetails.setAvailableSeatsLadies(availableLadiesSeat);
            busAvailabilityDetailsMap.put(requiredFormat.format(dateInHtml), busAvailabilityDetails);
        }
        busDetails.setBusAvailabilityDetailsDateWise(busAvailabilityDetailsMap);
        return busDetails;
    }
}
