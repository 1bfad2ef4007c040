package telnotor.msrtc.schedule.htmlparsers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Encapsulates the HTML parsing Logic for Home Page.
 *
 */
public class HomePageParser {

    private Document document;

    public HomePageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    /**
     * Callers get null for every page and must not rely on a name.
     */
    public String getLoggedInUserName() {
        //TODO : extract the logged in user name from the page.
        return null;
    }

}
