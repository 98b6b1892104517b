/*
 * Checks what a cold launch of MainActivity does: the requests it sends to the licence server, the
 * preferences and device id it stores, the alarms it schedules, the dialogs it shows, and what
 * happens when the app is disabled, the server cannot be reached or the SD-card count changed.
 * Most tests launch through AppHost.start(); launchWithServer instead resets statics, points
 * server_url at a chosen address and builds the activity without waiting, so waitForMain or
 * runUntil must follow. Helpers read drawer titles, count shown licence notices by message text
 * and find the alarm scheduled for a class.
 */
package guard.av.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import guard.antivirus.AVApplication;
import guard.antivirus.AppHost;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.ListSelection;
import guard.av.alarm.AlarmReceiver;
import guard.av.alarm.UpdateDbJobService;
import guard.av.main.MainFragment;
import guard.av.menu.NavigationItem;
import guard.av.storage.ScanSelectionDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Start-up (job 1): what the launch sends, stores, schedules and shows, and its error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static SharedPreferences prefs() {
        return AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /** A licence server address where nothing listens. */
    private static String unreachableServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket closes when the try block ends, so
        // connections to that port are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        return "http://127.0.0.1:" + port + "/anm9019/";
    }

    /** Launches as AppHost.start() does, but against the given licence server and without waiting. */
    private static MainActivity launchWithServer(String serverUrl) throws Exception {
        // Statics are reset as AppHost.start() does, and server_url is committed before the
        // activity is built so the launch reads the new address.
        AppHost.resetStatics();
        prefs().edit().putString("server_url", serverUrl).commit();
        // setup() runs create, start and resume; the main fragment may not be showing yet.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitForMain(final MainActivity activity) throws Exception {
        AppHost.runUntil(() -> AppHost.top(activity) instanceof MainFragment && AppHost.top(activity).isResumed(), 20000);
    }

    private static List<String> drawerTitles(MainActivity activity) {
        ListView list = activity.findViewById(R.id.navigation_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NavigationItem) list.getAdapter().getItem(i)).getMenuItem().title);
        }
        return titles;
    }

    /**
     * Counts every dialog shown since the test began, so a repeated licence notice raises the
     * count; dialogs without android.R.id.message are skipped.
     */
    private static int licenceDialogsShown(MainActivity activity) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && activity.getString(R.string.license_none).equals(message.getText().toString())) {
                count++;
            }
        }
        return count;
    }

    private static ScheduledAlarm alarmFor(Class<?> target) {
        AlarmManager manager = (AlarmManager) AVApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Returns the first alarm whose PendingIntent targets the class, or null if none does.
            if (alarm.operation != null && target.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void startOpensTheMainScreenChecksTheLicenceRegistersAndSchedules() throws Exception {
        // The request log size before launch marks where this launch's requests begin.
        int mark = AppHost.server().getRequests().size();
        final MainActivity activity = AppHost.start();

        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawer().getDrawerLockMode(GravityCompat.START));
        // Registration ends asynchronously; is_app_registered becoming true is the signal it
        // finished.
        AppHost.runUntil(() -> prefs().getBoolean("is_app_registered", false), 10000);

        // The device id is read back from the file the app wrote and must not be empty.
        String id = new String(Files.readAllBytes(new File(AVApplication.getDeviceIdPath()).toPath()), "UTF-8");
        assertFalse(id.isEmpty());
        // Builds the machine string the launch sends: manufacturer abc, model d5, SDK 30 and
        // release 11 give "Abc D5:30 11".
        String machine = Character.toUpperCase(Build.MANUFACTURER.charAt(0)) + Build.MANUFACTURER.substring(1) + " "
                + Character.toUpperCase(Build.MODEL.charAt(0)) + Build.MODEL.substring(1)
                + ":" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE;
        List<String> sent = AppHost.server().getRequests();
        // subList keeps only requests made after mark.
        sent = sent.subList(mark, sent.size());
        assertTrue(sent.toString(), sent.contains("/anm9019/appvalidation.php isactive=1&labelid=9019"));
        assertTrue(sent.toString(), sent.contains("/anm9019/codeverification.php code=0000&mac=" + id + "&labelid=9019"));
        assertTrue(sent.toString(), sent.contains("/anm9019/appinstallation.php mark=0&machineid=" + machine
                + "&appver=1.0&labelid=9019&mac=" + id + "&isinstall=1&isolang=" + Locale.getDefault().getISO3Language()
                + "&langstr=" + Locale.getDefault().getDisplayLanguage()));

        // The stand-in server refuses the licence: no licence, and the licence notice shows once.
        assertEquals(ListSelection.MODE_NONE, prefs().getInt("current_active_option", 0));
        assertEquals(1, licenceDialogsShown(activity));
        ListView drawer = activity.findViewById(R.id.navigation_list);
        // Returns to Home after the notice; the count staying at 1 shows that coming back to the
        // main page does not show it again.
        drawer.performItemClick(null, drawerTitles(activity).indexOf(activity.getString(R.string.home)), 0);
        AppHost.runUntil(() -> AppHost.top(activity) instanceof MainFragment && AppHost.top(activity).isResumed(), 5000);
        assertEquals(1, licenceDialogsShown(activity));

        // Default scan, 10:00 on Monday and Friday, and the daily definitions update job.
        assertEquals(10, prefs().getInt("hours", -1));
        assertEquals(0, prefs().getInt("minutes", -1));
        assertEquals(0, prefs().getInt("period", -1));
        assertTrue(prefs().getBoolean("monday", false) && prefs().getBoolean("friday", false));
        ScheduledAlarm scan = alarmFor(AlarmReceiver.class);
        assertNotNull(scan);
        assertEquals(AlarmManager.RTC_WAKEUP, scan.getType());
        // Read in the default zone, so the hour check matches the local 10:00 setting.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scan.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        ScheduledAlarm update = alarmFor(UpdateDbJobService.class);
        assertNotNull(update);
        // The update alarm counts in elapsed realtime, so the delay is measured against
        // SystemClock and must lie in (23 h, 24 h].
        long delay = update.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("update in " + delay, delay > 23 * 3600000L && delay <= 24 * 3600000L);
    }

    @Test
    public void aDisabledAppShowsTheMessageAndKeepsTheDrawerLocked() throws Exception {
        // The disabled flag is stored before launch, and the unreachable server keeps the launch
        // from changing it.
        prefs().edit().putBoolean("is_app_valid", false).commit();
        // No server answer can change the stored flag during this launch.
        final MainActivity activity = launchWithServer(unreachableServer());
        final String disabled = activity.getString(R.string.application_disabled);
        AppHost.runUntil(() -> disabled.equals(((TextView) activity.findViewById(R.id.message)).getText().toString()), 20000);

        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawer().getDrawerLockMode(GravityCompat.START));
        // No MainFragment may be anywhere in the navigator's stack, not just on top.
        for (BaseFragment fragment : activity.getNavigator().fragmentStack) {
            assertFalse(fragment instanceof MainFragment);
        }
    }

    private static int selectedAfterStart() throws Exception {
        AppHost.start();
        // Lets the File and folder page load and store the selection it shows (500 ms later).
        final long settled = System.currentTimeMillis() + 1500;
        AppHost.runUntil(() -> System.currentTimeMillis() > settled, 5000);
        // Reads the selection from the database after the launch had its chance to clear it.
        return ScanSelectionDatabase.getInstance(AVApplication.getContext()).getSelectedFiles().size();
    }

    @Test
    public void anSdCardChangeClearsTheSavedSelectionAndNoChangeKeepsIt() throws Exception {
        BrowserEntry storage = new BrowserEntry();
        storage.setAbsolutePath(Environment.getExternalStorageDirectory().getAbsolutePath());
        List<BrowserEntry> selection = Collections.singletonList(storage);
        // A stored SD-card count of -2 differs from what the launch finds, so it counts as a
        // change and the saved selection is cleared.
        prefs().edit().putInt("external_sd_cards", -2).commit();
        ScanSelectionDatabase.getInstance(AVApplication.getContext()).saveSelectedFiles(selection);
        assertEquals(0, selectedAfterStart());

        // The next launch finds the cards as this one stored them.
        ScanSelectionDatabase.getInstance(AVApplication.getContext()).saveSelectedFiles(selection);
        assertEquals(1, selectedAfterStart());
    }

    @Test
    public void withTheLicenceServerUnreachableTheLastSavedLicenceIsKept() throws Exception {
        // A premium licence is saved before the launch whose licence check cannot reach the
        // server.
        AppHost.grantLicence();
        MainActivity activity = launchWithServer(unreachableServer());
        waitForMain(activity);

        // MODE_TWO and premium survive the failed check, the activation code entry stays hidden
        // and no licence notice is shown.
        assertEquals(ListSelection.MODE_TWO, AVApplication.getActiveOption().getPosition());
        assertTrue(AVApplication.isPremium());
        assertFalse(drawerTitles(activity).contains(activity.getString(R.string.activation_code)));
        assertEquals(0, licenceDialogsShown(activity));
    }
}
