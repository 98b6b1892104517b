/*
 * Holds the global ads switch; loading this class first initializes the application, then turns
 * ads off.
 */
package guard.antivirus;

public class AdConfig {

	public static boolean adsEnabled;

	static {
		AVApplication.initialize();

		adsEnabled = false;
	}
}
