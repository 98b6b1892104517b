/*
 * Opens the privacy advisor from MainActivity's drawer and checks how installed apps are scored,
 * banded, listed and detailed. setUp declares platform permissions with their protection levels in
 * the shadow PackageManager. It then installs fake apps whose dangerous-permission counts and
 * installers give known scores. install treats a null installer as side-loaded and the label
 * "System" as a system app. openPrivacyAdvisor waits for the counts to show, openList opens a
 * band's list and waits for its rows, and rowTexts reads row texts back for comparison.
 */
package guard.av.privacymain;

import static android.Manifest.permission.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.privacydetailslist.PrivacyDetailsListFragment;
import guard.av.privacylist.PrivacyListFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The privacy advisor from the drawer: apps rated into risk bands, the band lists and an app's
 * permission details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PrivacyTest {

    private MainActivity activity;
    private PackageManager pm;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
        pm = activity.getPackageManager();
        // The platform's permissions as Android 15 declares them.
        for (String name : new String[]{READ_SMS, SEND_SMS, READ_CONTACTS}) {
            definePermission(name, PermissionInfo.PROTECTION_DANGEROUS);
        }
        for (String name : new String[]{CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION}) {
            // These carry PROTECTION_FLAG_INSTANT on top of the dangerous base level; One's score
            // of 1 from CAMERA alone shows such a permission still counts as dangerous.
            definePermission(name, PermissionInfo.PROTECTION_DANGEROUS | PermissionInfo.PROTECTION_FLAG_INSTANT);
        }
        // Normal permissions add nothing, so Zero, asking only for these two, scores 0.
        definePermission(ACCESS_NETWORK_STATE, PermissionInfo.PROTECTION_NORMAL | PermissionInfo.PROTECTION_FLAG_INSTANT);
        definePermission(INTERNET, PermissionInfo.PROTECTION_NORMAL | PermissionInfo.PROTECTION_FLAG_INSTANT);

        String[] more = {READ_CALENDAR, WRITE_CALENDAR, WRITE_CONTACTS, GET_ACCOUNTS, ACCESS_COARSE_LOCATION,
                READ_PHONE_STATE, CALL_PHONE, READ_CALL_LOG, BODY_SENSORS, RECEIVE_SMS};
        for (String name : more) {
            definePermission(name, PermissionInfo.PROTECTION_DANGEROUS);
        }

        // Score = dangerous permissions + ScoreCalculator (side-loaded +5), on both sides of each
        // band boundary.
        String store = "com.android.vending";
        // Spy asks for the 10 in more plus 6 other dangerous ones, 16 in all. Side-loading adds 5,
        // giving 21; INTERNET and ACCESS_NETWORK_STATE are normal and add nothing.
        install("Spy", null, concat(more, READ_SMS, SEND_SMS, CAMERA, RECORD_AUDIO, ACCESS_FINE_LOCATION, READ_CONTACTS,
                INTERNET, ACCESS_NETWORK_STATE)); // 21
        // Here it is 10 plus 5 dangerous, 15, plus 5 for side-loading, giving 20. That is one
        // below Spy, so the two pin the high band's lower edge between 20 and 21.
        install("Twenty", null, concat(more, READ_SMS, SEND_SMS, CAMERA, RECORD_AUDIO, READ_CONTACTS, INTERNET)); // 20
        // Six is one dangerous permission plus 5, and Five is only the side-load 5, so these two
        // mark the medium-low edge. One and Zero, given an installer, mark the low-safe edge at 1
        // and 0.
        install("Six", null, READ_CONTACTS, ACCESS_NETWORK_STATE); // 6
        install("Five", null); // 5
        install("One", store, CAMERA); // 1
        install("Zero", store, ACCESS_NETWORK_STATE, INTERNET); // 0
        // System is flagged FLAG_SYSTEM by install and counts in no band and not in the total.
        install("System", null, CAMERA); // left out
    }

    private static String[] concat(String[] first, String... second) {
        // The copy into an ArrayList is needed because Arrays.asList alone is fixed-size and
        // addAll would fail.
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList(second));
        return all.toArray(new String[0]);
    }

    private void definePermission(String name, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = level;
        shadowOf(pm).addPermissionInfo(info);
    }

    /**
     * Installs com.example.<label>; a null installer means a side-loaded app.
     */
    private void install(String label, String installer, String... permissions) {
        PackageInfo info = new PackageInfo();
        // Locale.ROOT keeps the lower-casing independent of the device locale, so "Six" always
        // gives com.example.six.
        info.packageName = "com.example." + label.toLowerCase(Locale.ROOT);
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + info.packageName + ".apk";
        info.applicationInfo.flags = label.equals("System") ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(pm).installPackage(info);
        // A null installer name is what the advisor reads as side-loaded.
        pm.setInstallerPackageName(info.packageName, installer);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openPrivacyAdvisor() throws Exception {
        ListView drawer = activity.findViewById(R.id.navigation_list);
        // Position 5 is the privacy advisor item; the wait ends only once the page is resumed and
        // the see-all button shows its text.
        drawer.performItemClick(null, 5, 5);
        AppHost.runUntil(() -> AppHost.top(activity) instanceof PrivacyMainFragment && AppHost.top(activity).isResumed()
                && text(R.id.all_apps_button).startsWith(activity.getString(R.string.see_all)), 10000);
    }

    /**
     * The texts of the views with this id among the list's rows, in order.
     */
    private List<String> rowTexts(int listId, int rowTextId) {
        ViewGroup list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Texts are trimmed, so surrounding white space in a row does not affect the
            // comparison.
            texts.add(((TextView) list.getChildAt(i).findViewById(rowTextId)).getText().toString().trim());
        }
        return texts;
    }

    private void openList(int buttonId, final int rows) throws Exception {
        activity.findViewById(buttonId).performClick();
        // Waiting for the exact row count keeps the test from reading a list whose rows are not
        // yet in place.
        AppHost.runUntil(() -> AppHost.top(activity) instanceof PrivacyListFragment && AppHost.top(activity).isResumed()
                && ((ViewGroup) activity.findViewById(R.id.apps_list)).getChildCount() == rows, 5000);
    }

    @Test
    public void appsAreCountedIntoRiskBandsByTheirScore() throws Exception {
        openPrivacyAdvisor();

        // By score, Spy (21) is high, Twenty (20) and Six (6) are medium, and Five (5) and One (1)
        // are low.
        assertEquals("1 High\nrisk apps", text(R.id.high_risk_button_text));
        assertEquals("2 Medium\nrisk apps", text(R.id.medium_risk_button_text));
        assertEquals("2 Low\nrisk apps", text(R.id.low_risk_button_text));
        // Zero and the app itself (trusted).
        assertEquals("2 safe apps", text(R.id.safe_apps_button));
        // Seven apps: the six example apps and the app itself, with System left out.
        assertEquals("See all 7 installed apps", text(R.id.all_apps_button));
    }

    @Test
    public void aBandListsItsAppsByScoreAndAnAppShowsItsScoreAndPermissions() throws Exception {
        openPrivacyAdvisor();

        openList(R.id.high_risk_button, 1);
        assertEquals(activity.getString(R.string.high_risk_title), text(R.id.page_title));
        assertEquals(Arrays.asList("Spy"), rowTexts(R.id.apps_list, R.id.app_list_name));
        // Back returns to the advisor page, which is waited for before the next band opens.
        activity.findViewById(R.id.go_back_button).performClick();
        AppHost.runUntil(() -> AppHost.top(activity) instanceof PrivacyMainFragment && AppHost.top(activity).isResumed(), 5000);

        openList(R.id.medium_risk_button, 2);
        assertEquals(activity.getString(R.string.medium_risk_title), text(R.id.page_title));
        // Within a band, apps come in descending score, so Twenty (20) is before Six (6).
        assertEquals(Arrays.asList("Twenty", "Six"), rowTexts(R.id.apps_list, R.id.app_list_name));
        ((ViewGroup) activity.findViewById(R.id.apps_list)).getChildAt(1).performClick();
        // Clicking row index 1 opens Six; its details page counts as shown once the permission
        // list has rows.
        AppHost.runUntil(() -> AppHost.top(activity) instanceof PrivacyDetailsListFragment && AppHost.top(activity).isResumed()
                && ((ViewGroup) activity.findViewById(R.id.app_details_list)).getChildCount() > 0, 5000);

        assertEquals("Six", text(R.id.details_app_name));
        // The description joins the score text, the number 6 and the unknown-source warning, since
        // Six is side-loaded.
        assertEquals(activity.getString(R.string.score) + 6 + activity.getString(R.string.app_from_unknown_source_warning),
                text(R.id.details_app_description));
        // Permissions are grouped under a dangerous heading and a normal heading, each followed by
        // the app's permissions of that kind.
        assertEquals(Arrays.asList(activity.getString(R.string.dangerous_permissions),
                activity.getString(R.string.read_contacts_name),
                activity.getString(R.string.normal_permissions), activity.getString(R.string.access_network_state_name)),
                rowTexts(R.id.app_details_list, R.id.permission_title));
        assertEquals(View.GONE, activity.findViewById(R.id.no_permissions_warning).getVisibility());

        activity.findViewById(R.id.uninstall_app).performClick();
        Intent uninstall = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.six", uninstall.getDataString());
        // The delete intent only asks for the uninstall, so the test removes the package itself.
        // The app then returns to the medium list, which now holds only Twenty.
        shadowOf(pm).deletePackage("com.example.six");
        AppHost.runUntil(() -> AppHost.top(activity) instanceof PrivacyListFragment && AppHost.top(activity).isResumed()
                && text(R.id.page_title).length() > 0, 5000);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.apps_list)).getAdapter().getItemCount());
    }
}
