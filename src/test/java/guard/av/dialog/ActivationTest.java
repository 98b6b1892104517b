/*
 * Checks the licence rules against the active option that AVApplication stores, and the
 * activation, trial and About screens as MainActivity shows them under Robolectric. Helpers store
 * a ListSelection as the licence, read drawer titles, tap drawer entries by their title resource
 * and read dialog text fields. UI tests start the activity with AppHost.start() first, then wait
 * with the main looper or AppHost.runUntil, because dialogs, toasts, alarms and server replies
 * arrive after the triggering call returns. All of them read and write the same private
 * preferences file the app keeps its state in.
 */
package guard.av.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import guard.antivirus.AVApplication;
import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.ListSelection;
import guard.av.alarm.TrialExpiredAlarmReceiver;
import guard.av.menu.NavigationItem;
import guard.av.menu.NavigationMenu;
import guard.av.menu.action.ActivationCodeAction;
import guard.av.utilities.CutCopyPasteEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence rules, the first-run trial, the activation code (job 39) and About (job 41).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /**
     * Opens the app's own state preferences so tests can seed flags such as first_time_in or read
     * current_active_option directly.
     */
    private static SharedPreferences prefs() {
        return AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Stores the licence through AVApplication.saveActiveOption, the entry the app itself uses,
     * with the mode as the selection's position and the day count as its index;
     * storeLicence(MODE_ONE, 14) is the trial whose expiry alarm the trial test expects 14 days
     * after trial_start.
     */
    private static void storeLicence(int mode, int days) {
        ListSelection selection = new ListSelection();
        selection.setPosition(mode);
        selection.setIndex(days);
        AVApplication.saveActiveOption(selection);
    }

    /**
     * Reduces navigation items to their displayed titles so drawer contents can be checked with
     * contains and get.
     */
    private static List<String> titles(List<NavigationItem> items) {
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : items) {
            titles.add(item.getMenuItem().title);
        }
        return titles;
    }

    /** Taps the drawer entry with this title. */
    private static void openDrawerItem(MainActivity activity, int title) {
        // Titles come from the adapter rather than child views, so entries not laid out still
        // count.
        ListView list = activity.findViewById(R.id.navigation_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((NavigationItem) list.getAdapter().getItem(i)).getMenuItem().title);
        }
        // Matching by resolved text keeps the tap working if the drawer order changes; a missing
        // title gives -1 and fails with the shown titles as message.
        int position = shown.indexOf(activity.getString(title));
        assertTrue(shown.toString(), position >= 0);
        // The adapter builds the row view for the click, and the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the work the click posted, such as a fragment switch or a dialog, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * One app state is shared by all cases, so each stored mode overwrites the last; the {0, 0, 0}
     * case must come first because it relies on nothing being stored yet.
     */
    @Test
    public void eachStoredLicenceModeGrantsWhatItShould() {
        Context context = AVApplication.getContext();
        String code = context.getString(R.string.activation_code);
        String buy = context.getString(R.string.buy_now);
        // mode (0 = fresh install, nothing stored), licensed, premium
        int[][] cases = {{0, 0, 0}, {ListSelection.MODE_NONE, 0, 0}, {ListSelection.MODE_ONE, 1, 0},
                {ListSelection.MODE_TWO, 1, 1}, {ListSelection.MODE_THREE, 1, 1}};
        for (int[] c : cases) {
            // Mode 0 skips storing and tests the install's default.
            if (c[0] != 0) {
                storeLicence(c[0], 14);
            }
            String mode = "mode " + c[0];
            boolean licensed = c[1] == 1;
            boolean premium = c[2] == 1;
            // All five licence checks must agree: MODE_ONE gives licensed 1 and premium 0, so
            // every check is true but isPremium is false.
            assertEquals(mode, licensed, AVApplication.isLicenseActive());
            assertEquals(mode, licensed, AVApplication.hasValidLicense());
            assertEquals(mode, licensed, AVApplication.isProtectionAvailable());
            assertEquals(mode, licensed, AVApplication.isScanAllowed());
            assertEquals(mode, licensed, AVApplication.isActivated());
            assertEquals(mode, premium, AVApplication.isPremium());
            // A new NavigationMenu per case reads the licence just stored; activation code and
            // buy-now show only when not premium, while About stays the last entry in every mode.
            List<String> drawer = titles(new NavigationMenu(context).getItems());
            assertEquals(mode, !premium, drawer.contains(code));
            assertEquals(mode, !premium, drawer.contains(buy));
            assertEquals(mode, context.getString(R.string.about), drawer.get(drawer.size() - 1));
        }
    }

    @Test
    public void aFreshTrialShowsTheTrialDialogAndItsExpiryAlarmPostsTheNotification() throws Exception {
        MainActivity activity = AppHost.start();
        // The licence server's "trial" answer, and a Start page not yet seen.
        storeLicence(ListSelection.MODE_ONE, 14);
        // commit writes the flags synchronously, before the Home tap reads them.
        prefs().edit().putBoolean("first_time_in", true).putBoolean("issued_warning", false).commit();
        openDrawerItem(activity, R.string.home);
        // The trial dialog may not be showing when the click's looper work ends, so the test polls
        // for up to 5000 ms.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TrialStartedDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);

        // trial_start is written while the trial is started; 0 means it never was.
        long trialStart = prefs().getLong("trial_start", 0);
        assertTrue(trialStart > 0);
        ScheduledAlarm expiry = null;
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Every scheduled alarm is checked for a PendingIntent aimed at TrialExpiredAlarmReceiver;
        // if several match, the last one wins.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && TrialExpiredAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                expiry = alarm;
            }
        }
        assertNotNull(expiry);
        // 14 days is 1,209,600,000 ms, the 14 stored as the licence's days, allowed to be off by
        // 5000 ms.
        assertEquals(14 * 86400000L, expiry.getTriggerAtMs() - trialStart, 5000);

        // Firing the PendingIntent delivers the broadcast; idling lets the receiver post its
        // notification, read back by id 0.
        expiry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertNotNull(notification);
        assertEquals(activity.getString(R.string.trial_version_expired_message),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPastedCodeIsSentUpperCasedAndTheRefusalLeavesTheLicence() throws Exception {
        MainActivity activity = AppHost.start();
        openDrawerItem(activity, R.string.activation_code);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActivationCodeDialog && dialog.isShowing());
        // Each of the five fields is wide enough for its five letters.
        assertTrue(dialog.findViewById(R.id.code_edit_text_5).getWidth() >= 40 * activity.getResources().getDisplayMetrics().density);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // One dashed 29-character code is pasted into the first field only; the asserts below show
        // it split at the dashes across all five fields.
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "abcde-fghij-klmno-pqrst-uvwxy"));
        ((CutCopyPasteEditText) dialog.findViewById(R.id.code_edit_text_1)).onTextContextMenuItem(android.R.id.paste);
        assertEquals("abcde", text(dialog, R.id.code_edit_text_1));
        assertEquals("fghij", text(dialog, R.id.code_edit_text_2));
        assertEquals("klmno", text(dialog, R.id.code_edit_text_3));
        assertEquals("pqrst", text(dialog, R.id.code_edit_text_4));
        assertEquals("uvwxy", text(dialog, R.id.code_edit_text_5));

        // The server refuses the code, so the test waits for the refusal toast, then checks that
        // the logged request carried the code upper-cased and the app key as mac.
        dialog.findViewById(R.id.button_activate).performClick();
        final String refused = activity.getString(R.string.unable_to_register_code);
        AppHost.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(AppHost.server().getRequests().contains("/anm9019/coderegistration.php code=ABCDE-FGHIJ-KLMNO-PQRST-UVWXY&mac="
                + AVApplication.getAppKey() + "&labelid=9019"));
        // MODE_NONE after the refusal shows the failed attempt stored no licence.
        assertEquals(ListSelection.MODE_NONE, prefs().getInt("current_active_option", 0));
        assertFalse(AVApplication.isLicenseActive());
    }

    @Test
    public void withACodeLicenceTheCodeEntryOnlySaysItIsActive() throws Exception {
        MainActivity activity = AppHost.start();
        // grantLicence gives a premium licence (the unreachable-server test reads it back as
        // MODE_TWO), so the drawer hides the activation code entry.
        AppHost.grantLicence();
        // The action is run directly because its drawer entry is hidden for this licence.
        new ActivationCodeAction().run(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.code_already_activated), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActivationCodeDialog);
    }

    @Test
    public void aboutShowsTheVersionAndTheLicenceState() throws Exception {
        MainActivity activity = AppHost.start();
        openDrawerItem(activity, R.string.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutDialog && dialog.isShowing());
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // With no licence granted, the status shown is trial_expired_status, joined to the version
        // name by one space.
        assertEquals(activity.getString(R.string.version) + version + " " + activity.getString(R.string.trial_expired_status),
                text(dialog, R.id.version));
    }
}
