/*
 * Drives the scan engine: each start request is queued on one worker thread, where scan builds a
 * list of targets (app APKs and files), runs ScanEngine on each, posts progress through the main
 * thread to the bus, and stores a report with its new threats. The static flags running and
 * stopRequested are shared with screens and with stop requests. pending counts queued scans on the
 * main thread and stops the service when it drops to zero. A stop request only sets stopRequested,
 * which the worker checks before each target.
 */
package guard.av.scanner;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import engine.api.Detection;
import engine.api.ScanEngine;

import guard.antivirus.BusProvider;
import guard.antivirus.measurement.InterruptedMeasurement;
import guard.antivirus.measurement.StartedMeasurement;
import guard.antivirus.measurement.Measurement;
import guard.antivirus.measurement.ProgressMeasurement;
import guard.antivirus.measurement.CompletedMeasurement;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.ThreatItem;
import guard.av.realtime.AlertDialogActivity;
import guard.av.storage.ReportDatabase;
import guard.av.storage.ScanSelectionDatabase;
import guard.av.utilities.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the scans, one after another on its own thread. Extra "scan_type": 0 scheduled, 1 on
 * demand (both cover the installed apps and the files of every storage root), 2 real time (one
 * app, "scan_data_type" "app", or one file or folder in "scan_data"), 3 the file and folder
 * selection saved in ScanSelectionDatabase. Extra "service_action" 1 stops the running scan.
 * Progress goes to the bus as measurements; the report and its threats go to ReportDatabase.
 */
public class ScanningService extends Service {

    private static final String TAG = ScanningService.class.getSimpleName();

    /**
     * Volatile because the main thread, the worker thread and other screens all read or write
     * them.
     */
    private static volatile boolean running;
    private static volatile boolean stopRequested;

    /**
     * A single thread, so queued scans run strictly one after another and packagesByPath needs no
     * locking.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Scans started and not yet finished; touched on the main thread only.
     */
    private int pending;
    /**
     * The installed packages by APK path, read once per scan; touched on the worker thread only.
     */
    private Map<String, String> packagesByPath;

