/*
 * Holds the seat counts for one bus as strings, split into general, ladies and senior-citizen
 * categories, and turns them into a display color. The color methods parse the stored strings with
 * Integer.parseInt. Both the available and total values of a category must therefore hold numeric
 * text first, or NumberFormatException is thrown. It is Serializable because BusDetails, which is
 * itself Serializable, stores it in a map.
 */
package telnotor.msrtc.schedule.models;

import android.graphics.Color;

import java.io.Serializable;

public class BusAvailabilityDetails implements Serializable{

    private String totalSeatsGeneral;

    private String totalSeatsLadies;

    private String totalseatsSeniorCitizen;

    private String availableSeatsGeneral;

    private String availableSeatsLadies;

    private String availableSeatsSeniorCitizen;

    private String status;

    public String getTotalSeatsGeneral() {
        return totalSeatsGeneral;
    }

    public void setTotalSeatsGeneral(String totalSeatsGents) {
        this.totalSeatsGeneral = totalSeatsGents;
    }

    public String getTotalSeatsLadies() {
        return totalSeatsLadies;
    }

    public void setTotalSeatsLadies(String totalSeatsLadies) {
        this.totalSeatsLadies = totalSeatsLadies;
    }

    public String getTotalseatsSeniorCitizen() {
        return totalseatsSeniorCitizen;
    }

    public void setTotalseatsSeniorCitizen(String totalseatsSeniorCitizen) {
        this.totalseatsSeniorCitizen = totalseatsSeniorCitizen;
    }

    public String getAvailableSeatsGeneral() {
        return availableSeatsGeneral;
    }

    public void setAvailableSeatsGeneral(String availableSeatsGents) {
        this.availableSeatsGeneral = availableSeatsGents;
    }

    public String getAvailableSeatsLadies() {
        return availableSeatsLadies;
    }

    public void setAvailableSeatsLadies(String availableSeatsLadies) {
        this.availableSeatsLadies = availableSeatsLadies;
    }

    public String getAvailableSeatsSeniorCitizen() {
        return availableSeatsSeniorCitizen;
    }

    public void setAvailableSeatsSeniorCitizen(String availableSeatsSeniorCitizen) {
        this.availableSeatsSeniorCitizen = availableSeatsSeniorCitizen;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns #32cd32 when strictly more than half the seats are free, else #FF9933. Comparing
     * availableSeats*2 with totalSeats avoids integer division. Example: 21 of 40 gives 42 > 40,
     * so the first color; 20 of 40 gives 40, which is not greater, so the second color.
     */
    public int getGeneralAvailabilityStatusColor(){
        int availableSeats = Integer.parseInt(getAvailableSeatsGeneral());
        int totalSeats = Integer.parseInt(getTotalSeatsGeneral());
        if(availableSeats*2 > totalSeats)
            return Color.parseColor("#32cd32");
        else
            return Color.parseColor("#FF9933");
    }

    /**
     * Uses the same half-free rule as the general color, but a total of zero returns #ffffff
     * before the comparison. Without that check, 0 of 0 would fail 0 > 0 and fall through to
     * #FF9933.
     */
    public int getLadiesAvailabilityStatusColor(){
        int availableSeats = Integer.parseInt(getAvailableSeatsLadies());
        int totalSeats = Integer.parseInt(getTotalSeatsLadies());
        if(totalSeats == 0)
            return Color.parseColor("#ffffff");
        else if(availableSeats*2 > totalSeats)
            return Color.parseColor("#32cd32");
        else
            return Color.parseColor("#FF9933");
    }
}
