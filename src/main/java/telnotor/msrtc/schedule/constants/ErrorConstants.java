/*
 * Defines string identifiers for failures in bus search, stops, fare, seat availability, login and
 * logout, captcha, tickets, index page, password recovery and user profile. Each value is a
 * lowercase snake-case name.
 */
package telnotor.msrtc.schedule.constants;

public class ErrorConstants {

    public static final String BUS_SEARCH_ERROR = "bus_search_error";
    public static final String BUS_STOPS_ERROR = "bus_stops_error";
    public static final String BUS_FARE_ERROR = "bus_fare_error";
    public static final String SEAT_AVAILABILITY_ERROR = "seat_availability_error";
    public static final String LOGIN_ERROR = "login_error";
    public static final String LOGOUT_ERROR = "logout_error";
    public static final String CAPTCHA_ERROR = "captcha_image_load_error";
    public static final String TICKET_HTML_ERROR = "ticket_retrieval_error";
    public static final String GET_MY_TICKETS_ERROR = "my_tickets_error";
    public static final String INDEX_PAGE_ERROR = "index_page_load_error";
    public static final String SECURITY_QUESTION_ERROR = "security_question_error";
    public static final String PASSWORD_RESET_ERROR = "password_reset_error";
    /**
     * Unlike the other constants, this name lacks an ERROR suffix, though its value still ends in
     * "_error".
     */
    public static final String USER_PROFILE = "user_profile_error";
}
