/*
 * Holds the signed-in user's profile fields as text, plus a list of email ids, as
 * UserProfilePageParser fills them.
 */
package telnotor.msrtc.schedule.models;

import java.util.List;

/**
 * The signed-in user's profile, as read from the edit-profile page.
 */
public class User {

    private String firstName, lastName;

    /**
     * Holds one entry per email input on the profile page, in page order; the parser always sets a
     * list, which is empty when the page has no email input.
     */
    private List<String> emailIds;

    /**
     * The date of birth is held as the text of the page's input.
     */
    private String DOB;

    private String mobileNumber;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getEmailIds() {
        return emailIds;
    }

    public void setEmailIds(List<String> emailIds) {
        this.emailIds = emailIds;
    }

    public String getDOB() {
        return DOB;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
