/*
 * Holds plain strings that describe a ticket before booking: fare parts, reservation charges, a
 * contact number, the boarding and alighting stops and the boarding time. Nothing is computed or
 * checked here. totalJourneyFare is whatever the caller sets and is not compared with the parts.
 * Each field stays null until its setter runs.
 */
package telnotor.msrtc.schedule.models;

public class TicketPreviewInformation {

    /**
     * Amounts are kept exactly as set, as unparsed text, so callers must parse them before doing
     * any arithmetic.
     */
    private String journeyFare;
    private String asnAmount;
    private String reservationCharges;
    private String totalJourneyFare;
    private String mobileNumber;
    /**
     * Declared together but set on their own; one can be filled while the other is still null.
     */
    private String boardingStop, alightingStop;
    private String boardingTime;
    private String baseFare;


    public String getJourneyFare() {
        return journeyFare;
    }

    public void setJourneyFare(String journeyFare) {
        this.journeyFare = journeyFare;
    }

    public String getAsnAmount() {
        return asnAmount;
    }

    public void setAsnAmount(String asnAmount) {
        this.asnAmount = asnAmount;
    }

    public String getReservationCharges() {
        return reservationCharges;
    }

    public void setReservationCharges(String reservationCharges) {
        this.reservationCharges = reservationCharges;
    }

    public String getTotalJourneyFare() {
        return totalJourneyFare;
    }

    public void setTotalJourneyFare(String totalJourneyFare) {
        this.totalJourneyFare = totalJourneyFare;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getBoardingStop() {
        return boardingStop;
    }

    public void setBoardingStop(String boardingStop) {
        this.boardingStop = boardingStop;
    }

    public String getAlightingStop() {
        return alightingStop;
    }

    public void setAlightingStop(String alightingStop) {
        this.alightingStop = alightingStop;
    }

    public String getBoardingTime() {
        return boardingTime;
    }

    public void setBoardingTime(String boardingTime) {
        this.boardingTime = boardingTime;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }
}
