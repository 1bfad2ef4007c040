/*
 * Plain serializable record of one traveller, with text fields for id, name, age, gender, quota
 * and date of birth.
 */
package telnotor.msrtc.schedule.models;

import java.io.Serializable;

/**
 * One traveller. Serializable because the passenger list travels to PayActivity inside
 * TicketBookingDetails.
 */
public class Passenger implements Serializable {

    private String passengerId;

    private String passengerName;

    /**
     * The age is kept as text; callers parse it where they need a number.
     */
    private String passengerAge;

    private String passengerGender;

    private String quota;

    /**
     * The date of birth is text as given; no format is checked here.
     */
    private String passengerDOB;

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerAge() {
        return passengerAge;
    }

    public void setPassengerAge(String passengerAge) {
        this.passengerAge = passengerAge;
    }

    public String getPassengerGender() {
        return passengerGender;
    }

    public void setPassengerGender(String passengerGender) {
        this.passengerGender = passengerGender;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getPassengerDOB() {
        return passengerDOB;
    }

    public void setPassengerDOB(String passengerDOB) {
        this.passengerDOB = passengerDOB;
    }
}
