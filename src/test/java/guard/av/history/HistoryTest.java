/*
 * Checks the scan history screen against reports the tests write straight into ReportDatabase.
 * insertReport stores a report and its threats as the scanner does, openHistory opens the page
 * from the drawer and waits for HistoryFragment, and the row helpers read each RecyclerView row's
 * date, time, duration and issues. expected builds the same text from a stored report, so shown
 * and stored sets can be compared. setUp moves the default time zone off UTC and tearDown restores
 * it, since every expected date and time depends on it.
 */
package guard.av.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;
import guard.av.scanner.ScanningService;
import guard.av.scanreport.ScanReportFragment;
import guard.av.scanreport.ScanReportHistoryFragment;
import guard.av.storage.ReportDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * History: the list of past scans, deleting entries, the retention option, and opening one report.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Captured when the test object is built, before setUp changes the zone, so tearDown can
     * restore it for later tests in the same JVM.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Reports store UTC; a zone away from UTC shows whether the list converts to local time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        activity = AppHost.start();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** A report as ScanningService stores it, with an infected file per path. */
    private static long insertReport(int files, long durationMillis, String... threatPaths) {
        ScanReport report = new ScanReport();
        // threatsFound follows the path count, so the row's issues number and the threats table
        // agree.
        report.setThreatsFound(threatPaths.length);
        report.setScanType(1);
        report.setScanPath("/storage/emulated/0");
        report.setScanDuration(durationMillis);
        report.setFileCount(files);
        // The returned id links the threats to this report and lets tests mark or look it up
        // later.
        long id = ReportDatabase.getInstance().insertReport(report);
        List<ThreatItem> threats = new ArrayList<>();
        for (String path : threatPaths) {
            threats.add(ThreatItem.createBasic("EICAR-Test-File", path));
        }
        // With no paths an empty list is passed, giving a report with 0 issues.
        ReportDatabase.getInstance().insertThreats(threats, id);
        return id;
    }

    private void openHistory() throws Exception {
        ((ListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 4, 4);
        AppHost.runUntil(() -> AppHost.top(activity) instanceof HistoryFragment && AppHost.top(activity).isResumed(), 5000);
    }

    private List<View> rows() {
        RecyclerView list = activity.findViewById(R.id.reports_list);
        List<View> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out are counted; with the few reports these tests
        // insert, all of them are.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        // Trimmed so leading or trailing spaces in a field don't affect comparisons.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** What a row shows: date, time, duration and issues. */
    private static String shown(View row) {
        return text(row, R.id.scan_date) + " " + text(row, R.id.scan_time) + " " + text(row, R.id.scan_duration)
                + " " + text(row, R.id.issues);
    }

    /** The format of the stored created_at. */
    private static SimpleDateFormat utc() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without this the parse would use the GMT+05:30 default from setUp and shift every time
        // by five and a half hours.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc;
    }

    /** What the row of a stored report should show: created_at in local time, mm:ss, issues. */
    private static String expected(ScanReport report) throws Exception {
        Date created = utc().parse(report.getCreatedAt());
        // Duration is cut to whole seconds: 83000 ms is 83 s, shown as 01:23.
        long seconds = report.getScanDuration() / 1000;
        // Date is the default-locale medium date and time is HH:mm in the local zone, so a
        // created_at of 02:00:00 UTC shows as 07:30.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(created) + " "
                + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(created) + " "
                + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60) + " " + report.getThreatsFound();
    }

    private Set<String> shownRows() {
        // Sets ignore list order, but two reports with identical rows would collapse into one
        // entry.
        Set<String> shown = new HashSet<>();
        for (View row : rows()) {
            shown.add(shown(row));
        }
        return shown;
    }

    private Set<String> expectedRows() throws Exception {
        Set<String> expected = new HashSet<>();
        for (ScanReport report : ReportDatabase.getInstance().getAllReports()) {
            // Reports flagged deleted are left out, as the list leaves them out.
            if (!report.isDeleted()) {
                expected.add(expected(report));
            }
        }
        return expected;
    }

    /**
     * Picks a row by its issues text, which each test keeps unique, because row order is not
     * fixed.
     */
    private View row(String issues) {
        for (View row : rows()) {
            if (text(row, R.id.issues).equals(issues)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + issues + " issues");
    }

    @Test
    public void historyListsEachScanNotDeletedWithDateTimeDurationAndIssues() throws Exception {
        AppHost.grantLicence();
        // A real scan runs first, so the list also holds a report written by ScanningService.
        activity.findViewById(R.id.start_scan_button).performClick();
        AppHost.runStartedService(ScanningService.class);
        AppHost.runUntil(() -> AppHost.top(activity) instanceof ScanReportFragment && !ScanningService.isRunning(), 20000);
        // 83000 ms with two paths gives a row ending in 01:23 2.
        insertReport(120, 83000, "/storage/emulated/0/Download/a.com", "/storage/emulated/0/Download/b.com");
        // A deleted report must not be listed, so two rows are expected: the real scan and the one
        // above.
        ReportDatabase.getInstance().markReportDeleted(insertReport(5, 1000));

        openHistory();
        AppHost.runUntil(() -> rows().size() == 2, 5000);
        assertEquals(expectedRows(), shownRows());
    }

    @Test
    public void aTickedEntryIsDeletedWithItsThreats() throws Exception {
        long ticked = insertReport(10, 1000, "/storage/emulated/0/Download/a.com");
        insertReport(10, 1000);
        openHistory();
        AppHost.runUntil(() -> rows().size() == 2, 5000);

        // Ticks the one-issue entry; the other entry has 0 issues.
        row("1").findViewById(R.id.check_box_delete).performClick();
        activity.findViewById(R.id.delete_history).performClick();
        AppHost.runUntil(() -> rows().size() == 1, 5000);
        assertEquals("0", text(rows().get(0), R.id.issues));
        // MIN(deleted) of 1 means every threat of the report is flagged deleted, not only the
        // report itself.
        assertTrue(ReportDatabase.getInstance().getRecord(ticked).isDeleted());
        assertEquals(1, DatabaseUtils.longForQuery(ReportDatabase.getInstance().getReadableDatabase(),
                "SELECT MIN(deleted) FROM threats WHERE report_id = ?", new String[] {Long.toString(ticked)}));
    }

    @Test
    public void leavingRightAfterDeleteStillDeletesTheEntry() throws Exception {
        final long ticked = insertReport(10, 1000);
        openHistory();
        AppHost.runUntil(() -> rows().size() == 1, 5000);

        rows().get(0).findViewById(R.id.check_box_delete).performClick();
        activity.findViewById(R.id.delete_history).performClick();
        // Navigating back right after the tap checks that the delete finishes without the page
        // staying open.
        activity.getNavigator().navigateBack();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Besides the flag, waits at least one more second, so work still running after the page
        // closed can finish or fail inside the test.
        final long settled = System.currentTimeMillis() + 1000;
        AppHost.runUntil(() -> ReportDatabase.getInstance().getRecord(ticked).isDeleted()
                && System.currentTimeMillis() > settled, 5000);
    }

    @Test
    public void deleteAfterNDaysStoresTheOptionAndDeletesOlderReports() throws Exception {
        long old = insertReport(10, 1000, "/storage/emulated/0/Download/a.com");
        insertReport(10, 1000);
        // The older report is moved ten days back, written in the same UTC format as created_at.
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_YEAR, -10);
        ReportDatabase.getInstance().getWritableDatabase().execSQL("UPDATE reports SET created_at = ? WHERE id = ?",
                new Object[] {utc().format(tenDaysAgo.getTime()), old});
        openHistory();
        AppHost.runUntil(() -> rows().size() == 2, 5000);

        activity.findViewById(R.id.change_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_delete_after).performClick();
        ((Spinner) dialog.findViewById(R.id.days_dropdown)).setSelection(7);
        dialog.findViewById(R.id.ok_button).performClick();

        assertEquals(7, activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getInt("current_history_option", -1));
        // Pruning happens after the dialog closes, so the list is polled until one row is left.
        AppHost.runUntil(() -> rows().size() == 1, 5000);
        assertEquals("0", text(rows().get(0), R.id.issues));
        assertTrue(ReportDatabase.getInstance().getRecord(old).isDeleted());
    }

    @Test
    public void tappingAnEntryOpensThatReportWithItsThreats() throws Exception {
        insertReport(42, 1000, "/storage/emulated/0/Download/eicar.com");
        insertReport(7, 1000);
        openHistory();
        AppHost.runUntil(() -> rows().size() == 2, 5000);

        // Taps the row's clickable area rather than its checkbox, on the one-threat report with 42
        // files.
        row("1").findViewById(R.id.clickableArea).performClick();
        AppHost.runUntil(() -> AppHost.top(activity) instanceof ScanReportHistoryFragment && AppHost.top(activity).isResumed()
                && ((RecyclerView) activity.findViewById(R.id.threats_list)).getChildCount() == 1, 5000);
        // Collects every visible text in the window, so the checks don't depend on the report
        // page's view ids.
        List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("42" + activity.getString(R.string.files_scanned)));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.history_on_demand_scan) + "1"
                + activity.getString(R.string.issues_history)));
        // The threat path is shown relative to /storage/emulated/0/.
        assertTrue(texts.toString(), texts.contains("Download/eicar.com"));
    }
}
