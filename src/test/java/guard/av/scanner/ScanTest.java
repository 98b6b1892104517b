/*
 * Runs scans through MainActivity under Robolectric and checks the reports in ReportDatabase and
 * on the report page. A folder-scan test grants a licence, writes files into Download and selects
 * that folder with selectFolder. It then starts the scan from the file page with startFolderScan
 * and waits with waitForReport until ScanReportFragment is resumed and ScanningService has
 * stopped. latestReport picks the newest report by id, and threatRow finds a report row by file
 * name so tests can tick it and press delete or ignore. Other tests cover the on-demand scan,
 * stop, the licence refusal and the request for a card folder.
 */
package guard.av.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.view.View;

import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.ThreatItem;
import guard.av.dialog.SdCardHintFragment;
import guard.av.main.MainFragment;
import guard.av.scanreport.ScanReportFragment;
import guard.av.storage.ReportDatabase;
import guard.av.storage.ScanSelectionDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Scans from the app's start: the file and folder scan, the on-demand scan with installed apps,
 * stop, and what the report, delete and ignore do with the findings.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private MainActivity activity;
    private File folder;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
        folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
    }

    private MainFragment mainFragment() {
        // The cast fails if another screen is on top.
        return (MainFragment) AppHost.top(activity);
    }

    /**
     * The folder as the file and folder browser stores a ticked entry.
     */
    private void selectFolder() throws Exception {
        // After the File and folder page's own save of its state, made 500 ms after it shows.
        final long shown = System.currentTimeMillis();
        // Waiting until 1.5 seconds have passed leaves a full second of margin past that 500 ms
        // save.
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > shown + 1500;
            }
        }, 5000);
        BrowserEntry entry = new BrowserEntry();
        entry.setAbsolutePath(folder.getAbsolutePath());
        entry.setDirectory(true);
        // The folder is stored as a directory entry and is the only ticked entry.
        ScanSelectionDatabase.getInstance(activity).saveSelectedFiles(Collections.singletonList(entry));
    }

    /**
     * Presses the File and folder page's scan button and runs the scan that it starts.
     */
    private ServiceController<ScanningService> startFolderScan() throws Exception {
        mainFragment().selectPage(2);
        // Idling lets the page switch finish, so the scan button is in place before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.scan_button).performClick();
        return AppHost.runStartedService(ScanningService.class);
    }

    /**
     * The newest report; reports made within one second share their created_at, which orders
     * ReportDatabase's own "latest".
     */
    private static ScanReport latestReport() {
        ScanReport latest = null;
        for (ScanReport report : ReportDatabase.getInstance().getAllReports()) {
            // Starting from null means the result is null when no report is stored.
            if (latest == null || report.getId() > latest.getId()) {
                latest = report;
            }
        }
        return latest;
    }

    private void waitForReport() throws Exception {
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the report page resumed and ScanningService no longer running;
                // 20 seconds allows for the larger scans here.
                return AppHost.top(activity) instanceof ScanReportFragment && AppHost.top(activity).isResumed() && !ScanningService.isRunning();
            }
        }, 20000);
    }

    @Test
    public void folderScanFindsTheTestFileAndTheZipHoldingItAndReportsThem() throws Exception {
        AppHost.grantLicence();
        AppHost.write(new File(folder, "eicar.com"), AppHost.EICAR);
        AppHost.zip(new File(folder, "eicar.zip"), "inner/eicar.com", AppHost.EICAR);
        AppHost.write(new File(folder, "notes.txt"), "nothing to see");
        selectFolder();

        startFolderScan();
        waitForReport();

        ScanReport report = latestReport();
        // Two threats from three files: the zip counts as one file, and notes.txt is clean.
        assertEquals(2, report.getThreatsFound());
        assertEquals(3, report.getFileCount());
        // Scan type 3 marks a folder scan.
        assertEquals(3, report.getScanType());
        List<ThreatItem> threats = ReportDatabase.getInstance().getThreatsForReport(report.getId());
        assertEquals(2, threats.size());
        for (ThreatItem threat : threats) {
            assertEquals("EICAR-Test-File", threat.getThreatName());
            // Type 2 is a threat inside an archive, with the entry name as primary path and the
            // zip as secondary path. Type 1 is a plain file with its full path.
            if (threat.getType() == 2) {
                assertEquals("inner/eicar.com", threat.getPrimaryPath());
                assertEquals(new File(folder, "eicar.zip").getAbsolutePath(), threat.getSecondaryPath());
            } else {
                assertEquals(1, threat.getType());
                assertEquals(new File(folder, "eicar.com").getAbsolutePath(), threat.getPrimaryPath());
            }
        }
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
                // The report page shows the file count and each path from the Download folder
                // down.
                return texts.contains("3" + activity.getString(R.string.files_scanned))
                        && texts.contains("Download/eicar.com") && texts.contains("Download/eicar.zip");
            }
        }, 5000);
    }

    @Test
    public void deleteRemovesTheFileAndIgnoreKeepsTheOtherOutOfTheNextScan() throws Exception {
        AppHost.grantLicence();
        File deleted = new File(folder, "eicar.com");
        File ignored = new File(folder, "other.com");
        AppHost.write(deleted, AppHost.EICAR);
        AppHost.write(ignored, AppHost.EICAR);
        selectFolder();
        startFolderScan();
        waitForReport();

        // Ticking then deleting removes eicar.com from disk and counts one deleted threat.
        tickThreatRow("eicar.com");
        activity.findViewById(R.id.delete_threats).performClick();
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestReport().getThreatsDeleted() == 1;
            }
        }, 5000);
        assertFalse(deleted.exists());
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A resolved row hides its check box, so it can't be ticked again.
                return threatRow("eicar.com").findViewById(R.id.check_box_resolve).getVisibility() != View.VISIBLE;
            }
        }, 5000);

        tickThreatRow("other.com");
        // Ignore leaves other.com on disk and counts one ignored threat.
        activity.findViewById(R.id.ignore_threats).performClick();
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestReport().getThreatsIgnored() == 1;
            }
        }, 5000);
        assertTrue(ignored.exists());

        activity.findViewById(R.id.back_to_main).performClick();
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.top(activity) instanceof MainFragment && AppHost.top(activity).isResumed();
            }
        }, 5000);
        startFolderScan();
        waitForReport();
        // The second scan finds nothing: eicar.com is gone, and other.com, though still on disk,
        // is kept out by the ignore.
        assertEquals(0, latestReport().getThreatsFound());
    }

    /**
     * The report's row for the file, once the list shows it.
     */
    private View threatRow(final String name) throws Exception {
        final View[] row = new View[1];
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.threats_list);
                // The list may not exist yet while the report loads, hence the null check; if
                // names repeat, the last matching row wins.
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    View child = list.getChildAt(i);
                    // Matching on "/" plus the name keeps eicar.com from matching a title such as
                    // xeicar.com.
                    if (((android.widget.TextView) child.findViewById(R.id.threat_title)).getText().toString().endsWith("/" + name)) {
                        row[0] = child;
                    }
                }
                return row[0] != null;
            }
        }, 5000);
        return row[0];
    }

    private void tickThreatRow(String name) throws Exception {
        threatRow(name).findViewById(R.id.check_box_resolve).performClick();
    }

    @Test
    public void stopEndsARunningScanWithItsReport() throws Exception {
        AppHost.grantLicence();
        // The 3000 files give the scan enough work for stop to land before it finishes.
        for (int i = 0; i < 3000; i++) {
            AppHost.write(new File(folder, "file" + i + ".txt"), "clean " + i);
        }
        selectFolder();
        ServiceController<ScanningService> service = startFolderScan();
        activity.findViewById(R.id.stop_scan).performClick();
        // Stop reaches the service as another start command, which the test takes from the queue
        // and hands to the running controller with start id 2.
        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity.getApplication()).peekNextStartedService() != null;
            }
        }, 5000);
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        waitForReport();

        int scanned = latestReport().getFileCount();
        // A count below 3000 shows the scan ended early and still stored its report.
        assertTrue("scanned " + scanned, scanned < 3000);
    }

    @Test
    public void onDemandScanReportsAnInstalledAppWhoseApkHoldsASignature() throws Exception {
        AppHost.grantLicence();
        File apk = AppHost.installApp(activity, "com.example.bad", AppHost.EICAR);
        // A styled label comes back as a CharSequence that is not a String.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.bad")
                .applicationInfo.nonLocalizedLabel = new SpannableString("Bad app");

        // The main page's start button runs the on-demand scan, which covers installed apps.
        activity.findViewById(R.id.start_scan_button).performClick();
        AppHost.runStartedService(ScanningService.class);
        waitForReport();

        ScanReport report = latestReport();
        // Scan type 1 marks the on-demand scan; the app threat is type 3, with the APK as its
        // primary path.
        assertEquals(1, report.getScanType());
        List<ThreatItem> threats = ReportDatabase.getInstance().getThreatsForReport(report.getId());
        assertEquals(1, threats.size());
        assertEquals(3, threats.get(0).getType());
        assertEquals("com.example.bad", threats.get(0).getPackageName());
        assertEquals(apk.getAbsolutePath(), threats.get(0).getPrimaryPath());

        // Uninstalling counts as deleting, so the report is resolved.
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.threats_list);
        AppHost.runUntil(() -> list.getChildCount() == 1, 5000);
        // The row shows the styled label's text.
        assertTrue(AppHost.visibleTexts(list).contains("Bad app"));
        list.getChildAt(0).findViewById(R.id.check_box_resolve).performClick();
        activity.findViewById(R.id.delete_threats).performClick();
        AppHost.runUntil(() -> activity.findViewById(R.id.back_to_main).getVisibility() == View.VISIBLE, 5000);
        // The page shows back_to_main once its threats are resolved, and deleting an app threat
        // starts an ACTION_DELETE request for it.
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutALicenceTheScanIsRefused() throws Exception {
        activity.findViewById(R.id.start_scan_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Without a licence, the start button shows the trial-expired toast and starts no service.
        assertEquals(activity.getString(R.string.trial_expired), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
    @Test
    public void aThreatOnACardAsksForTheCardFolderAndKeepsTheGrant() throws Exception {
        File card = new File(activity.getCacheDir(), "card/eicar.com");
        card.getParentFile().mkdirs();
        AppHost.write(card, AppHost.EICAR);
        ScanReport record = new ScanReport();
        record.setThreatsFound(1);
        // The report and its one threat are stored directly rather than found by a scan.
        long reportId = ReportDatabase.getInstance().insertReport(record);
        ReportDatabase.getInstance().insertThreats(
                Collections.singletonList(ThreatItem.createBasic("EICAR-Test-File", card.getAbsolutePath())), reportId);
        // The report page is opened directly and lists the threat just inserted.
        activity.getNavigator().navigateTo(new ScanReportFragment());
        tickThreatRow("eicar.com");
        activity.findViewById(R.id.delete_threats).performClick();

        AppHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag("SdCardHintFragment") != null;
            }
        }, 5000);
        // Delete leaves this file in place and shows SdCardHintFragment and the unable-to-resolve
        // toast instead.
        assertTrue(card.exists());
        AppHost.runUntil(() -> activity.getString(R.string.unable_to_resolve).equals(ShadowToast.getTextOfLatestToast()), 5000);
        SdCardHintFragment hint = (SdCardHintFragment) activity.getSupportFragmentManager().findFragmentByTag("SdCardHintFragment");
        // Got it asks for a document tree through ACTION_OPEN_DOCUMENT_TREE and waits for the
        // result.
        hint.getDialog().findViewById(R.id.got_it).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // The picked tree's URI is kept in state_shared_preferences under selected_document_tree;
        // "empty" is only the test's default when the key is missing.
        assertEquals(tree.toString(), activity.getSharedPreferences("state_shared_preferences", 0)
                .getString("selected_document_tree", "empty"));
    }
}
