/*
 * Drives the file and folder page of MainActivity under Robolectric and checks what it lists and
 * what it saves. setUp gives every test the same storage tree. showFilePage switches the top
 * MainFragment to page 2 and waits for the two root rows. expectRows polls the on-screen rows
 * until they match and the progress bar is gone. Tests then click rows, press back or tick boxes,
 * and read the result back from the rows or from ScanSelectionDatabase; the last test checks the
 * ThreadUtils.delayedExecutor that the page's delayed saves run on.
 */
package guard.av.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import guard.antivirus.AppHost;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.BrowserEntry;
import guard.av.storage.ScanSelectionDatabase;
import guard.av.utilities.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The File and folder page: browsing the roots, folders and installed apps, and the ticked
 * selection that it keeps in ScanSelectionDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private MainActivity activity;
    private File storage;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
        storage = Environment.getExternalStorageDirectory();
        // The expected listing of this tree is docs, Music, a.txt, Zeta.txt. Folders come before
        // files, and names sort without regard to case, so docs comes before Music and a.txt
        // before Zeta.txt. The .hidden file never shows.
        new File(storage, "Music").mkdirs();
        new File(storage, "docs").mkdirs();
        new File(storage, "a.txt").createNewFile();
        new File(storage, "Zeta.txt").createNewFile();
        new File(storage, ".hidden").createNewFile();
    }

    private MainFragment mainFragment() {
        List<BaseFragment> stack = activity.getNavigator().fragmentStack;
        // The navigator's stack holds fragments in push order, so the last one is the screen on
        // top; the cast fails if something other than MainFragment is showing.
        return (MainFragment) stack.get(stack.size() - 1);
    }

    private ViewGroup fileList() {
        return activity.findViewById(R.id.file_list);
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        // Only rows that exist as child views are read, so a row scrolled out of view would be
        // missing.
        for (int i = 0; i < fileList().getChildCount(); i++) {
            names.add(((TextView) fileList().getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        for (int i = 0; i < fileList().getChildCount(); i++) {
            View row = fileList().getChildAt(i);
            if (((TextView) row.findViewById(R.id.file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Failing with the rows actually shown makes a missing-row error say what the list held.
        throw new AssertionError("no row " + name + " in " + rowNames());
    }

    private void expectRows(String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        try {
            // The rows may already match while the progress bar still shows, so the wait holds
            // until both are true.
            AppHost.runUntil(() -> rowNames().equals(expected)
                    && activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 5000);
        } catch (AssertionError timeout) {
            // On timeout this turns a row mismatch into an expected-versus-actual failure; if the
            // rows did match, only the progress bar was left showing and the timeout is rethrown.
            assertEquals(expected, rowNames());
            throw timeout;
        }
    }

    private void showFilePage() throws Exception {
        mainFragment().selectPage(2);
        // The root level lists internal storage and the installed-apps folder.
        expectRows(activity.getString(R.string.internal_storage), activity.getString(R.string.installed_apps_folder));
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void browsesTheRootsFoldersAndInstalledAppsAndBackGoesUp() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.alpha", "alpha", 0);
        // FLAG_SYSTEM marks this app so the listing below shows that system apps are left out.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        showFilePage();

        row(activity.getString(R.string.internal_storage)).findViewById(R.id.file_data).performClick();
        expectRows("docs", "Music", "a.txt", "Zeta.txt");
        row("docs").findViewById(R.id.file_data).performClick();
        // docs is empty, so the list has no rows, and with nothing to tick the select-all box is
        // disabled.
        expectRows();
        assertFalse(activity.findViewById(R.id.check_box_select_all).isEnabled());

        // Back goes up one level at a time: from docs to storage, then to the roots.
        activity.onBackPressed();
        expectRows("docs", "Music", "a.txt", "Zeta.txt");
        activity.onBackPressed();
        expectRows(activity.getString(R.string.internal_storage), activity.getString(R.string.installed_apps_folder));

        row(activity.getString(R.string.installed_apps_folder)).findViewById(R.id.file_data).performClick();
        // User apps sort without regard to case (alpha before Notes), System is missing, and the
        // app's own entry appears under its app_name.
        expectRows("alpha", "Notes", activity.getString(R.string.app_name));
    }

    @Test
    public void aTickedEntryIsSavedAndTheBrowserComesBackToItsFolder() throws Exception {
        showFilePage();
        row(activity.getString(R.string.internal_storage)).findViewById(R.id.file_data).performClick();
        expectRows("docs", "Music", "a.txt", "Zeta.txt");

        row("Music").findViewById(R.id.check_box_select).performClick();
        final ScanSelectionDatabase db = ScanSelectionDatabase.getInstance(activity);
        // Ticking Music queues a save rather than writing at once, so the database is polled.
        AppHost.runUntil(() -> db.getSelectedFiles().size() == 1, 5000);
        assertEquals(new File(storage, "Music").getAbsolutePath(), db.getSelectedFiles().get(0).getAbsolutePath());
        java.util.Stack<BrowserEntry> stack = db.getStack();
        // The saved stack holds the two levels browsed so far, with the storage folder on top;
        // this is what lets a new page reopen this folder.
        assertEquals(2, stack.size());
        assertEquals(storage.getAbsolutePath(), stack.peek().getAbsolutePath());

        // The drawer's File & folder scan opens a new main screen on this page.
        ListView drawer = activity.findViewById(R.id.navigation_list);
        drawer.performItemClick(null, 2, 2);
        expectRows("docs", "Music", "a.txt", "Zeta.txt");
        // The tick comes back from the database after the rows do, so it is polled on its own.
        AppHost.runUntil(() -> ((android.widget.CheckBox) row("Music").findViewById(R.id.check_box_select)).isChecked(), 5000);

        activity.onBackPressed();
        // One back press reaches the roots, so the restored stack had the same two levels.
        expectRows(activity.getString(R.string.internal_storage), activity.getString(R.string.installed_apps_folder));
    }

    // Each tick saves the selection 500 ms later; two ticks in one moment must not interleave
    // their clear and save steps.
    @Test
    public void delayedTasksDueTogetherRunOneAtATimeInOrder() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch secondStarted = new CountDownLatch(1);
        ThreadUtils.delayedExecutor.executeDelayed(() -> {
            events.add("first started");
            try {
                // If the second task ran alongside the first, it would log "second started" and
                // count down this latch before "first ended". Run one at a time, the first waits
                // out the full second and ends first.
                secondStarted.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            events.add("first ended");
        }, 500);
        ThreadUtils.delayedExecutor.executeDelayed(() -> {
            events.add("second started");
            secondStarted.countDown();
        }, 500);
        AppHost.runUntil(() -> events.size() == 3, 5000);
        assertEquals(Arrays.asList("first started", "first ended", "second started"), events);
    }
}