    /**
     * True from the moment a scan is asked for until the last queued scan has ended.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Called by the launcher as it starts the service, so that a screen checking isRunning() right
     * after the start sees the scan before the service has been created.
     */
    public static void markRunning() {
        running = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("service_action", 0) == 1) {
            // With scans queued, a stop only ends the running scan early; stopRequested is cleared
            // when that scan ends, so scans queued behind it still run. With none queued the
            // service stops at once.
            if (pending > 0) {
                stopRequested = true;
            } else {
                running = false;
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        // Incremented here on the main thread and decremented in a runnable posted to the main
        // thread, so pending needs no lock.
        pending++;
        running = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    scan(intent);
                } catch (RuntimeException e) {
                    Log.e(TAG, "scan failed", e);
                } finally {
                    stopRequested = false;
                    if (intent != null) {
                        // Releases the wake lock held for this intent when a
                        // WakefulBroadcastReceiver started it; for other intents the call does
                        // nothing.
                        WakefulBroadcastReceiver.completeWakefulIntent(intent);
                    }
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last queued scan clears running and stops the service; e.g.
                            // with two scans queued, the end of the first leaves pending at 1.
                            if (--pending == 0) {
                                running = false;
                                stopSelf();
                            }
                        }
                    });
                }
            }
        });
        // Not sticky, so a killed service is not restarted to redo a scan.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops scans still queued and interrupts the worker thread.
        worker.shutdownNow();
        super.onDestroy();
    }

    /**
     * One scan target: a file, or an installed app's APK with its package.
     */
    private static class Target {
        final File file;
        final String packageName;

        Target(File file, String packageName) {
            this.file = file;
            this.packageName = packageName;
        }
    }

    private void scan(Intent intent) {
        // A null intent, or one without scan_type, is treated as an on-demand scan (type 1) of the
        // whole storage root.
        int scanType = intent == null ? 1 : intent.getIntExtra("scan_type", 1);
        String scanData = intent == null ? null : intent.getStringExtra("scan_data");
        long start = SystemClock.elapsedRealtime();
        // Cleared so that each scan reads the installed packages afresh.
        packagesByPath = null;
        post(new StartedMeasurement());

        List<Target> targets = new ArrayList<>();
        // A real-time scan without scan_data falls through to the whole-root branch below.
        if (scanType == 2 && scanData != null) {
            if ("app".equals(intent.getStringExtra("scan_data_type"))) {
                addApp(targets, scanData);
            } else {
                addFiles(targets, new File(scanData), new HashSet<String>());
            }
        } else if (scanType == 3) {
            for (BrowserEntry entry : ScanSelectionDatabase.getInstance(this).getSelectedFiles()) {
                addEntry(targets, entry, new HashSet<String>());
            }
        } else {
            addEntry(targets, BrowserEntry.getRoot(this), new HashSet<String>());
        }

        ReportDatabase db = ReportDatabase.getInstance();
        List<ThreatItem> threats = new ArrayList<>();
        String current = null;
        int scanned = 0;
        long lastPost = 0;
        // All targets are collected before scanning starts, so targets.size() is a fixed
        // denominator for the progress percentage.
        for (Target target : targets) {
            if (stopRequested) {
                break;
            }
            current = target.file.getAbsolutePath();
            Detection detection = ScanEngine.getInstance().scan(target.file);
            scanned++;
            if (detection != null) {
                ThreatItem threat;
                // App threats keep their package name; a detection that names an entry records
                // that entry as primary path and the scanned file as secondary path.
                if (target.packageName != null) {
                    threat = ThreatItem.createWithPackage(detection.name, current, target.packageName);
                } else if (detection.entry != null) {
                    threat = ThreatItem.createWithSecondaryPath(detection.name, detection.entry, current);
                } else {
                    threat = ThreatItem.createBasic(detection.name, current);
                }
                // A threat already active in the database is neither stored again nor counted in
                // threatsFound.
                if (!db.hasActiveThreat(threat)) {
                    threats.add(threat);
                }
            }
            // Posts at most every 100 ms, and always for the last target; e.g. 3 of 4 targets
            // scanned gives 75 percent.
            if (SystemClock.elapsedRealtime() - lastPost >= 100 || scanned == targets.size()) {
                lastPost = SystemClock.elapsedRealtime();
                post(new ProgressMeasurement(threats.size(), scanned * 100f / targets.size(), current, scanned));
            }
        }
        // Fewer scanned than collected means the loop broke on a stop request; an empty target
        // list counts as complete at 100 percent.
        boolean interrupted = scanned < targets.size();
        float progress = targets.isEmpty() ? 100f : scanned * 100f / targets.size();

        // A clean real-time scan of one new file or app leaves no report, so the history and the
        // last report keep showing the user's scans.
        long reportId = -1;
        if (scanType != 2 || !threats.isEmpty()) {
            ScanReport report = new ScanReport();
            report.setThreatsFound(threats.size());
            report.setScanType(scanType);
            // Without scan_data (scheduled, on-demand and saved-selection scans), the report names
            // the external storage directory.
            report.setScanPath(scanData != null ? scanData : Environment.getExternalStorageDirectory().getAbsolutePath());
            report.setScanDuration(SystemClock.elapsedRealtime() - start);
            report.setFileCount(scanned);
            // The threats are linked to the new report's id, so they can only be inserted after
            // it.
            reportId = db.insertReport(report);
            db.insertThreats(threats, reportId);
        }
        // Posted after the report is stored, so a listener reacting to the final measurement can
        // read it.
        post(interrupted ? new InterruptedMeasurement(threats.size(), progress, current, scanned)
                : new CompletedMeasurement(threats.size(), progress, current, scanned));

        // This branch implies the report was written above, so reportId here is always the id just
        // inserted.
        if (scanType == 2 && !threats.isEmpty()) {
            Intent alert = new Intent(this, AlertDialogActivity.class);
            // Required to start an activity from a service context.
            alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alert.putExtra("report_id", reportId);
            // The file that holds the threat, as the report names it: an archive, not its entry.
            ThreatItem first = threats.get(0);
            alert.putExtra("threat_data", first.getSecondaryPath() != null ? first.getSecondaryPath()
                    : first.getPrimaryPath());
            startActivity(alert);
        }
    }

    /**
     * The worker hands each measurement to the main thread, so the bus is only posted to there,
     * and measurements arrive in the order they were posted.
     */
    private void post(final Measurement measurement) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(measurement);
            }
        });
    }

    /**
     * A browser entry: an installed app, a marker folder (ROOT_DIR, APPS_DIR) that the browser
     * lists, a folder or a file.
     */
    private void addEntry(List<Target> targets, BrowserEntry entry, Set<String> visited) {
        // An installed app is scanned as its APK file; its package is looked up by APK path and is
        // null when no installed app has that path.
        if (entry.isInstalled()) {
            targets.add(new Target(new File(entry.getAbsolutePath()), packageOf(entry.getAbsolutePath())));
        } else if ("ROOT_DIR".equals(entry.getAbsolutePath()) || "APPS_DIR".equals(entry.getAbsolutePath())) {
            for (BrowserEntry child : BrowserEntry.listChildren(this, entry)) {
                addEntry(targets, child, visited);
            }
        } else {
            addFiles(targets, new File(entry.getAbsolutePath()), visited);
        }
    }

    /**
     * The file, or every file below the folder; a folder reached twice through links is walked
     * once.
     */
    private void addFiles(List<Target> targets, File file, Set<String> visited) {
        if (!file.isDirectory()) {
            if (file.isFile()) {
                targets.add(new Target(file, null));
            }
            return;
        }
        try {
            // The canonical path resolves symbolic links, so a folder reached both directly and
            // through a link is added once; a folder whose canonical path cannot be read is
            // skipped.
            if (!visited.add(file.getCanonicalPath())) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable folder, which is then skipped.
        if (children != null) {
            for (File child : children) {
                addFiles(targets, child, visited);
            }
        }
    }

    private void addApp(List<Target> targets, String packageName) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
            targets.add(new Target(new File(info.sourceDir), packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // An app removed before the scan ran leaves no target, so the scan completes with zero
            // files.
            Log.e(TAG, "not installed: " + packageName);
        }
    }

    /**
     * The installed package whose APK is at the given path.
     */
    private String packageOf(String apkPath) {
        // Built on the first app target of a scan and reused for the rest of it; when two packages
        // share an APK path, the first one listed wins.
        if (packagesByPath == null) {
            packagesByPath = new HashMap<>();
            for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                if (!packagesByPath.containsKey(info.sourceDir)) {
                    packagesByPath.put(info.sourceDir, info.packageName);
                }
            }
        }
        return packagesByPath.get(apkPath);
    }
}
