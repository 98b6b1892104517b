/*
 * Builds the list of installed apps with a risk rating, through one lazily created shared
 * instance. getAllTasks skips system apps that are not on the messaging list and fills an AppEntry
 * for each remaining app. It then runs classifyApp, loadPermissions and computeRiskLevel in that
 * order and posts the finished list to the main thread. The order matters: classifyApp sets the
 * count that computeRiskLevel and the final filter read, and loadPermissions sets the priority
 * that computeRiskLevel adds its score to.
 */
package guard.av.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.Permission;
import guard.antivirus.RiskType;
import guard.antivirus.model.AppEntry;
import guard.antivirus.model.PermissionEntry;
import guard.av.utilities.ScoreCalculator;
import guard.av.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class AppInventory implements TaskRepository {

    private static String TAG = "f";

    private static AppInventory instance;
    final private Context context;

    /**
     * Creates the instance on the first call, using the application context from AVApplication,
     * and returns that same instance on later calls.
     */
    public static AppInventory getInstance() {
        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new AppInventory(AVApplication.getContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    private AppInventory(Context context) {
        this.context = context;
    }


    @Override
    public void getAllTasks(final TasksCallback callback) {
        // All package queries and scoring run on the background executor, and only the callback is
        // posted to the main thread, so onTasks receives the completed list there.
        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = AVApplication.getContext().getPackageManager();

                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                final List<AppEntry> entries = new ArrayList<>();
                for (ApplicationInfo app : packages) {
                    // FLAG_SYSTEM has the bit value 1, so masking with it yields 1 exactly for
                    // system apps; those are skipped unless their package is in
                    // MessagingAppPackages.messagingApps.
                    if (((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                            && !MessagingAppPackages.messagingApps.contains(app.packageName)
                            ) {
                        continue;
                    }
                    AppEntry entry = new AppEntry();
                    entry.setPackageName(app.packageName);
                    entry.setName(pm.getApplicationLabel(app).toString());
                    entry.setCategory(pm.getInstallerPackageName(app.packageName));
                    entry.setNote(app.sourceDir);
                    entry.setIcon(pm.getApplicationIcon(app));


                    classifyApp(entry, app);
                    loadPermissions(entry);
                    computeRiskLevel(entry);
                    // Only a kept system app can have count 0, so this drops system messaging apps
                    // that are currently disabled, while disabled user apps stay in the list.
                    if (entry.getCount() == 0 && !app.enabled) {
                        continue;
                    }

                    entries.add(entry);

                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTasks(entries);
                    }
                });
            }
        });
    }

    @Override
    public void getCounts(TaskCountsCallback callback) {

    }

    @Override
    public void getTask(String packageName, TaskCallback callback) {

    }

    @Override
    public void onTaskAdded(AppEntry entry) {

    }

    @Override
    public void onClear() {

    }


    /**
     * Compares only the part after the last dot, ignoring case, with the toString of each
     * Permission and RiskType constant; for android.permission.CAMERA the compared text is CAMERA.
     * A name without dots is compared whole. A name made only of dots splits to an empty array, so
     * the index throws and loadPermissions skips that permission.
     */
    private boolean isRiskName(String name) {

        String[] names = name.split("\\.");
        String s = names[names.length - 1];
        boolean flg = false;
        for (Permission rt : Permission.values()) {
            if (s.equalsIgnoreCase(rt.toString()))
                flg = true;
        }
        for (RiskType rt : RiskType.values()) {
            if (s.equalsIgnoreCase(rt.toString()))
                flg = true;
        }
        return flg;
    }

    /**
     * Adds the ScoreCalculator progress for the package to the priority left by loadPermissions,
     * then maps the total to a color code from 0 to 3. For example, 3 dangerous permissions plus a
     * score of 4 gives 7, which falls in 6 to 20 and yields color 2.
     */
    private AppEntry computeRiskLevel(AppEntry entry) {
        try {
            ScoreCalculator scoreCalculator = new ScoreCalculator(AVApplication.getContext(), entry.getPackageName(), null, null);

            ScanProgress progress = scoreCalculator.calculate();
            entry.setPriority(entry.getPriority() + progress.getProgress());
            // A trusted app (count 2) gets color 0 whatever its priority, because this test comes
            // first; a non-zero negative total matches no branch and leaves the color unset.
            if (entry.getPriority() == 0 || entry.getCount() == 2) {
                entry.setColor(0);

            } else if (entry.getPriority() > 0 && entry.getPriority() <= 5) {
                entry.setColor(1);

            } else if (entry.getPriority() > 5 && entry.getPriority() <= 20) {
                entry.setColor(2);
            } else if (entry.getPriority() > 20) {
                entry.setColor(3);
            }

        } catch (Exception e) {
            // A scoring failure is only printed, and the entry is still returned, possibly without
            // a new color.
            e.printStackTrace();

        }
        return entry;
    }

    /**
     * Only permissions passing isRiskName are looked up. A base protection level (flag bits
     * dropped) of NORMAL goes to def; anything else goes to dang.
     * Dangerous ones come first in the stored list. Priority is set only when dang is non-empty.
     * An unresolvable permission is skipped, and an unknown package yields an empty list.
     */
    private AppEntry loadPermissions(AppEntry entry) {
        PackageManager packageManager = AVApplication.getContext().getPackageManager();
        List<PermissionEntry> dang = new ArrayList<>();
        List<PermissionEntry> def = new ArrayList<>();
        try {
            PackageInfo apps = packageManager.getPackageInfo(entry.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A package that requests nothing leaves both lists empty, so the entry gets an empty
            // permission list and keeps its previous priority.
            if (apps.requestedPermissions == null || apps.requestedPermissions.length <= 0) {
                // no permissions requested
            } else {
                for (String permission : apps.requestedPermissions) {
                    try {
                        if (isRiskName(permission)) {
                            PermissionInfo pi = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                            PermissionEntry appInfo = new PermissionEntry();
                            // A missing name or description is stored as n/a, so these two fields
                            // never hold null.
                            if (pi.name != null)
                                appInfo.setPermissionName(pi.name);
                            else
                                appInfo.setPermissionName("n/a");

                            CharSequence description = pi.loadDescription(packageManager);
                            String detail = description != null ? description.toString() : null;
                            if (detail != null)
                                appInfo.setDescription(detail);
                            else
                                appInfo.setDescription("n/a");
                            // The base level without its flag bits: Android 8+ declares e.g.
                            // CAMERA "dangerous|instant" and INTERNET "normal|instant".
                            int level = pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                            appInfo.setProtectionLevel(level);

                                if (level == PermissionInfo.PROTECTION_NORMAL) {
                                    def.add(appInfo);
                                } else {
                                    dang.add(appInfo);
                                }
                        }

                    } catch (Exception ex) {

                    }
                }


            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        List<PermissionEntry> arrayList = new ArrayList<>();
        if (dang.size() > 0) {
            arrayList.addAll(dang);
            // Priority becomes the count of dangerous permissions and replaces any earlier value.
            // For example, it is 2 when CAMERA and READ_CONTACTS both pass isRiskName.
            // computeRiskLevel later adds its score to this value.
            entry.setPriority(dang.size());
        }
        if (def.size() > 0) {
            arrayList.addAll(def);
        }
        entry.setEntries(arrayList);
        return entry;
    }


    /**
     * Stores a category code in count: 0 for system apps, 2 for packages in
     * TrustedPackages.trustedPackages and 1 for the rest. The system test comes first, so a system
     * app on the trusted list still gets 0.
     */
    private AppEntry classifyApp(AppEntry entry, ApplicationInfo app) {
        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            entry.setCount(0);

        } else if (TrustedPackages.trustedPackages.contains(app.packageName)) {
            entry.setCount(2);

        } else {
            entry.setCount(1);

        }
        return entry;
    }

}
