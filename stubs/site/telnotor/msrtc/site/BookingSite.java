// Stand-in of the state-transport booking site (https://public.msrtcors.com), a server that can't be
// had here. It serves, over HTTPS, a small data set of its own and computes every page from that
// data and the request, in the HTML shapes the app's parsers read. Used by the tests and by the
// README's start command.
package telnotor.msrtc.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BookingSite {

    // ---- data -------------------------------------------------------------------------------

    /** code, name, district, tahsil */
    private static final String[][] STOPS = {
        {"MCT", "MUMBAI CENTRAL", "Mumbai", "Mumbai"}, {"DDR", "DADAR", "Mumbai", "Mumbai"},
        {"THN", "THANE", "Thane", "Thane"}, {"PNV", "PANVEL", "Raigad", "Panvel"},
        {"LNV", "LONAVALA", "Pune", "Maval"}, {"PNS", "PUNE STATION", "Pune", "Pune City"},
        {"SWG", "SWARGATE", "Pune", "Pune City"}, {"NSK", "NASHIK CBS", "Nashik", "Nashik"}};

    private static final Map<String, String> TYPE_LABELS = new HashMap<String, String>();
    private static final Map<String, Double> RATES = new HashMap<String, Double>();
    static {
        TYPE_LABELS.put("AS", "AC-SHIVNERI"); RATES.put("AS", 2.5);
        TYPE_LABELS.put("SL", "SEMI-LUXURY"); RATES.put("SL", 1.6);
        TYPE_LABELS.put("OD", "ORDINARY EXPRESS"); RATES.put("OD", 1.2);
    }
    private static final int RESERVATION = 10, GENERAL_SEATS = 40, LADIES_SEATS = 5;

    private static final class Bus {
        final String no, route, type; final int start; final String[] stops; final int[] mins, km;
        Bus(String no, String route, String type, int start, String[] stops, int[] mins, int[] km) {
            this.no = no; this.route = route; this.type = type; this.start = start;
            this.stops = stops; this.mins = mins; this.km = km;
        }
        int at(String code) { return Arrays.asList(stops).indexOf(code); }
        String time(int i) { int t = (start + mins[i]) % (24 * 60); return String.format("%02d:%02d", t / 60, t % 60); }
    }

    private static final String[] PUNE_STOPS = {"MCT", "DDR", "PNV", "LNV", "PNS", "SWG"};
    private static final int[] PUNE_MINS = {0, 20, 80, 150, 210, 230}, PUNE_KM = {0, 8, 45, 100, 160, 165};
    private static final Bus[] BUSES = {
        new Bus("1001", "MUMBAI CENTRAL-SWARGATE", "AS", 6 * 60 + 30, PUNE_STOPS, PUNE_MINS, PUNE_KM),
        new Bus("1002", "MUMBAI CENTRAL-SWARGATE", "SL", 9 * 60 + 15, PUNE_STOPS, PUNE_MINS, PUNE_KM),
        new Bus("2001", "MUMBAI CENTRAL-NASHIK CBS", "OD", 7 * 60,
                new String[] {"MCT", "DDR", "THN", "NSK"}, new int[] {0, 20, 60, 240}, new int[] {0, 8, 35, 170})};

    private static final class Ticket {
        final String no, bus, from, till, date, time; final int[] seats; final String[] passengers;
        Ticket(String no, String bus, String from, String till, String date, String time, int[] seats, String... passengers) {
            this.no = no; this.bus = bus; this.from = from; this.till = till; this.date = date;
            this.time = time; this.seats = seats; this.passengers = passengers;
        }
    }

    private static final class User {
        final String name, first, last, dob, mobile, question, answer; volatile String password;
        final String[] emails; final String[][] passengers; final Ticket[] tickets;
        User(String name, String password, String first, String last, String[] emails, String dob, String mobile,
             String question, String answer, String[][] passengers, Ticket[] tickets) {
            this.name = name; this.password = password; this.first = first; this.last = last; this.emails = emails;
            this.dob = dob; this.mobile = mobile; this.question = question; this.answer = answer;
            this.passengers = passengers; this.tickets = tickets;
        }
    }

    private static final User[] USERS = {
        new User("ramesh", "ramesh@123", "Ramesh", "Patil", new String[] {"ramesh.patil@example.com"}, "12/05/1985",
            "9822012345", "What is the name of your first school?", "Vidya Mandir",
            new String[][] {{"P1", "Ramesh Patil", "12/05/1985", "Male", "41"}, {"P2", "Sunita Patil", "03/09/1988", "Female", "38"}},
            new Ticket[] {
                new Ticket("T10001", "1001", "MCT", "PNS", "2026-12-20", "06:30", new int[] {5, 6}, "Ramesh Patil", "Sunita Patil"),
                new Ticket("T10002", "2001", "DDR", "NSK", "2027-01-05", "07:20", new int[] {12}, "Ramesh Patil")}),
        new User("guestuser134", "GUEST_PASSWORD_PLACEHOLDER", "Guest", "User", new String[] {"guest@example.com"},
            "01/01/1990", "9234567890", null, null, new String[0][], new Ticket[0]),
        new User("sunita", "sunita@123", "Sunita", "Patil", new String[] {"sunita.patil@example.com"}, "03/09/1988",
            "9822054321", "What is your favourite dish?", "Puran Poli", new String[0][], new Ticket[0])};

    private static final class Session {
        volatile String captcha; volatile User user;
        final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<String, Session>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static HttpsServer server;

    private BookingSite() {
    }

    // ---- API ----------------------------------------------------------------------------------

    /** Starts the HTTPS server once per JVM (later calls do nothing) on 127.0.0.1:443. */
    public static synchronized void start() {
        if (server != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
            try { keys.load(in, pw); } finally { in.close(); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", BookingSite::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "booking-site"); t.setDaemon(true); return t; }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("booking site stand-in could not start on port 443", e);
        }
    }

    /** The captcha code last issued to this session (PHPSESSID), or null. */
    public static String captcha(String sessionId) {
        Session s = sessionId == null ? null : SESSIONS.get(sessionId);
        return s == null ? null : s.captcha;
    }

    // ---- dispatch -----------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            Session s = session(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ticket_booking/captcha.php")) {
                String code = code(5);
                s.captcha = code;
                send(ex, 200, "image/png", png(code));
                return;
            }
            String html = page(path, p, s);
            if (html == null) send(ex, 404, "text/html; charset=UTF-8", html("Not Found", "<h1>Not Found</h1>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String page(String path, Map<String, String> p, Session s) {
        User u = s.user;
        switch (path) {
            case "/ticket_booking/index.php": return u != null ? welcome(u) : login("");
            case "/user_loginprocess.php": return doLogin(p, s);
            case "/logout.php": s.user = null; return login("");
            case "/ticket_booking/getbuscd1.php": return stopNames(get(p, "name"));
            case "/ticket_booking/bus.php": return busList(p, s);
            case "/ticket_booking/getAvailability.php": return availability(p);
            case "/ticket_booking/getFare.php": return fare(p);
            case "/ticket_booking/getStops.php": return stops(p);
            case "/ticket_booking/frmrightframe.php": return bookingPage(p, s);
            case "/ticket_booking/seat_lookup.php": return seatLookup(p);
            case "/ticket_booking/availability_lookup.php": return seatMap(p);
            case "/users/forgotPassword.php": return forgot(p);
            case "/users/my_tickets.php": return u == null ? login("") : myTickets(u);
            case "/ticket_booking/final_tkt.php": return u == null ? login("") : ticket(u, get(p, "cd1"));
            case "/users/frmpassenger.php": return u == null ? login("") : passengers(u);
            case "/users/frmeditProfile.php": return u == null ? login("") : profile(u);
            default: return null;
        }
    }

    // ---- pages --------------------------------------------------------------------------------

    private static String login(String message) {
        return html("Login", message + "<form method=\"post\" action=\"/user_loginprocess.php\"><table>"
            + "<tr><td>User Name / Email ID</td><td><input type=\"text\" name=\"username\"></td></tr>"
            + "<tr><td>Password</td><td><input type=\"password\" name=\"pwd\"></td></tr>"
            + "<tr><td><img src=\"captcha.php\"></td><td><input type=\"text\" name=\"security\"></td></tr>"
            + "<tr><td colspan=\"2\"><input type=\"submit\" name=\"login\" value=\"Login\"></td></tr></table></form>");
    }

    private static String welcome(User u) {
        return html("Home", "<p>Welcome " + u.first + "</p><a href=\"/logout.php\">Logout</a>");
    }

    private static String doLogin(Map<String, String> p, Session s) {
        String captcha = s.captcha;
        s.captcha = null;
        User u = userByNameOrEmail(get(p, "username"));
        String pwd = get(p, "pwd"), password = null;
        if (pwd.startsWith("t=") && pwd.endsWith("ab") && pwd.length() >= 4) {
            try {
                password = new String(Base64.getDecoder().decode(pwd.substring(2, pwd.length() - 2)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                password = null;
            }
        }
        if (u == null || captcha == null || !captcha.equals(get(p, "security")) || !u.password.equals(password)) {
            return login("<p class=\"error\">Login failed: wrong user name, password or security code.</p>");
        }
        s.user = u;
        return welcome(u);
    }

    private static String stopNames(String typed) {
        if (typed.isEmpty()) return "";
        List<String> names = new ArrayList<String>();
        for (String[] stop : STOPS) if (stop[0].equalsIgnoreCase(typed)) names.add(stop[1]);
        for (String[] stop : STOPS) {
            if (stop[1].toUpperCase().startsWith(typed.toUpperCase()) && !names.contains(stop[1])) names.add(stop[1]);
        }
        return String.join("|", names);
    }

    private static String busList(Map<String, String> p, Session s) {
        String token = code(16);
        s.tokens.add(token);
        final String from = stopCode(get(p, "fromstop")), till = stopCode(get(p, "tostop"));
        String type = get(p, "cboservicetype");
        LocalDate date = journeyDate(get(p, "jrdt"));
        StringBuilder rows = new StringBuilder();
        if (from != null && till != null && date != null) {
            List<Bus> buses = new ArrayList<Bus>();
            for (Bus b : BUSES) {
                if (b.at(from) >= 0 && b.at(from) < b.at(till) && (type.isEmpty() || type.equalsIgnoreCase("ALL") || type.equalsIgnoreCase(b.type))) buses.add(b);
            }
            Collections.sort(buses, Comparator.comparing((Bus b) -> b.time(b.at(from))));
            int n = 0;
            for (Bus b : buses) {
                String dep = b.time(b.at(from));
                String info = String.join("|", b.no + "-" + date.format(DateTimeFormatter.BASIC_ISO_DATE), date.toString(), dep,
                    b.type, b.no, b.route, from, till, "0", "0", String.valueOf(RESERVATION), String.valueOf(km(b, from, till)));
                rows.append("<tr class=\"even_TR\"><td>").append(++n).append("</td><td><input type=\"radio\" name=\"ticInfor\" value=\"")
                    .append(info).append("\"></td>").append(td(dep)).append(td(b.route)).append(td(TYPE_LABELS.get(b.type))).append("</tr>");
            }
        }
        return html("Available Buses", "<div id=\"myDiv\"><form name=\"frmBus\" method=\"post\" action=\"frmrightframe.php\"><table>"
            + "<tr><td><input type=\"hidden\" name=\"token\" value=\"" + token + "\"/></td></tr>"
            + "<tr><th>Sr. No.</th><th>Select</th><th>Departure</th><th>Route</th><th>Bus Type</th></tr>"
            + rows + "</table></form></div>");
    }

    private static String availability(Map<String, String> p) {
        Bus b = bus(get(p, "bsNo"));
        LocalDate date = isoDate(get(p, "dptDt"));
        StringBuilder rows = new StringBuilder("<tr><th>Sr. No.</th><th>Date</th><th>Total Seats</th><th>Available Seats</th></tr>");
        if (b != null && date != null) {
            for (int i = 0; i < 3; i++) {
                LocalDate d = date.plusDays(i);
                Set<Integer> taken = taken(b.no, d.toString());
                int general = 0, ladies = 0;
                for (int seat = 1; seat <= GENERAL_SEATS + LADIES_SEATS; seat++) {
                    if (!taken.contains(seat)) { if (seat <= GENERAL_SEATS) general++; else ladies++; }
                }
                rows.append("<tr>").append(td(String.valueOf(i + 1))).append(td(d.format(DateTimeFormatter.ofPattern("dd/MM/yy"))))
                    .append(td("(G-" + GENERAL_SEATS + ",L-" + LADIES_SEATS + ")")).append(td("(G-" + general + ",L-" + ladies + ")")).append("</tr>");
            }
        }
        return html("Seat Availability", framed(new String[] {"Seat Availability", "Bus No. " + get(p, "bsNo"),
            get(p, "frm") + " to " + get(p, "till")}, "<table>" + rows + "</table>"));
    }

    private static String fare(Map<String, String> p) {
        Bus b = bus(get(p, "bsNo"));
        long adult = b == null ? 0 : adultFare(b, get(p, "frm"), get(p, "till"));
        return html("Fare", "<table><tr><td>Adult Fare</td><td id=\"adult_fare\">" + adult + "</td></tr>"
            + "<tr><td>Child Fare</td><td id=\"child_fare\">" + (adult + 1) / 2 + "</td></tr></table>");
    }

    private static String stops(Map<String, String> p) {
        Bus b = bus(get(p, "field"));
        StringBuilder rows = new StringBuilder("<tr><th>Stop Name</th><th>Boarding</th><th>Alighting</th>"
            + "<th>Arrival Time</th><th>District</th><th>Tahsil</th></tr>");
        for (int i = 0; b != null && i < b.stops.length; i++) {
            String[] stop = stop(b.stops[i]);
            rows.append("<tr>").append(td(stop[1])).append(td(i < b.stops.length - 1 ? "Yes" : "No")).append(td(i > 0 ? "Yes" : "No"))
                .append(td(i == 0 ? "00:00" : b.time(i))).append(td(stop[2])).append(td(stop[3])).append("</tr>");
        }
        return html("Bus Stops", framed(new String[] {"Bus Stops", "Bus No. " + get(p, "field"), "Route " + get(p, "field2"),
            "Bus Type " + get(p, "bt")}, "<table>" + rows + "</table>"));
    }

    private static String bookingPage(Map<String, String> p, Session s) {
        if (!s.tokens.contains(get(p, "token"))) return html("Invalid request", "<p>Invalid request</p>");
        String[] info = get(p, "ticInfor").split("\\|");
        Bus b = info.length > 7 ? bus(info[4]) : null;
        StringBuilder board = new StringBuilder("<option value=\"\">select</option>");
        StringBuilder alight = new StringBuilder("<option value=\"\">select</option>");
        if (b != null) {
            int from = b.at(info[6]), till = b.at(info[7]);
            for (int i = Math.max(from, 0); from >= 0 && i < till; i++) {
                if (i < b.stops.length - 1) board.append(option(b.stops[i]));
            }
            for (int i = from + 1; from >= 0 && i <= till; i++) {
                if (i > 0) alight.append(option(b.stops[i]));
            }
        }
        return html("Book Ticket", "<form name=\"frmBook\" method=\"post\"><table>"
            + "<tr><td>Bus No.</td><td>" + (b == null ? "" : b.no + " " + b.route) + "</td></tr>"
            + "<tr><td>Boarding Point</td><td><select id=\"board_to\" name=\"board_to\">" + board + "</select></td></tr>"
            + "<tr><td>Alighting Point</td><td><select id=\"arrv_to\" name=\"arrv_to\">" + alight + "</select></td></tr>"
            + "</table></form>");
    }

    private static String seatLookup(Map<String, String> p) {
        String time = get(p, "time"), bsn = get(p, "bsn");
        Set<Integer> taken = taken(bsn, time.length() >= 10 ? time.substring(0, 10) : time);
        String[] quotas = get(p, "quota_seq").split(",");
        int n = 0;
        try { n = Integer.parseInt(get(p, "no").trim()); } catch (NumberFormatException e) { n = 0; }
        StringBuilder rows = new StringBuilder("<tr><th>Passenger</th><th>Quota</th><th>Seat No.</th></tr>");
        for (int i = 1; i <= n; i++) {
            String q = i <= quotas.length && quotas[i - 1].trim().equals("L") ? "L" : "G";
            int first = q.equals("L") ? GENERAL_SEATS + 1 : 1, last = q.equals("L") ? GENERAL_SEATS + LADIES_SEATS : GENERAL_SEATS;
            String seat = "";
            for (int k = first; k <= last && seat.isEmpty(); k++) {
                if (taken.add(k)) seat = String.valueOf(k);
            }
            rows.append("<tr>").append(td(String.valueOf(i))).append("<td>").append(q).append("<input type=\"hidden\" name=\"q")
                .append(i).append("\" value=\"").append(q).append("\"></td>").append(td(seat)).append("</tr>");
        }
        return html("Select Seat", "<p>Bus " + bsn + " on " + time + "</p><div id=\"seats\"><table>" + rows + "</table></div>");
    }

    private static String seatMap(Map<String, String> p) {
        String time = get(p, "time"), bsn = get(p, "bsn");
        Set<Integer> taken = taken(bsn, time.length() >= 10 ? time.substring(0, 10) : time);
        StringBuilder rows = new StringBuilder();
        for (int seat = 1; seat <= GENERAL_SEATS + LADIES_SEATS; seat++) {
            if (seat % 5 == 1) rows.append("<tr>");
            String state = taken.contains(seat) ? "booked" : "free";
            rows.append("<td class=\"").append(state).append("\">").append(seat).append(seat > GENERAL_SEATS ? " (L)" : "")
                .append(" ").append(state).append("</td>");
            if (seat % 5 == 0) rows.append("</tr>");
        }
        return html("Seat Map", "<p>Bus " + bsn + " on " + time + "</p><table id=\"seatmap\">" + rows + "</table>");
    }

    private static String forgot(Map<String, String> p) {
        User u = null;
        for (User x : USERS) for (String e : x.emails) if (e.equalsIgnoreCase(get(p, "emailID").trim())) u = x;
        if (u == null || u.question == null) return html("Forgot Password", "<p>Email ID not registered</p>");
        if (!p.containsKey("ans")) {
            return html("Forgot Password", "<form method=\"post\"><table><tr id=\"securePwd1\"><td>Security Question</td><td>"
                + u.question + "</td></tr><tr><td>Answer</td><td><input type=\"text\" name=\"ans\"></td></tr></table></form>");
        }
        if (!u.answer.equalsIgnoreCase(get(p, "ans").trim())) return html("Forgot Password", "<p>Please Enter correct security Answer.</p>");
        u.password = code(8).toLowerCase();
        return html("Forgot Password", "<p>Your new password has been sent to your registered email ID.</p>");
    }

    private static String myTickets(User u) {
        StringBuilder rows = new StringBuilder("<tr class=\"even_TR\"><th>Sr. No.</th><th>Ticket No.</th><th>From</th>"
            + "<th>To</th><th>Journey Date</th><th>Departure</th></tr>");
        int n = 0;
        for (Ticket t : u.tickets) {
            rows.append("<tr class=\"even_TR\">").append(td(String.valueOf(++n))).append("<td><a href=\"../ticket_booking/final_tkt.php?cd1=")
                .append(t.no).append("&cd2=1\">").append(t.no).append("</a></td>").append(td(t.from)).append(td(t.till))
                .append(td(LocalDate.parse(t.date).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))).append(td(t.time)).append("</tr>");
        }
        return html("My Tickets", "<table>" + rows + "</table>");
    }

    private static String ticket(User u, String no) {
        Ticket t = null;
        for (Ticket x : u.tickets) if (x.no.equals(no)) t = x;
        if (t == null) return login("");
        Bus b = bus(t.bus);
        long fare = adultFare(b, t.from, t.till) * t.seats.length + RESERVATION;
        StringBuilder seats = new StringBuilder();
        for (int seat : t.seats) seats.append(seats.length() == 0 ? "" : ", ").append(seat);
        return html("Ticket " + t.no, "<table id=\"ticket\">" + row("Ticket No.", t.no) + row("Passengers", String.join(", ", t.passengers))
            + row("From", stop(t.from)[1]) + row("To", stop(t.till)[1])
            + row("Journey Date", LocalDate.parse(t.date).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))) + row("Departure", t.time)
            + row("Bus", b.no + " " + b.route + " " + TYPE_LABELS.get(b.type)) + row("Seats", seats.toString())
            + row("Total Fare", "Rs. " + fare) + "</table>");
    }

    private static String passengers(User u) {
        StringBuilder rows = new StringBuilder("<tr><th>Select</th><th>Name</th><th>Date of Birth</th><th>Gender</th><th>Age</th></tr>");
        for (String[] x : u.passengers) {
            rows.append("<tr><td><input type=\"checkbox\" name=\"pid[]\" value=\"").append(x[0]).append("\"></td>").append(td(x[1]))
                .append("<td><input type=\"hidden\" name=\"dob1\" value=\"").append(x[2]).append("\">").append(x[2]).append("</td>")
                .append(td(x[3])).append(td(x[4])).append("</tr>");
        }
        rows.append("<tr><td colspan=\"5\"><input type=\"submit\" name=\"delete\" value=\"Delete\"></td></tr>");
        return html("My Passengers", framed(new String[] {"My Passengers", u.first + " " + u.last, "Saved passengers"},
            "<form name=\"frmPassenger\" method=\"post\"><table>" + rows + "</table></form>"));
    }

    private static String profile(User u) {
        StringBuilder emails = new StringBuilder();
        for (String e : u.emails) emails.append(row("Email ID", input("email", e)));
        return html("Edit Profile", "<form name=\"frmProfile\" method=\"post\"><table>" + row("First Name", input("fname", u.first))
            + row("Last Name", input("lname", u.last)) + emails + row("Date of Birth", input("dob", u.dob))
            + row("Mobile No.", input("mobile", u.mobile)) + "</table></form>");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** A body-level table: one row per line, then a row holding inner (so inner is row lines.length + 1). */
    private static String framed(String[] lines, String inner) {
        StringBuilder sb = new StringBuilder("<table>");
        for (String line : lines) sb.append("<tr>").append(td(line)).append("</tr>");
        return sb.append("<tr><td>").append(inner).append("</td></tr></table>").toString();
    }

    private static String td(String s) { return "<td>" + s + "</td>"; }
    private static String row(String label, String value) { return "<tr>" + td(label) + td(value) + "</tr>"; }
    private static String input(String name, String value) { return "<input type=\"text\" name=\"" + name + "\" value=\"" + value + "\">"; }
    private static String option(String code) { return "<option value=\"" + code + "\">" + stop(code)[1] + "</option>"; }

    private static String[] stop(String code) {
        for (String[] s : STOPS) if (s[0].equals(code)) return s;
        return new String[] {code, code, "", ""};
    }

    private static String stopCode(String name) {
        for (String[] s : STOPS) if (s[1].equalsIgnoreCase(name.trim())) return s[0];
        return null;
    }

    private static Bus bus(String no) {
        for (Bus b : BUSES) if (b.no.equals(no.trim())) return b;
        return null;
    }

    private static User userByNameOrEmail(String id) {
        for (User u : USERS) {
            if (u.name.equalsIgnoreCase(id.trim())) return u;
            for (String e : u.emails) if (e.equalsIgnoreCase(id.trim())) return u;
        }
        return null;
    }

    private static int km(Bus b, String from, String till) { return b.km[b.at(till)] - b.km[b.at(from)]; }

    private static long adultFare(Bus b, String from, String till) {
        if (b.at(from) < 0 || b.at(till) < 0) return 0;
        Double rate = RATES.get(b.type);
        return Math.round(km(b, from, till) * (rate == null ? 1.0 : rate));
    }

    /** Seats of all users' booked tickets for that bus and date (yyyy-MM-dd). */
    private static Set<Integer> taken(String busNo, String date) {
        Set<Integer> taken = new java.util.HashSet<Integer>();
        for (User u : USERS) for (Ticket t : u.tickets) {
            if (t.bus.equals(busNo.trim()) && t.date.equals(date)) for (int seat : t.seats) taken.add(seat);
        }
        return taken;
    }

    /** "d-m-yy" (e.g. 18-12-26) to a date, or null. */
    private static LocalDate journeyDate(String s) {
        try {
            String[] f = s.trim().split("-");
            int y = Integer.parseInt(f[2]);
            return LocalDate.of(y < 100 ? 2000 + y : y, Integer.parseInt(f[1]), Integer.parseInt(f[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDate isoDate(String s) {
        try { return LocalDate.parse(s.trim()); } catch (RuntimeException e) { return null; }
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        return sb.toString();
    }

    private static byte[] png(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 12, 29);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String c = part.trim();
                if (c.startsWith("PHPSESSID=") && c.length() > 10) return SESSIONS.computeIfAbsent(c.substring(10), k -> new Session());
            }
        }
        return new Session();
    }

    private static void parse(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // No keep-alive: the app's pooled HTTP client (loopj on HttpClient 4) was seen to fail now and then
        // with "Connection has been shut down" when concurrent requests reused pooled connections.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
