/*
 * Starts a scan of a package named in a received broadcast, unless the main screen is resumed or
 * the package is in the trusted set.
 */
package guard.av.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import guard.antivirus.MainActivity;
import guard.av.scan.TrustedPackages;
import guard.av.scanner.ScanningService;

public class AppInstallReceiver extends BroadcastReceiver
{
    private static final String TAG = AppInstallReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // strips the "package:" prefix
        String packageName = intent.getDataString().substring(8);
        Log.e(TAG, "onReceive: " + packageName);
        if(!MainActivity.activityResumed && !TrustedPackages.trustedPackages.contains(packageName))
        {
            Intent scanApkService = new Intent(context, ScanningService.class);
            scanApkService.putExtra("scan_type", 2);
            scanApkService.putExtra("scan_data", packageName);
            scanApkService.putExtra("scan_data_type","app");
            context.startService(scanApkService);
        }
    }
}
