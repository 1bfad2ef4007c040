/*
 * Lists the event names the app records for user actions and connectivity changes. UpdateReceiver
 * passes INTERNET_DISCONNECTED to FlurryAgent.logEvent when the connection drops, so these values
 * act as analytics event names. They cover viewing stops, seats, fares and tickets, login and
 * logout, offline use, password recovery and help screens.
 */
package telnotor.msrtc.schedule.constants;

public class UserEvents {
    public static final String SEEN_BUS_STOPS ="seen_bus_stops";
    public static final String SEEN_AVAILABLE_SEATS ="seen_available_seats";
    public static final String SEEN_BUS_FARE="seen_bus_fare";
    public static final String BUS_SEARCHED = "bus_searched";
    public static final String SEEN_CONTACT_MSRTC = "seen_contact_msrtc";
    public static final String CLICKED_BOOK_TICKET = "book_ticket_clicked";
    public static final String LOGOUT_ACTION_BAR = "logout_action_bar";
    public static final String LOGOUT_NAVIGATION = "logout_navigation";
    public static final String LOGIN_COMPLETE = "login_complete";
    public static final String LOGIN_FAILURE = "login_failure";
    public static final String SEEN_MY_TICKETS = "seen_my_tickets";
    public static final String SEEN_OFFLINE_TICKETS = "seen_offline_tickets";
    public static final String OPENED_TICKET_IN_OFFLINE = "opened_ticket_in_offline";
    public static final String OPENED_TICKET_IN_APP= "opened_ticket_in_app";
    public static final String OFFLINE_APP_ACCESS= "app_accessed_offline";
    public static final String SEEN_USER_PROFILE= "seen_user_profile";

    /**
     * The group below covers login help, password recovery, captcha refresh, session loss and
     * connectivity changes.
     */
    public static final String SEEK_HELP_LOGIN_PAGE= "seek_help_login_page";
    public static final String START_FORGOT_PASSWORD_ACTION="start_forgot_password_action";
    public static final String FORCE_CAPTCHA_REFRESH="force_captcha_refresh";
    public static final String PASSWORD_RESET_WRONG_ANSWER="password_reset_wrong_answer";
    public static final String PASSWORD_RESET_SUCCESS="password_reset_success";
    public static final String SESSION_INVALIDATED= "session_invalidated";
    public static final String NO_INTERNET_CONNECTIVITY= "no_internet_connectivity";
    /**
     * INTERNET_CONNECTED and INTERNET_DISCONNECTED are separate from NO_INTERNET_CONNECTIVITY, so
     * each can be logged on its own.
     */
    public static final String INTERNET_CONNECTED="internet_connected";
    public static final String INTERNET_DISCONNECTED="internet_disconnected";
    public static final String SEEN_IN_APP_HELP="seen_in_app_help";


}
