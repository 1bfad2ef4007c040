/*
 * Collects what the app knows about one bus service: the identity and timing fields that
 * MSRTCRestClient puts into request URLs, fares, per-stop data and per-entry seat availability.
 * Fields are filled in stages through setters. The stop list and stop maps stay null until set,
 * and areBusStopsFetched reports whether that has happened. Getters return the stored list and map
 * references themselves, so a caller that changes a returned collection changes this object. Being
 * Serializable, the object can only be written out if every value stored in it is serializable
 * too.
 */
package telnotor.msrtc.schedule.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BusDetails implements Serializable {

    /**
     * Posted back unchanged as ticInfor when MSRTCRestClient opens the booking page.
     */
    private String busInfo;

    /**
     * Trimmed before it is posted as token on the booking page, so it must be non-null by the time
     * getBookTicketPage runs.
     */
    private String tokenId;

    private String adultFare;

    private String childFare;

    private String reservationCharges;

    /**
     * Left null until setStops runs; areBusStopsFetched treats null as not yet fetched.
     */
    private List<String> stops;

    private Map<String, String> stopArrivalTime;

    private Map<String, Boolean> stopAlightingAllowed;

    private Map<String, Boolean> stopBoardingAllowed;

    private Map<String, String> stopDistrict;

    private Map<String, String> stopTahsil;

    /**
     * Starts as null, so readers must handle a null map until setBusAvailabilityDetailsDateWise is
     * called.
     */
    private Map<String, BusAvailabilityDetails> busAvailabilityDetailsDateWise = null;

    /**
     * The seat and fare queries send busTypeEncoded as bt, while the stop query sends busType as
     * bt; each must be filled for the request that uses it.
     */
    private String busDepartureTime, busRouteName, busType, busTypeEncoded;

    private String busNumber;

    /**
     * Sent as both dptDt and dt in the seat query, and as dept_tm on the booking page.
     */
    private String departureDate;

    /**
     * Sent as frm/till in the seat, fare and stop queries, and as from_st/to_st on the booking
     * page.
     */
    private String from, till;

    public String getBusDepartureTime() {
        return busDepartureTime;
    }

    public void setBusDepartureTime(String busDepartureTime) {
        this.busDepartureTime = busDepartureTime;
    }

    public String getBusRouteName() {
        return busRouteName;
    }

    public void setBusRouteName(String busRouteName) {
        this.busRouteName = busRouteName;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBusTypeEncoded() {
        return busTypeEncoded;
    }

    public void setBusTypeEncoded(String busTypeEncoded) {
        this.busTypeEncoded = busTypeEncoded;
    }

    public String getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(String busNumber) {
        this.busNumber = busNumber;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTill() {
        return till;
    }

    public void setTill(String till) {
        this.till = till;
    }

    public String getAdultFare() {
        return adultFare;
    }

    public void setAdultFare(String adultFare) {
        this.adultFare = adultFare;
    }

    public String getChildFare() {
        return childFare;
    }

    public void setChildFare(String childFare) {
        this.childFare = childFare;
    }

    public String getReservationCharges() {
        return reservationCharges;
    }

    public void setReservationCharges(String reservationCharges) {
        this.reservationCharges = reservationCharges;
    }

    public List<String> getStops() {
        return stops;
    }

    public void setStops(List<String> stops) {
        this.stops = stops;
    }

    public Map<String, String> getStopArrivalTime() {
        return stopArrivalTime;
    }

    public void setStopArrivalTime(Map<String, String> stopArrivalTime) {
        this.stopArrivalTime = stopArrivalTime;
    }

    public Map<String, Boolean> getStopAlightingAllowed() {
        return stopAlightingAllowed;
    }

    public void setStopAlightingAllowed(Map<String, Boolean> stopAlightingAllowed) {
        this.stopAlightingAllowed = stopAlightingAllowed;
    }

    public Map<String, Boolean> getStopBoardingAllowed() {
        return stopBoardingAllowed;
    }

    public void setStopBoardingAllowed(Map<String, Boolean> stopBoardingAllowed) {
        this.stopBoardingAllowed = stopBoardingAllowed;
    }

    public Map<String, String> getStopDistrict() {
        return stopDistrict;
    }

    public void setStopDistrict(Map<String, String> stopDistrict) {
        this.stopDistrict = stopDistrict;
    }

    public Map<String, String> getStopTahsil() {
        return stopTahsil;
    }

    public void setStopTahsil(Map<String, String> stopTahsil) {
        this.stopTahsil = stopTahsil;
    }

    public Map<String, BusAvailabilityDetails> getBusAvailabilityDetailsDateWise() {
        return busAvailabilityDetailsDateWise;
    }

    public void setBusAvailabilityDetailsDateWise(Map<String, BusAvailabilityDetails> busAvailabilityDetailsDateWise) {
        this.busAvailabilityDetailsDateWise = busAvailabilityDetailsDateWise;
    }

    /**
     * Checks only for null, so an empty list still counts as fetched.
     */
    public boolean areBusStopsFetched(){
        return this.stops != null;
    }

    public void setBusInfo(String busInfo) {
        this.busInfo = busInfo;
    }

    public String getBusInfo(){return this.busInfo;}

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }
}
