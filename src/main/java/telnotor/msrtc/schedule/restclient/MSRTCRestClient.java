/*
 * Wraps one shared AsyncHttpClient that carries a session cookie and offers one method per server
 * page. Most public methods first set retries and timeout on the shared client, then build a URL
 * or form and hand it to sendGetRequest or sendPostRequest. Those two report failure straight to
 * the handler when the stored state is not CONNECTED. The retry and timeout settings live on the
 * shared client, so a method that does not set them uses whatever the previous call left. Results
 * arrive later through the caller's handler.
 */
package telnotor.msrtc.schedule.restclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;
import java.util.UUID;

import telnotor.msrtc.schedule.constants.MSRTCRESTConstants;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.models.BusDetails;
import telnotor.msrtc.schedule.models.BusSearchOptions;
import telnotor.msrtc.schedule.models.LoginDetails;

public class MSRTCRestClient {
    /**
     * Static and shared. Each constructor run replaces it, so instances created earlier then send
     * through the new client too.
     */
    private static AsyncHttpClient client;

    private NetworkState currentNetworkState;

    private static MSRTCRestClient clientInstance;

    private Context applicationContext;

    /**
     * Values in milliseconds for setMaxRetriesAndTimeout. Only the bus search uses the long one.
     */
    private final int MAX_TIMEOUT = 70000;
    private final int MIN_TIMEOUT = 10000;

    /**
     * applicationContext must be assigned before getUUIDForSession runs, because that method reads
     * the field. The same session id goes into this client's Cookie header and into the WebView
     * CookieManager, so WebView pages share the session. Circular redirects are allowed so that a
     * redirect chain which revisits a URL is followed instead of failing.
     */
    private MSRTCRestClient(Context applicationContext){
        currentNetworkState = NetworkState.CONNECTED;
        this.applicationContext = applicationContext;
        client = new AsyncHttpClient();

        String uuid = getUUIDForSession(applicationContext);
        client.addHeader("Cookie","PHPSESSID=" + uuid);

        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie("http://public.msrtcors.com", "PHPSESSID="+uuid);

    }

    /**
     * Builds the instance on first use, which is detected by the static client still being null.
     * After that it returns the existing instance and ignores the context passed in.
     */
    public static MSRTCRestClient getInstance(Context applicationContext){
        if(client == null)
            clientInstance = new MSRTCRestClient(applicationContext);
        return clientInstance;
    }

    /**
     * Replaces the singleton with a new instance. That also builds a new client and session id: a
     * random one if nobody is logged in, the stored one otherwise. The new instance starts
     * CONNECTED.
     */
    public static void generateNewClientInstance(Context applicationContext){
        clientInstance= new MSRTCRestClient(applicationContext);
    }

    /**
     * DISSCONNECTED also cancels every queued and running request with interruption allowed.
     * Setting CONNECTED only lets later requests through.
     */
    public void setCurrentNetworkState(NetworkState networkState){
        this.currentNetworkState = networkState;
        if(networkState == NetworkState.DISSCONNECTED)
            client.cancelAllRequests(true);
    }

    // A fresh session id is generated when nobody is logged in; otherwise the stored one is reused
    private String getUUIDForSession(Context context){
        // The login check uses the context passed in, while preferences come from the stored
        // field. If a user is logged in but no "uuid" entry exists, getString returns null.
        String uuidString;
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("com.telnotor.schedule",Context.MODE_PRIVATE);
        if(Util.getLoggedInUserName(context) == null){
            uuidString = UUID.randomUUID().toString();
            Util.saveUUID(sharedPreferences, uuidString);
        }else{
            uuidString = sharedPreferences.getString("uuid",null);
        }

        return uuidString;
    }

    public void getLoginIndexPage(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        sendGetRequest(this.applicationContext,"https://public.msrtcors.com/ticket_booking/index.php", responseHandler);
    }

    public void postLoginRequest(LoginDetails loginDetails, AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        RequestParams requestParams= new RequestParams();
        Map<String,String> loginParams = loginDetails.getLoginParameters();
        // Copies every login map entry into the form, so any extra key added to the map is posted
        // too.
        for(String loginParamKey : loginParams.keySet()){
            requestParams.put(loginParamKey,loginParams.get(loginParamKey));
        }
        sendPostRequest(this.applicationContext,"https://public.msrtcors.com/user_loginprocess.php", requestParams, responseHandler);
    }

