package guard.av.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import guard.av.scan.ScanProgress;

/**
 * Extra risk points for one package, which AppInventory adds to its count of dangerous
 * permissions. The rule:
 * <ul>
 * <li>+5 for a non-system app with no known installer (side-loaded),</li>
 * <li>+5 for requesting SEND_SMS, RECEIVE_SMS or READ_SMS together with INTERNET,</li>
 * <li>+3 for requesting REQUEST_INSTALL_PACKAGES,</li>
 * <li>+3 for requesting SYSTEM_ALERT_WINDOW,</li>
 * <li>+5 for declaring a device admin receiver (guarded by BIND_DEVICE_ADMIN),</li>
 * <li>+5 for declaring an accessibility service (guarded by BIND_ACCESSIBILITY_SERVICE).</li>
 * </ul>
 * For example, a side-loaded app that reads SMS and has internet access scores 10.
 */
public class ScoreCalculator {

    private final Context context;
    private final String packageName;
    private final PackageInfo packageInfo;
    private final ApplicationInfo applicationInfo;

    /**
     * packageInfo and applicationInfo may be null; they are then looked up by package name. A
     * given packageInfo should carry permissions, receivers and services.
     */
    public ScoreCalculator(Context context, String packageName, PackageInfo packageInfo, ApplicationInfo applicationInfo) {
        this.context = context;
        this.packageName = packageName;
        this.packageInfo = packageInfo;
        this.applicationInfo = applicationInfo;
    }

    /**
     * Returns the score as the progress of a ScanProgress.
     *
     * @throws PackageManager.NameNotFoundException when the package is not installed
     */
    public ScanProgress calculate() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = packageInfo;
        if (info == null) {
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
                    | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
        }
        ApplicationInfo appInfo = applicationInfo != null ? applicationInfo : info.applicationInfo;
        if (appInfo == null) {
            appInfo = pm.getApplicationInfo(packageName, 0);
        }

        int score = 0;
        boolean systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (!systemApp && pm.getInstallerPackageName(packageName) == null) {
            score += 5;
        }

        boolean internet = requests(info, Manifest.permission.INTERNET);
        boolean sms = requests(info, Manifest.permission.SEND_SMS)
                || requests(info, Manifest.permission.RECEIVE_SMS)
                || requests(info, Manifest.permission.READ_SMS);
        if (sms && internet) {
            score += 5;
        }
        if (requests(info, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            score += 3;
        }
        if (requests(info, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            score += 3;
        }
        if (declaresReceiver(info, Manifest.permission.BIND_DEVICE_ADMIN)) {
            score += 5;
        }
        if (declaresService(info, Manifest.permission.BIND_ACCESSIBILITY_SERVICE)) {
            score += 5;
        }

        ScanProgress result = new ScanProgress();
        result.setProgress(score);
        return result;
    }

    private static boolean requests(PackageInfo info, String permission) {
        if (info.requestedPermissions != null) {
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean declaresReceiver(PackageInfo info, String permission) {
        if (info.receivers != null) {
            for (ActivityInfo receiver : info.receivers) {
                if (permission.equals(receiver.permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean declaresService(PackageInfo info, String permission) {
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                if (permission.equals(service.permission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
