/*
 * Builds a TicketPreviewInformation for the ticket preview page and logs, under the tag journey
 * fare, how many cells match the fare selector. The fare it sets is always null, and the method
 * returns null rather than the object.
 */
package telnotor.msrtc.schedule.htmlparsers;

import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import telnotor.msrtc.schedule.models.TicketPreviewInformation;

/**
 * Encapsulates HTML Parsing Logic for Ticket Preview Page.
 *
 */
public class TicketPreviewPageParser {

    private Document document;

    public TicketPreviewPageParser(String htmlString) {
        this.document = Jsoup.parse(htmlString);
    }

    public TicketPreviewInformation getTicketPreviewInformation() {
        TicketPreviewInformation ticketPreviewInformation = new TicketPreviewInformation();

        Elements elements = this.document.select("body > table > tbody > tr:nth-child(2) > td > form > table > tbody > tr:nth-child(8) > td > table > tbody > tr:nth-child(1) > td:nth-child(2)");
        String journeyFare = null;
        // Only the match count is logged; no cell text is read.
        Log.d("journey fare", ":"+elements.size());
        ticketPreviewInformation.setJourneyFare(journeyFare);

        return null;
    }
}
