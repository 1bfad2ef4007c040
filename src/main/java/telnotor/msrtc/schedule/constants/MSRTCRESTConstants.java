/*
 * Gathers the server addresses and fixed values the REST client works with. Each page address is a
 * full https link on one host. It also holds a numeric network-issue code and the bus-type labels
 * shown to users.
 */
package telnotor.msrtc.schedule.constants;

public class MSRTCRESTConstants {

    public static final String BASE_URL = "https://public.msrtcors.com/";
    public static final int NETWORK_ISSUE = 1001;

    public static final String DOMAIN_NAME = "http://public.msrtcors.com";

    /**
     * URLs ending in "?" expect the query string to be appended directly, with no separator added.
     */
    public static final String BUS_SEAT_AVAILABILITY_URL = "https://public.msrtcors.com/ticket_booking/getAvailability.php?";
    public static final String STOP_NAME_URL = "https://public.msrtcors.com/ticket_booking/getbuscd1.php?";
    public static final String LOGIN_URL = "https://public.msrtcors.com/user_loginprocess.php";
    public static final String AVAILABLE_BUSES_URL = "https://public.msrtcors.com/ticket_booking/bus.php";
    public static final String LOGOUT_URL = "https://public.msrtcors.com/logout.php";
    public static final String LOGIN_INDEX_PAGE_URL = "https://public.msrtcors.com/ticket_booking/index.php";
    public static final String GET_MY_TICKETS_URL = "https://public.msrtcors.com/users/my_tickets.php";
    public static final String FORGET_PASSWORD_URL = "https://public.msrtcors.com/users/forgotPassword.php";
    public static final String GET_PASSENGER_LIST_URL = "https://public.msrtcors.com/users/frmpassenger.php";
    public static final String BOOK_TICKET_LANDING_PAGE_URL = "https://public.msrtcors.com/ticket_booking/frmrightframe.php";
    public static final String GET_FARE_URL = "https://public.msrtcors.com/ticket_booking/getFare.php?";
    public static final String USER_PROFILE_URL = "https://public.msrtcors.com/users/frmeditProfile.php";


    /**
     * Every entry after "ALL" matches a case in Util.getEncodedBusType and becomes a two-letter
     * code. "ALL" matches none, so it is passed on unchanged.
     */
    public static final String[] BUS_TYPES = {"ALL", "AC-SHIVNERI", "SEMI-LUXURY", "NIGHT-EXPRESS", "ORDINARY EXPRESS", "DAY-ORDINARY",
            "AC-SHEETAL", "AC-ASHWAMEDH", "SEMI SLEEPER VOLVO AC"};

}
