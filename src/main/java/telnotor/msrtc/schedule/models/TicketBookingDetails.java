package telnotor.msrtc.schedule.models;

import java.io.Serializable;
import java.util.List;

/**
 * What the booking pages collect for one bus: passengers, seats and the boarding and alighting
 * stop codes. Sent to PayActivity as an intent extra.
 */
public class TicketBookingDetails implements Serializable {

    private List<Passenger> passengerList;

    private BusDetails busDetails;

    private List<String> seatNumbers;

    private String boardingFromStopCode, alightingToStopCode;

    public List<Passenger> getPassengerList() {
        return passengerList;
    }

    public void setPassengerList(List<Passenger> passengerList) {
        this.passengerList = passengerList;
    }

    public BusDetails getBusDetails() {
        return busDetails;
    }

    public void setBusDetails(BusDetails busDetails) {
        this.busDetails = busDetails;
    }

    public List<String> getSeatNumbers() {
        return seatNumbers;
    }

    public void setSeatNumbers(List<String> seatNumbers) {
        this.seatNumbers = seatNumbers;
    }

    public void setBoardingFromStopCode(String boardingFromStopCode) {
        this.boardingFromStopCode = boardingFromStopCode;
    }

    /**
     * Spelled as SelectSeatFragment calls it.
     */
    public void setAightingToStopCode(String alightingToStopCode) {
        this.alightingToStopCode = alightingToStopCode;
    }
}
