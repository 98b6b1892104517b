/*
 * Responds to a broadcast by flagging the cached task repository for refresh and rebuilding the
 * shared list of installed non-system apps from scratch.
 */
package guard.av.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.av.scan.CachedTaskRepository;
import guard.antivirus.model.BrowserEntry;

import java.util.ArrayList;
import java.util.List;

public class AppsChangedReceiver extends BroadcastReceiver
{
    private static final String logTag = AppsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(logTag, "onReceive: apps changed");
        // The refresh flag is raised before the rebuild, whether or not any app entry gets added.
        CachedTaskRepository.needsRefresh = true;
        // The list is replaced rather than cleared, so entries from an earlier broadcast are
        // dropped and the loop below starts from empty.
        BrowserEntry.apps = new ArrayList<>();
        PackageManager packageManager = AVApplication.getInstance().getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if (packages.size() > 0) {
            for (ApplicationInfo packageInfo : packages) {
                // Only apps without FLAG_SYSTEM are kept, and each is added as a non-system entry
                // already selected.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Installed apps
                    try {
                        // If one package fails, its trace is printed and it is skipped, so the
                        // loop goes on with the rest.
                        BrowserEntry entry = new BrowserEntry();
                        entry.setLabel(packageManager.getApplicationLabel(packageInfo).toString());
                        entry.setSourceDir(packageInfo.sourceDir);
                        entry.setSystemApp(false);
                        entry.setSelected(true);
                        BrowserEntry.apps.add(entry);
                    } catch (Exception pne)
                    {
                        pne.printStackTrace();
                    }
                }
            }
        }
    }
}