    public void getCaptchaImage(String captchUrl, AsyncHttpResponseHandler asyncHttpResponseHandler){
        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        sendGetRequest(this.applicationContext,captchUrl,asyncHttpResponseHandler);
    }

    public void doLogOut(AsyncHttpResponseHandler responseHandler){
        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        sendGetRequest(this.applicationContext,"https://public.msrtcors.com/logout.php",responseHandler);
    }

    public void getStopNames(String stopStartName, String tag, AsyncHttpResponseHandler asyncHttpResponseHandler){
        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        // The tag and name are put into the query as given, with no encoding applied here.
        sendGetRequest(this.applicationContext,"https://public.msrtcors.com/ticket_booking/getbuscd1.php?field=" + tag + "&name=" + stopStartName,asyncHttpResponseHandler);
    }

    public void postAvailableBuses(BusSearchOptions searchOptions, AsyncHttpResponseHandler responseHandler){
        RequestParams requestParams= new RequestParams();
        Map<String,String> availableBusesParams = searchOptions.getBusSearchOptions();
        for(String paramKey : availableBusesParams.keySet()){
            requestParams.put(paramKey,availableBusesParams.get(paramKey));
        }
        // Set after the form is built; the search waits up to 70 seconds per try.
        client.setMaxRetriesAndTimeout(2,MAX_TIMEOUT);
        sendPostRequest(this.applicationContext,"https://public.msrtcors.com/ticket_booking/bus.php", requestParams, responseHandler);
    }

    /**
     * Sends the date and time twice (dptDt/dt and dptTm/tm). adult, child, resv and quota are
     * constants, and every bus value is concatenated without encoding.
     */
    public void getSeatAvailability(BusDetails bus, AsyncHttpResponseHandler responseHandler){
        String url = "https://public.msrtcors.com/ticket_booking/getAvailability.php?";
        url += "dptDt=" + bus.getDepartureDate() + "&";
        url += "dptTm=" + bus.getBusDepartureTime() + "&";
        url += "bsNo=" + bus.getBusNumber() + "&";
        url += "routeNm=" + bus.getBusRouteName() + "&";
        url += "frm=" + bus.getFrom() + "&";
        url += "till=" + bus.getTill() + "&";
        url += "bt=" + bus.getBusTypeEncoded() + "&";
        url += "adult=0&";
        url += "child=0&";
        url += "resv=10&";
        url += "dt=" + bus.getDepartureDate() + "&";
        url += "tm=" + bus.getBusDepartureTime() + "&";
        url += "quota=gen";

        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        sendGetRequest(this.applicationContext,url, responseHandler);
    }

    /**
     * Uses the same query as getSeatAvailability minus dt, tm and quota.
     */
    public void getFare(BusDetails bus, AsyncHttpResponseHandler responseHandler){
        String url = "https://public.msrtcors.com/ticket_booking/getFare.php?";
        url += "dptDt=" + bus.getDepartureDate() + "&";
        url += "dptTm=" + bus.getBusDepartureTime() + "&";
        url += "bsNo=" + bus.getBusNumber() + "&";
        url += "routeNm=" + bus.getBusRouteName() + "&";
        url += "frm=" + bus.getFrom() + "&";
        url += "till=" + bus.getTill() + "&";
        url += "bt=" + bus.getBusTypeEncoded() + "&";
        url += "adult=0&";
        url += "child=0&";
        url += "resv=10";

        client.setMaxRetriesAndTimeout(2,MIN_TIMEOUT);
        sendGetRequest(this.applicationContext,url, responseHandler);
    }

    public void getUserTickets(AsyncHttpResponseHandler responseHandler){
        sendGetRequest(applicationContext, "https://public.msrtcors.com/users/my_tickets.php", responseHandler);
    }

    public void getPassengerList(TextHttpResponseHandler responseHandler){
        sendGetRequest(applicationContext, "https://public.msrtcors.com/users/frmpassenger.php", responseHandler);
    }

