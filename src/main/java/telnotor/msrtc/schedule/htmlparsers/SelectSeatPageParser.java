package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parser to get information about Seat Selection Page.
 *
 */
public class SelectSeatPageParser {

    private Document document;

    public SelectSeatPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    public List<String> getSelectedSeatNumbers() {
        Elements trElements = this.document.select("#seats > table > tbody > tr");
        List<String> seatNumbers = new ArrayList<>();
        // Row 0 is skipped, and rows whose seat cell is empty are left out.
        for (int i = 1 ; i < trElements.size() ; i++) {
            Element trElement = trElements.get(i);
            //Process one particular row, below.
            Elements tdElements = trElement.children();
            //Third cell is the selected seat's number (or nothing), second cell holds the quota.
            String seatNumber = tdElements.get(2).html();
            //Quota is the text before the first tag in the cell.
            String quota = tdElements.get(1).html().split("<")[0];
            if (!seatNumber.equals("")) {
                // Each entry reads quota-seat, so quota "A" and seat "12" give "A-12".
                seatNumbers.add(quota + "-" + seatNumber);
            }
        }
        return seatNumbers;
    }
}
