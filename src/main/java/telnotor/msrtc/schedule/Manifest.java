/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package telnotor.msrtc.schedule;

public final class Manifest {

	public static final class permission {
	
		public static final String C2D_MESSAGE = "telnotor.msrtc.schedule.permission.C2D_MESSAGE";
		
	}
	
}
