/*
 * Extends ViewPager so the pages of the ticket-booking flow can share one TicketBookingDetails
 * object. The passenger list and bus details are stored in it and read back from it. Any page
 * holding the pager reads the same state.
 */
package telnotor.msrtc.schedule.helpers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.models.Passenger;
import telnotor.msrtc.schedule.models.TicketBookingDetails;

public class BookTicketViewPager extends ViewPager {

    /**
     * This object is created once per pager and never replaced. getTicketBookingDetails returns
     * this same object, so changes made through it are seen by every getter.
     */
    private TicketBookingDetails ticketBookingDetails = new TicketBookingDetails();

    public BookTicketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTicketViewPager(Context context) {
        super(context);
    }

    public void setPassengerList(List<Passenger> passengerList) {
        ticketBookingDetails.setPassengerList(passengerList);
    }

    public TicketBookingDetails getTicketBookingDetails(){
        return ticketBookingDetails;
    }


    public List<Passenger> getPassengerList() {
        return ticketBookingDetails.getPassengerList();
    }

    public BusDetails getBusDetails() {
        return ticketBookingDetails.getBusDetails();
    }

    public void setBusDetails(BusDetails busDetails) {
        ticketBookingDetails.setBusDetails(busDetails);
    }
}
