/*
 * Store link built from the package_name string resource when the interface initializes.
 */
package guard.antivirus;

public interface StoreLinks {
	String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=" + AVApplication.getInstance().getString(R.string.package_name) + "&hl=en";
}
