/*
 * Declares preference access and ticket HTML storage and lookup keyed by uuid.
 */
package telnotor.msrtc.schedule.helpers;

import android.content.SharedPreferences;

public interface TicketPreferanceManager {

    SharedPreferences getPreferences();
    SharedPreferences.Editor editPreferences();
    void saveTicket(String uuid,String ticketHTML);
    String getTicket(String uuid);
}
