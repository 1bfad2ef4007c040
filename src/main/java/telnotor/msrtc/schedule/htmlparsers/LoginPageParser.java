package telnotor.msrtc.schedule.htmlparsers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Encapsulates HTML Parsing Logic for Login Page.
 *
 */

public class LoginPageParser {

    private Document document;

    public LoginPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    /**
     * @return fixed URL of the captcha image
     */
    public String getCaptchaURL() {
        return "https://public.msrtcors.com/ticket_booking/captcha.php";
    }
}
