/*
 * Checks real-time protection end to end under Robolectric. AppInstalledService watches storage
 * and package installs; while MainActivity is paused, a new file or app starts ScanningService
 * with scan type 2, and a threat opens AlertDialogActivity. startProtection must run first in each
 * protection test: it grants a licence, opens Home from the drawer and starts the service under a
 * controller that stopProtection destroys after the test. pause leaves the activity not resumed,
 * which the watchers need before they scan. reboot clears the alarms and delivers BOOT_COMPLETED,
 * and prefs gives the preferences that hold the protection switch.
 */
package guard.av.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import guard.antivirus.AVApplication;
import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ThreatItem;
import guard.av.alarm.AlarmReceiver;
import guard.av.alarm.UpdateDbJobService;
import guard.av.dialog.ThreatDialog;
import guard.av.scanner.ScanningService;
import guard.av.storage.ReportDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * Real-time protection from the app's start: the file watcher and the install watcher start
 * real-time scans, a threat opens the alert, the Start page switch stops the watching, and
 * BOOT_COMPLETED brings protection and the alarms back.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

    private MainActivity activity;
    private File folder;
    /**
     * Held so the service can be destroyed after each test; destroying it is what ends the
     * watching, as switchingProtectionOffStopsTheWatching shows.
     */
    private ServiceController<AppInstalledService> protection;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
    }

    @After
    public void stopProtection() {
        if (protection != null) {
            // Tearing down the service removes its file and content observers, so one test's
            // watchers can't react to the next test's files.
            protection.destroy();
        }
    }

    /**
     * With a licence, the drawer's Home opens a new main screen, which starts protection.
     */
    private void startProtection() throws Exception {
        AppHost.grantLicence();
        ListView drawer = activity.findViewById(R.id.navigation_list);
        // Position 0 is Home; the new main screen starts AppInstalledService, which
        // runStartedService then creates and starts.
        drawer.performItemClick(null, 0, 0);
        protection = AppHost.runStartedService(AppInstalledService.class);
    }

    private void pause() {
        // The watchers scan only while MainActivity.activityResumed is false, and the assertion
        // makes sure the pause took effect.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertFalse(MainActivity.activityResumed);
    }

    private Intent nextStartedActivity() throws Exception {
        final Intent[] found = new Intent[1];
        // The intent is caught in a one-element array because the lambda can't assign a local; the
        // 20-second limit allows for a full scan before the alert starts.
        AppHost.runUntil(() -> (found[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null, 20000);
        return found[0];
    }

    @Test
    public void aFileWrittenWhileAwayIsScannedAndTheAlertDeletesIt() throws Exception {
        startProtection();
        pause();
        File file = new File(folder, "bundle.zip");
        // The write is seen by the watcher, and the zip holding the test signature in lib/x.bin is
        // scanned as one path.
        AppHost.zip(file, "lib/x.bin", AppHost.EICAR);

        ServiceController<ScanningService> scan = AppHost.runStartedService(ScanningService.class);
        // Scan type 2 marks a real-time scan, and scan_data carries the path the watcher saw.
        assertEquals(2, scan.getIntent().getIntExtra("scan_type", -1));
        assertEquals(file.getAbsolutePath(), scan.getIntent().getStringExtra("scan_data"));

        Intent alert = nextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        // report_id ties the alert to its stored report; the -1 default would match no report.
        final long reportId = alert.getLongExtra("report_id", -1);
        assertEquals(file.getAbsolutePath(), alert.getStringExtra("threat_data"));
        List<ThreatItem> threats = ReportDatabase.getInstance().getThreatsForReport(reportId);
        assertEquals(1, threats.size());
        assertEquals("EICAR-Test-File", threats.get(0).getThreatName());
        assertEquals(2, ReportDatabase.getInstance().getRecord(reportId).getScanType());

        final AlertDialogActivity alertActivity = Robolectric.buildActivity(AlertDialogActivity.class, alert).setup().get();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ThreatDialog, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.threat_detected_apdialog),
                ((TextView) dialog.findViewById(R.id.threat_title)).getText().toString());
        String path = file.getAbsolutePath();
        // The dialog's second line is the path cut to its last 50 characters; for a shorter path,
        // Math.max keeps the start at 0 and the whole path shows.
        assertEquals(path.substring(Math.max(0, path.length() - 50)),
                ((TextView) dialog.findViewById(R.id.threat_second_line)).getText().toString());

        // Delete removes the file, counts it as deleted in the report, sets the threat's action to
        // 1 and closes the alert activity.
        dialog.findViewById(R.id.button_delete).performClick();
        AppHost.runUntil(() -> ReportDatabase.getInstance().getRecord(reportId).getThreatsDeleted() == 1, 5000);
        assertFalse(file.exists());
        assertEquals(1, ReportDatabase.getInstance().getThreatsForReport(reportId).get(0).getAction());
        assertTrue(alertActivity.isFinishing());
    }

    @Test
    public void aFileWrittenWhileTheAppIsOpenIsNotScannedAndACleanOneLeavesNoReport() throws Exception {
        startProtection();
        AppHost.write(new File(folder, "open.com"), AppHost.EICAR);
        // Writing while the app is open must not start a scan; the 1.5-second wait gives the
        // watcher time to react before the test checks that nothing started.
        final long until = System.currentTimeMillis() + 1500;
        AppHost.runUntil(() -> System.currentTimeMillis() > until, 5000);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        pause();
        // A clean file written while paused is still scanned, but the finished scan stores no
        // report and opens no alert.
        AppHost.write(new File(folder, "notes.txt"), "nothing to see");
        ServiceController<ScanningService> scan = AppHost.runStartedService(ScanningService.class);
        assertEquals(new File(folder, "notes.txt").getAbsolutePath(), scan.getIntent().getStringExtra("scan_data"));
        AppHost.runUntil(() -> !ScanningService.isRunning(), 10000);
        assertTrue(ReportDatabase.getInstance().getAllReports().isEmpty());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void switchingProtectionOffStopsTheWatching() throws Exception {
        startProtection();
        Uri files = MediaStore.Files.getContentUri("external");
        // While protection runs, exactly one content observer watches the MediaStore files table.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(files).size());

        // The Start page switch writes active_protection false, shows the disabled text and asks
        // the service to stop.
        activity.findViewById(R.id.app_enabled_button).performClick();
        assertFalse(prefs().getBoolean("active_protection", true));
        assertTrue(AppHost.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.ap_disabled)));
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(AppInstalledService.class.getName(), stopped.getComponent().getClassName());

        // The file watcher is read from the live service by reflection so its state can be checked
        // across destroy.
        Field field = AppInstalledService.class.getDeclaredField("fileObserver");
        field.setAccessible(true);
        RecursiveFileObserver watcher = (RecursiveFileObserver) field.get(protection.get());
        assertFalse(watcher.observers.isEmpty());
        // Under Robolectric a stop request is only recorded, so the controller destroys the
        // service to run its teardown; nulling the field keeps stopProtection from destroying it a
        // second time.
        protection.destroy();
        protection = null;
        // After destroy, the watcher's observers are null and the MediaStore observer is
        // unregistered.
        assertNull(watcher.observers);
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(files).isEmpty());
    }

    private static SharedPreferences prefs() {
        return AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * A reboot drops every alarm; then the system sends BOOT_COMPLETED.
     */
    private AlarmManager reboot() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling every pending alarm mirrors a reboot dropping them, so any alarm found
        // afterwards was set by the boot receiver.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        // setClass makes the broadcast explicit, so it reaches BootCompletedReceiver directly.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(activity, BootCompletedReceiver.class));
        return alarms;
    }

    @Test
    public void afterBootProtectionRunsInTheForegroundAndTheScanAndUpdateAlarmsAreSet() throws Exception {
        prefs().edit().putBoolean("active_protection", false).commit();
        reboot();
        // Idling the main looper runs the receiver, so every service it started is queued before
        // the loop below drains them.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            // With protection off, a boot may start other services but never AppInstalledService.
            assertFalse(AppInstalledService.class.getName().equals(started.getComponent().getClassName()));
        }

        prefs().edit().putBoolean("active_protection", true).commit();
        AlarmManager alarms = reboot();
        protection = AppHost.runStartedService(AppInstalledService.class);
        // After boot, the service is started with ACTION_START_FOREGROUND and posts the
        // protection-running notification.
        assertEquals(AppInstalledService.ACTION_START_FOREGROUND, protection.getIntent().getAction());
        Notification notification = shadowOf(protection.get()).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.protection_running),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        boolean scanAlarm = false;
        boolean updateAlarm = false;
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String target = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            // A scan alarm counts only if it targets AlarmReceiver with request code 12345 and
            // fires later than now.
            scanAlarm |= target.equals(AlarmReceiver.class.getName()) && shadowOf(alarm.operation).getRequestCode() == 12345
                    && alarm.triggerAtTime > System.currentTimeMillis();
            updateAlarm |= target.equals(UpdateDbJobService.class.getName());
        }
        assertTrue("scan alarm", scanAlarm);
        assertTrue("update job", updateAlarm);
    }

    private void packageAdded(String packageName) {
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // Idling lets the receivers handle the broadcast before the test looks for a started
        // service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppInstalledWhileAwayIsScannedAndItsThreatAlerted() throws Exception {
        File apk = AppHost.installApp(activity, "com.example.bad", AppHost.EICAR);
        // Protection is off: none of the app's receivers would scan the new app.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad"));
        // No receiver for PACKAGE_ADDED resolves to AppInstallReceiver here, so before protection
        // starts no install is picked up.
        for (ResolveInfo receiver : activity.getPackageManager().queryBroadcastReceivers(added, 0)) {
            assertFalse(AppInstallReceiver.class.getName().equals(receiver.activityInfo.name));
        }

        startProtection();
        pause();
        packageAdded("com.example.bad");

        ServiceController<ScanningService> scan = AppHost.runStartedService(ScanningService.class);
        assertEquals(2, scan.getIntent().getIntExtra("scan_type", -1));
        assertEquals("com.example.bad", scan.getIntent().getStringExtra("scan_data"));
        // An installed app is scanned by package name, marked by scan_data_type "app".
        assertEquals("app", scan.getIntent().getStringExtra("scan_data_type"));

        Intent alert = nextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(apk.getAbsolutePath(), alert.getStringExtra("threat_data"));
        List<ThreatItem> threats = ReportDatabase.getInstance().getThreatsForReport(alert.getLongExtra("report_id", -1));
        assertEquals(1, threats.size());
        // Type 3 is an app threat: the alert's threat_data carries the APK path, while the threat
        // keeps the package name.
        assertEquals(3, threats.get(0).getType());
        assertEquals("com.example.bad", threats.get(0).getPackageName());
    }

    @Test
    public void anInstallWhileTheAppIsOpenOrOfATrustedPackageStartsNoScan() throws Exception {
        startProtection();
        AppHost.installApp(activity, "com.example.bad", AppHost.EICAR);
        // While the app is open, an install starts no scan.
        packageAdded("com.example.bad");
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        pause();
        // Installs of mobileshield.antivirus and of the app's own package start no scan, even
        // while paused.
        packageAdded("mobileshield.antivirus");
        packageAdded(activity.getPackageName());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
