/*
 * Reads the page returned during password recovery, using both the parsed document and the raw
 * HTML kept beside it. getForgotEmailCheckStatus reports whether the row with id securePwd1
 * exists. Only when it does can getSecurityQuestion succeed, since that method reads the row's
 * second cell and throws IndexOutOfBoundsException when the row is missing. The answer status is a
 * plain substring test on the raw page text.
 */
package telnotor.msrtc.schedule.htmlparsers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Extracts data of interest from the HTML page being shown after requesting
 * a new password
 */
public class ForgotPageParser {

    private Document document;
    private String htmlStringPage;

    public ForgotPageParser(String htmlString) {
        document = Jsoup.parse(htmlString);
        htmlStringPage = htmlString;
    }

    public String getSecurityQuestion() {
        Elements tdElements = document.select("#securePwd1 > td:nth-child(2)");
        Element tdElement  = tdElements.get(0);
        return tdElement.html();
    }

    public String getForgotEmailCheckStatus() {
        Elements securityPassword = document.select("#securePwd1");
        String status;
        if(securityPassword.size() == 0){
            status = "invalidEmail";
        } else {
            status = "securityQuestion";
        }

        return status;
    }

    public String getForgotPasswordSecurityAnswerStatus() {
        String status;
        // Any page lacking this exact sentence, whatever else it shows, is reported as correct.
        if(htmlStringPage.contains("Please Enter correct security Answer.")){
            status = "incorrectSecurityAnswer";
        } else {
            status = "correctSecurityAnswer";
        }
        return status;
    }
}
