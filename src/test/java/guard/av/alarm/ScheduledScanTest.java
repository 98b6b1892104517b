/*
 * Robolectric tests for the scheduled scan, covering the schedule page, the stored preferences,
 * the AlarmReceiver alarm and ScheduledScanJobService. Each test moves the default time zone so
 * the real current time is about noon, then starts the app. It either works the page and waits for
 * the alarm to be armed, or writes a schedule straight into the preferences with storeSchedule and
 * then fires the armed alarm or calls the job itself. The checks read the shadow AlarmManager, the
 * queue of started services, the toasts and the report database.
 */
package guard.av.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ScanReport;
import guard.av.main.MainFragment;
import guard.av.scanner.ScanningService;
import guard.av.storage.ReportDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The scheduled scan: the Scheduled page shows and saves the schedule and arms the alarm; the
 * alarm (AlarmReceiver) starts the scan on a ticked day and arms itself for the next day.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {

    /**
     * One day in milliseconds, used to expect the next day's alarm at start + DAY.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The day prefs, indexed by Calendar.DAY_OF_WEEK - 1. */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final TimeZone savedZone = TimeZone.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A zone where it is about noon now, so "now", "ten minutes ago" and 7:30 PM fall on today
        // whenever the tests run. Calendar reads the real clock here as in the app.
        long minuteOfDay = Calendar.getInstance().getTimeInMillis() % DAY / 60000;
        // Epoch milliseconds don't depend on the zone, so the remainder is the minute of the UTC
        // day. For example, 15:00 UTC gives 900, an offset of 720 - 900 = -180, and a local time
        // of 12:00.
        long offset = 12 * 60 - minuteOfDay;
        // The offset lies between -719 and 720 minutes and is written as a sign, hours and
        // minutes: -180 becomes GMT-03:00 and 90 becomes GMT+01:30.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        activity = AppHost.start();
    }

    @After
    public void tearDown() {
        // The default zone is shared across the JVM and outlives the test, so it is put back.
        TimeZone.setDefault(savedZone);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns the alarm whose PendingIntent targets AlarmReceiver, or null when none is armed.
     */
    private ShadowAlarmManager.ScheduledAlarm scanAlarm() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Today at the given 12-hour time, as the app's Calendar sets it (its milliseconds left at 0). */
    private static long today(int hour, int minute, int amPm) {
        // The date comes from now in the default zone that setUp chose, so "today" here is the
        // same day the app sees.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.AM_PM, amPm);
        // Calendar.HOUR is the 12-hour field, so hour 7 with PM gives 19:30.
        at.set(Calendar.HOUR, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** Waits until the scan alarm is armed at the time (the app keeps the current milliseconds). */
    private void awaitAlarmAt(final long time) throws Exception {
        AppHost.runUntil(() -> {
            ShadowAlarmManager.ScheduledAlarm alarm = scanAlarm();
            // The window from time to time + 1000 accepts whatever milliseconds the app keeps,
            // e.g. time + 437.
            return alarm != null && alarm.triggerAtTime >= time && alarm.triggerAtTime < time + 1000;
        }, 5000);
    }

    private CheckBox box(String day) {
        int[] ids = {R.id.check_box_sunday, R.id.check_box_monday, R.id.check_box_tuesday, R.id.check_box_wednesday,
                R.id.check_box_thursday, R.id.check_box_friday, R.id.check_box_saturday};
        // A day's position in DAYS picks its checkbox id, so both arrays must keep the same
        // Sunday-first order.
        return activity.findViewById(ids[Arrays.asList(DAYS).indexOf(day)]);
    }

    private List<String> tickedDays() {
        List<String> ticked = new ArrayList<>();
        for (String day : DAYS) {
            if (box(day).isChecked()) {
                ticked.add(day);
            }
        }
        return ticked;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openSchedulePage() throws Exception {
        List<?> stack = activity.getNavigator().fragmentStack;
        ((MainFragment) stack.get(stack.size() - 1)).selectPage(0);
        // The tests wait for the page to show the stored hour 10 before reading any other field.
        AppHost.runUntil(() -> "10".equals(text(R.id.select_hours)), 5000);
    }

    /**
     * Presses schedule_scan_button and waits until the debounced save has stored the schedule and
     * armed the alarm, which it marks as newly scheduled; returns the toast shown.
     */
    private String pressSchedule() throws Exception {
        // Clearing the flag first means the wait below ends only on this save, not on an earlier
        // one.
        prefs().edit().putBoolean("new_alarm_scheduled", false).commit();
        activity.findViewById(R.id.schedule_scan_button).performClick();
        // The toast is read right after the click, before the debounced save has finished.
        String toast = ShadowToast.getTextOfLatestToast();
        AppHost.runUntil(() -> prefs().getBoolean("new_alarm_scheduled", false), 5000);
        return toast;
    }

    @Test
    public void schedulePageShowsTheStoredScheduleAndSavingArmsTheAlarmAtTheChosenTime() throws Exception {
        openSchedulePage();
        // On a fresh start the page shows 10:00 AM with Monday and Friday ticked.
        assertEquals("00", text(R.id.select_minutes));
        assertEquals("AM", text(R.id.select_period));
        assertEquals(Arrays.asList("monday", "friday"), tickedDays());

        activity.findViewById(R.id.select_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour time, so 19:30 is shown as 07:30 PM.
        picker.updateTime(19, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:30 PM",
                text(R.id.select_hours) + ":" + text(R.id.select_minutes) + " " + text(R.id.select_period));
        // A click toggles a box: Monday goes off and Wednesday goes on, leaving Wednesday and
        // Friday ticked.
        box("monday").performClick();
        box("wednesday").performClick();
        assertEquals(activity.getString(R.string.scan_scheduled), pressSchedule());

        awaitAlarmAt(today(7, 30, Calendar.PM));
        // The alarm's PendingIntent must carry request code 12345.
        assertEquals(12345, shadowOf(scanAlarm().operation).getRequestCode());
        SharedPreferences prefs = prefs();
        // The hour is stored in 12-hour form with the period beside it, so 19:30 is stored as 7,
        // 30 and PM.
        assertEquals(7, prefs.getInt("hours", -1));
        assertEquals(30, prefs.getInt("minutes", -1));
        assertEquals(Calendar.PM, prefs.getInt("period", -1));
        for (String day : DAYS) {
            assertEquals(day, day.equals("wednesday") || day.equals("friday"), prefs.getBoolean(day, false));
        }
    }

    @Test
    public void withNoDayTickedTheScheduleIsSavedAsOff() throws Exception {
        openSchedulePage();
        // Unticking the two days of the starting schedule leaves no day ticked.
        box("monday").performClick();
        box("friday").performClick();
        assertEquals(activity.getString(R.string.scheduled_scan_is_off), pressSchedule());
        assertFalse(prefs().getBoolean("monday", true) || prefs().getBoolean("friday", true));
    }

    @Test
    public void aSaveTappedJustBeforeLeavingThePageIsStillStored() throws Exception {
        openSchedulePage();
        box("wednesday").performClick();
        // The test saves and then leaves at once through drawer row 7, running the transaction
        // immediately, so the page is gone before its debounced save has run. The wait shows that
        // the save is still stored.
        activity.findViewById(R.id.schedule_scan_button).performClick();
        ListView drawer = activity.findViewById(R.id.navigation_list);
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        activity.getSupportFragmentManager().executePendingTransactions();
        AppHost.runUntil(() -> prefs().getBoolean("wednesday", false), 5000);
    }

    @Test
    public void thePickerKeepsItsTimeAndDeliversItAfterTheScreenIsRecreated() throws Exception {
        openSchedulePage();
        activity.findViewById(R.id.select_hours).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds it again; the wait then checks that a
        // TimePickerDialog is showing again.
        activity.recreate();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(19, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen time reaches the picker's owner activity, which is the rebuilt one, and shows
        // there as 07 for 19:30.
        assertEquals("07", ((TextView) picker.getOwnerActivity().findViewById(R.id.select_hours)).getText().toString());
    }

    /**
     * Stores a schedule, as just saved, for minutesAgo minutes before now with today ticked or not;
     * returns its start time today.
     */
    private long storeSchedule(int minutesAgo, boolean todayTicked) {
        Calendar at = Calendar.getInstance();
        // At 12:03 with minutesAgo 10, the schedule is 11:53 AM. Because now is about noon, going
        // back even 7 hours stays on the same day.
        at.add(Calendar.MINUTE, -minutesAgo);
        // Setting new_alarm_scheduled to true makes the schedule look freshly saved, as
        // pressSchedule's wait expects after the page saves.
        SharedPreferences.Editor editor = prefs().edit()
                .putInt("hours", at.get(Calendar.HOUR))
                .putInt("minutes", at.get(Calendar.MINUTE))
                .putInt("period", at.get(Calendar.AM_PM))
                .putBoolean("new_alarm_scheduled", true);
        for (String day : DAYS) {
            editor.putBoolean(day, false);
        }
        // Only today's day pref is set, to todayTicked. DAY_OF_WEEK runs from 1 (Sunday) to 7,
        // hence the -1.
        editor.putBoolean(DAYS[at.get(Calendar.DAY_OF_WEEK) - 1], todayTicked).commit();
        return today(at.get(Calendar.HOUR), at.get(Calendar.MINUTE), at.get(Calendar.AM_PM));
    }

    /** Delivers the armed alarm as the system does at its time. */
    private void fireAlarm() throws Exception {
        // send() delivers the PendingIntent as happens at trigger time, and idle runs the
        // receiver's main-looper work.
        scanAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start of ScanningService that the receiver asked for, or null. */
    private Intent startedScan() {
        Intent intent;
        // Takes starts off the queue until a ScanningService start is found. Other starts are
        // dropped, so a second call sees only starts made after the first.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (ScanningService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void alarmOnATickedDayStartsTheScheduledScanAndArmsTheNextDay() throws Exception {
        AppHost.grantLicence();
        // With a licence and a schedule one minute ago on a ticked day, the alarm is on time.
        long start = storeSchedule(1, true);

        fireAlarm();
        assertEquals(activity.getString(R.string.app_name) + activity.getString(R.string.scheduled_scan_started),
                ShadowToast.getTextOfLatestToast());
        // The receiver arms the next day at the same time while it also starts the scan.
        awaitAlarmAt(start + DAY);
        AppHost.runStartedService(ScanningService.class);
        // Waits for the scan to end so that its report is stored, then checks the report's scan
        // type is 0.
        AppHost.runUntil(() -> !ScanningService.isRunning(), 20000);
        ScanReport report = ReportDatabase.getInstance().getAllReports().get(0);
        assertEquals(0, report.getScanType());
    }

    @Test
    public void aLateAlarmIsSkippedOnlyRightAfterTheScheduleWasArmed() throws Exception {
        AppHost.grantLicence();
        // Ten minutes late, right after the schedule was armed: the first firing starts nothing
        // and clears new_alarm_scheduled.
        long start = storeSchedule(10, true);

        fireAlarm();
        assertNull(startedScan());
        awaitAlarmAt(start + DAY);
        assertFalse(prefs().getBoolean("new_alarm_scheduled", true));

        // The same lateness with the flag cleared now starts a scan of type 0.
        fireAlarm();
        Intent scan = startedScan();
        assertNotNull(scan);
        assertEquals(0, scan.getIntExtra("scan_type", -1));
    }

    @Test
    public void theSixHourJobStartsTheScanOnlyInTheSixHoursAfterTheScheduledTime() throws Exception {
        AppHost.grantLicence();
        ScheduledScanJobService job = Robolectric.buildService(ScheduledScanJobService.class).create().get();
        // Seven hours after the scheduled time is outside the six-hour window, so no scan starts;
        // one hour after is inside it.
        storeSchedule(7 * 60, true);
        // The job is called directly with null parameters.
        job.onStartJob(null);
        assertNull(startedScan());

        storeSchedule(60, true);
        job.onStartJob(null);
        assertNotNull(startedScan());
    }

    @Test
    public void noScheduledScanWithoutALicenceOrOnADayNotTicked() throws Exception {
        // Without a licence, a ticked day that is on time starts nothing.
        storeSchedule(1, true);
        fireAlarm();
        assertNull(startedScan());

        AppHost.grantLicence();
        // With a licence but today unticked, no scan starts, yet the alarm is still armed for the
        // next day.
        long start = storeSchedule(1, false);
        fireAlarm();
        assertNull(startedScan());
        awaitAlarmAt(start + DAY);
    }
}
