package telnotor.msrtc.schedule.htmlparsers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import telnotor.msrtc.schedule.models.User;

/**
 * Encapsulates HTML Parsing Logic for the Edit Profile Page (frmeditProfile.php).
 *
 */
public class UserProfilePageParser {

    private Document document;

    public UserProfilePageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
    }

    /**
     * Reads the values of the profile form's inputs; every email input gives one email id.
     */
    public User getUser() {
        User user = new User();
        user.setFirstName(document.select("input[name=fname]").attr("value"));
        user.setLastName(document.select("input[name=lname]").attr("value"));
        List<String> emailIds = new ArrayList<>();
        for(Element emailInput : document.select("input[name=email]")) {
            emailIds.add(emailInput.attr("value"));
        }
        user.setEmailIds(emailIds);
        user.setDOB(document.select("input[name=dob]").attr("value"));
        user.setMobileNumber(document.select("input[name=mobile]").attr("value"));
        return user;
    }
}
