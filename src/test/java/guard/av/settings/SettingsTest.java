/*
 * Drives the Settings screen of a started MainActivity under Robolectric and checks what each
 * control changes: the saved locale and the activity recreated in it, starts and stops of
 * AppInstalledService from the protection switch, the alarm set for UpdateDbJobService by the
 * interval dropdown, and the ignored threats reset in ReportDatabase. Each test starts the app
 * through AppHost in setUp and reads the app's state preferences file. Helpers open Settings, poll
 * the shadowed application for service intents, and search the shadowed AlarmManager for the
 * update job's alarm.
 */
package guard.av.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import engine.core.DefinitionsManager;
import engine.core.Engine;
import guard.antivirus.AVApplication;
import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;
import guard.av.alarm.UpdateDbJobService;
import guard.av.realtime.AppInstalledService;
import guard.av.storage.ReportDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The Settings screen, opened from the drawer: real-time protection, the definitions update
 * interval and its job, the language, and the reset of the ignored list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Three hours in milliseconds, 3 × 3600 × 1000 = 10,800,000, the delay that position 1 of the
     * update dropdown is expected to schedule.
     */
    private static final long THREE_HOURS = 3 * 3600 * 1000L;

    /**
     * Captured when the test instance is built, before setUp starts the app, so it holds the
     * locale in force before any language change; restoreLocale puts it back so a change cannot
     * leak into later tests.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
        // The keys read below (saved_locale, active_protection, automatic_update) must be the ones
        // the app writes in this file, or the assertions would only see the defaults passed to the
        // getters.
        prefs = activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** Idles the app a while, its clock moving, for callbacks that would come if they came at all. */
    private static void idle(int rounds) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals; each
        // check of the condition counts down once, so with rounds = 10 the tenth check gives
        // --left[0] == 0 and ends the wait.
        final int[] left = {rounds};
        AppHost.runUntil(() -> --left[0] <= 0, 20000);
    }

    /** Opens Settings from the drawer and waits until its settings are shown and listened to. */
    private void openSettings() throws Exception {
        ListView list = activity.findViewById(R.id.navigation_list);
        // Position 7 of the drawer is the Settings row, the same index the language test reads its
        // title from; a real row view is built through the adapter so the click carries a view,
        // and 7 is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(7, null, list), 7, 7);
        // Waiting for the au_dropdown listener as well as the resumed fragment matters, since a
        // setSelection made before a listener is attached would not be reported to the screen.
        AppHost.runUntil(() -> AppHost.top(activity) instanceof SettingsFragment && AppHost.top(activity).isResumed()
                && ((Spinner) activity.findViewById(R.id.au_dropdown)).getOnItemSelectedListener() != null, 10000);
        // Lets any first-selection callbacks of the spinners run out before a test changes a
        // selection, so they are not taken for the test's choice.
        idle(10);
    }

    /**
     * Polls the shadowed application's queue of stopped or started service intents for up to 5
     * seconds; each getNext call removes the intent it returns, which is why the tests drain the
     * queue before a click.
     */
    private Intent nextService(final boolean stopped) throws Exception {
        final Intent[] found = new Intent[1];
        AppHost.runUntil(() -> (found[0] = stopped
                ? shadowOf(AVApplication.getInstance()).getNextStoppedService()
                : shadowOf(AVApplication.getInstance()).getNextStartedService()) != null, 5000);
        return found[0];
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets UpdateDbJobService by class name,
     * skipping alarms without an operation or a component; null, when none is found, is what the
     * tests read as the job being cancelled.
     */
    private static ScheduledAlarm updateJobAlarm() {
        AlarmManager alarms = (AlarmManager) AVApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && UpdateDbJobService.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** True when the update job is due in three hours (its window opens then). */
    private static boolean updateJobDueInThreeHours() {
        ScheduledAlarm alarm = updateJobAlarm();
        // Measured against the current elapsed-realtime clock, so the delay shrinks as the shadow
        // clock advances; -1 stands for no alarm.
        long delay = alarm == null ? -1 : alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        // Accepts a delay in (THREE_HOURS − 60 s, THREE_HOURS]: an alarm set 10,800,000 ms ahead
        // and checked 2 s later leaves 10,798,000 and passes, while one set before a 3-hour clock
        // advance is near 0 and fails; a 30-second retry delay fails as well.
        return alarm != null && alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP
                && delay > THREE_HOURS - 60000 && delay <= THREE_HOURS;
    }

    @Test
    public void choosingRussianStoresItAndRecreatesTheScreensInRussian() throws Exception {
        openSettings();
        ((Spinner) activity.findViewById(R.id.languages_dropdown)).setSelection(1);
        // Position 1 of languages_dropdown is Russian, as the stored "ru" and the final position
        // check show; a change of the top fragment's activity marks the recreation, and waiting
        // for it to resume ensures the new screen is built before it is read.
        AppHost.runUntil(() -> AppHost.top(activity).getActivity() != activity && AppHost.top(activity).isResumed(), 10000);
        assertEquals("ru", prefs.getString("saved_locale", null));
        assertTrue(activity.isDestroyed());

        MainActivity recreated = (MainActivity) AppHost.top(activity).getActivity();
        // Expected texts come from a context configured for ru instead of hard-coded translations;
        // the assertNotEquals makes sure a Russian string exists, since without it the comparisons
        // below would also pass in English.
        Configuration russian = new Configuration(activity.getResources().getConfiguration());
        russian.setLocale(new Locale("ru"));
        Context ru = activity.createConfigurationContext(russian);
        assertNotEquals("Settings", ru.getString(R.string.settings));
        ListView drawer = recreated.findViewById(R.id.navigation_list);
        TextView settingsRow = drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.item_title);
        assertEquals(ru.getString(R.string.settings), settingsRow.getText().toString());
        assertEquals(ru.getString(R.string.reset_ignored_threats),
                ((TextView) recreated.findViewById(R.id.reset_ignored)).getText().toString());

        // The recreated Settings screen shows Russian as chosen and does not recreate again.
        idle(20);
        assertSame(recreated, AppHost.top(activity).getActivity());
        assertEquals(1, ((Spinner) recreated.findViewById(R.id.languages_dropdown)).getSelectedItemPosition());
    }

    @Test
    public void openingSettingsLeavesTheLanguageAndTheActivityAlone() throws Exception {
        openSettings();
        idle(20);
        // Opening Settings alone must not store a language; a first-selection callback saving one
        // would show here as a stored saved_locale and a destroyed, replaced activity.
        assertNull(prefs.getString("saved_locale", null));
        assertFalse(activity.isDestroyed());
        assertSame(activity, AppHost.top(activity).getActivity());
    }

    @Test
    public void protectionSwitchStopsAndStartsRealTimeProtection() throws Exception {
        // Without the licence the switch starts off and disabled, as the next test checks, so it
        // is granted here for the switch to begin checked and clickable.
        AppHost.grantLicence();
        openSettings();
        SwitchCompat protection = activity.findViewById(R.id.ap_switch);
        assertTrue(protection.isEnabled() && protection.isChecked());
        // Reading removes each stopped-service intent, so this loop empties the queue; otherwise
        // nextService(true) could return a stop made at start-up instead of the one caused by the
        // click.
        while (shadowOf(AVApplication.getInstance()).getNextStoppedService() != null) {
            // drop the stops made at start-up
        }

        protection.performClick();
        // The default true passed to getBoolean means a missing key fails the assertion, so the
        // switch must have written false, not merely left the key out.
        assertEquals(AppInstalledService.class.getName(), nextService(true).getComponent().getClassName());
        assertFalse(prefs.getBoolean("active_protection", true));

        while (shadowOf(AVApplication.getInstance()).getNextStartedService() != null) {
            // drop earlier starts
        }
        protection.performClick();
        assertEquals(AppInstalledService.class.getName(), nextService(false).getComponent().getClassName());
        assertTrue(prefs.getBoolean("active_protection", false));
    }

    @Test
    public void withoutALicenceTheProtectionSwitchIsOffAndLocked() throws Exception {
        openSettings();
        SwitchCompat protection = activity.findViewById(R.id.ap_switch);
        assertFalse(protection.isChecked());
        assertFalse(protection.isEnabled());
    }

    @Test
    public void updateIntervalSchedulesTheRecurringUpdateJobWhichUpdatesTheDefinitions() throws Exception {
        openSettings();
        Spinner interval = activity.findViewById(R.id.au_dropdown);
        // Position 1 should store automatic_update 1 and set the update job's alarm three hours
        // ahead; both are polled because either may land after setSelection returns.
        interval.setSelection(1);
        AppHost.runUntil(() -> prefs.getInt("automatic_update", -1) == 1 && updateJobDueInThreeHours(), 5000);

        // Three hours on, the job's alarm starts UpdateDbJobService, which updates the definitions.
        DefinitionsManager.getInstance().loadDefinitions(AVApplication.getInstance());
        // Loading the definitions first gives a baseline date; the job's run must leave a strictly
        // later one.
        final Date before = DefinitionsManager.getInstance().getLastUpdateDate();
        // Advancing the shadow clock three hours makes the alarm due; its operation is then sent
        // by hand, as a fired alarm would.
        ShadowSystemClock.advanceBy(Duration.ofHours(3));
        final ServiceController<UpdateDbJobService> job;
        // While the engine's install is held up, the job is still working and its service stays.
        Field lock = Engine.class.getDeclaredField("lock");
        lock.setAccessible(true);
        synchronized (lock.get(Engine.get())) {
            updateJobAlarm().operation.send();
            job = AppHost.runStartedService(UpdateDbJobService.class);
            assertFalse(shadowOf(job.get()).isStoppedBySelf());
        }
        // Done means a later definitions date and a self-stop of the service, which can only be
        // observed after the synchronized block releases the engine's lock.
        AppHost.runUntil(() -> DefinitionsManager.getInstance().getLastUpdateDate().after(before)
                && shadowOf(job.get()).isStoppedBySelf(), 5000);
        // The next window is three hours from this run, and no retry took its place.
        idle(10);
        // A retry would have replaced the tag's alarm with a backoff delay of seconds; a delay
        // still close to three hours shows the next regular window was scheduled instead.
        assertTrue(updateJobDueInThreeHours());

        // Position 0 should turn automatic updates off: the preference becomes 0 and the job's
        // alarm is cancelled, so updateJobAlarm finds none.
        interval.setSelection(0);
        AppHost.runUntil(() -> prefs.getInt("automatic_update", -1) == 0 && updateJobAlarm() == null, 5000);
    }

    @Test
    public void resetIgnoredListReturnsIgnoredThreatsToNoAction() throws Exception {
        final ReportDatabase db = ReportDatabase.getInstance();
        ScanReport report = new ScanReport();
        report.setThreatsFound(1);
        final long reportId = db.insertReport(report);
        db.insertThreats(Collections.singletonList(ThreatItem.createBasic("EICAR-Test-File", "/sdcard/eicar.com")), reportId);
        // The single threat's action is set to 0 here; after the reset it must read 5, and the
        // report's ignored count must be 0.
        db.setThreatAction(db.getThreatsForReport(reportId).get(0).getId(), 0);
        db.updateReportCounts(reportId, 1, 0);

        openSettings();
        activity.findViewById(R.id.reset_ignored).performClick();
        // The click only opens a confirmation dialog; the reset is checked after its positive
        // button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.are_you_sure), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polled rather than read at once, since the database change may land after the click
        // returns.
        AppHost.runUntil(() -> db.getThreatsForReport(reportId).get(0).getAction() == 5, 5000);
        assertEquals(0, db.getRecord(reportId).getThreatsIgnored());
    }
}
