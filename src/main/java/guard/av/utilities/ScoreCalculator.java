/*
 * Computes a per-package risk score: calculate looks the package up by name, adds points for a
 * non-system app with no installer record, and wraps the total in a ScanProgress. With the single
 * rule, the score is always either 0 or 5.
 */
package guard.av.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import guard.av.scan.ScanProgress;

/**
 * Extra risk points for one package, which AppInventory adds to its count of dangerous
 * permissions: +5 for a non-system app with no known installer (side-loaded, the unknown source
 * that the app details screen warns of).
 */
public class ScoreCalculator {

    private final Context context;
    private final String packageName;

    /**
     * The package is looked up by its name; packageInfo and applicationInfo are not read.
     */
    public ScoreCalculator(Context context, String packageName, PackageInfo packageInfo, ApplicationInfo applicationInfo) {
        this.context = context;
        this.packageName = packageName;
    }

    /**
     * Returns the score as the progress of a ScanProgress.
     *
     * @throws PackageManager.NameNotFoundException when the package is not installed
     */
    public ScanProgress calculate() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException before any scoring when the name matches no installed
        // package.
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

        int score = 0;
        // A system app scores 0, whatever its installer.
        boolean systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        // A null installer name means the package manager has no record of what installed the app,
        // as with an APK installed by hand.
        if (!systemApp && pm.getInstallerPackageName(packageName) == null) {
            score += 5;
        }

        ScanProgress result = new ScanProgress();
        result.setProgress(score);
        return result;
    }
}
