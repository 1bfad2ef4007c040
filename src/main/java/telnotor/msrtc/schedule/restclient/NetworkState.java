/*
 * The two states MSRTCRestClient checks before sending any request.
 */
package telnotor.msrtc.schedule.restclient;

public enum NetworkState {
    CONNECTED ,
    DISSCONNECTED
}