    /**
     * Posts the same form as forgetPasswordResetPassword but without ans. Both allow only one
     * retry.
     */
    public void forgetPasswordGetSecurityQuestion(String emailId, AsyncHttpResponseHandler handler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailID", emailId);
        requestParams.put("login","Submit");
        client.setMaxRetriesAndTimeout(1, MIN_TIMEOUT);
        sendPostRequest(this.applicationContext,"https://public.msrtcors.com/users/forgotPassword.php", requestParams, handler);
    }

    public void forgetPasswordResetPassword(String emailId, String answer, AsyncHttpResponseHandler handler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("emailID", emailId);
        requestParams.put("login","Submit");
        requestParams.put("ans", answer);
        client.setMaxRetriesAndTimeout(1, MIN_TIMEOUT);
        sendPostRequest(this.applicationContext,"https://public.msrtcors.com/users/forgotPassword.php", requestParams, handler);
    }

    public void getTicketHTML(String ticketId, AsyncHttpResponseHandler asyncHttpResponseHandler){
        String ticketUrl = "https://public.msrtcors.com/ticket_booking/final_tkt.php?cd1=" + ticketId + "&cd2=1";
        sendGetRequest(this.applicationContext,ticketUrl,asyncHttpResponseHandler);
    }

    public void getUserProfile(AsyncHttpResponseHandler asyncHttpResponseHandler){
        sendGetRequest(this.applicationContext,"https://public.msrtcors.com/users/frmeditProfile.php",asyncHttpResponseHandler);
    }

    /**
     * Sends busType rather than busTypeEncoded, and sends the bus number and route name as field
     * and field2.
     */
    public void getBusStops(BusDetails bus, TextHttpResponseHandler responseHandler){
        String url = "https://public.msrtcors.com/ticket_booking/getStops.php?";
        url += "dptDt=" + bus.getDepartureDate() + "&";
        url += "dptTm=" + bus.getBusDepartureTime() + "&";
        url += "bt=" + bus.getBusType() + "&";
        url += "field=" + bus.getBusNumber() + "&";
        url += "field2=" + bus.getBusRouteName() + "&";
        url += "frm=" + bus.getFrom() + "&";
        url += "till=" + bus.getTill();
        sendGetRequest(this.applicationContext,url, responseHandler);
    }

    /**
     * Sends through the context passed in rather than the stored one. It calls trim on the token,
     * so a null token throws here.
     */
    public void getBookTicketPage(Context context, BusDetails bus, AsyncHttpResponseHandler bookTicketLandingPageResponseHandler){
        String url = "https://public.msrtcors.com/ticket_booking/frmrightframe.php";
        url+="?from_st="+bus.getFrom()+"&to_st="+bus.getTill()+"&dept_tm="+bus.getDepartureDate()+"&is_return=0&is_again=1";

        RequestParams requestParams = new RequestParams();
        requestParams.put("frmHidden", "bookTic");
        requestParams.put("ticInfor", bus.getBusInfo());
        requestParams.put("token", bus.getTokenId().trim());
        requestParams.put("booktype","gen");
        requestParams.put("ret_dt", "");

        sendPostRequest(context, url, requestParams, bookTicketLandingPageResponseHandler);
    }

    /**
     * When not CONNECTED, onFailure runs at once on the calling thread with NETWORK_ISSUE and null
     * headers, body and error, so handlers must accept those nulls.
     */
    private void sendGetRequest(Context applicationContext, String url, AsyncHttpResponseHandler responseHandler){
        if(currentNetworkState == NetworkState.CONNECTED)
            client.get(applicationContext,url, responseHandler);
        else
            responseHandler.onFailure(MSRTCRESTConstants.NETWORK_ISSUE, null, null, null);
    }

    /**
     * Follows the same offline rule as sendGetRequest, and the form is not sent.
     */
    private void sendPostRequest(Context applicationContext, String url,RequestParams requestParams,AsyncHttpResponseHandler responseHandler){
        if(currentNetworkState == NetworkState.CONNECTED)
            client.post(applicationContext,url, requestParams, responseHandler);
        else
            responseHandler.onFailure(MSRTCRESTConstants.NETWORK_ISSUE, null, null, null);
    }

}
