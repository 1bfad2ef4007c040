/*
 * Holds two preference key strings for the app's stored settings and tickets.
 */
package telnotor.msrtc.schedule.constants;

public class AppDBConstants {

    public final static String APP_PREFERENCE_KEY = "com.telnotor.schedule";

    public final static String TICKET_SAVE_PREFERENCE_KEY = "com.telnotor.schedule.ticket";

}
