/*
 * Holds a single string constant used as a debug key.
 */
package telnotor.msrtc.schedule.constants;

public class AppDebugKey {

    public static final String AppDebugKey = "MSRTC-APP";
}
