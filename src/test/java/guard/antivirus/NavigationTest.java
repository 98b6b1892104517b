/*
 * Robolectric tests that drive MainActivity from a fresh start through the drawer rows, back
 * navigation and the scan type dialog. Each test starts the app with AppHost.start and acts
 * through the drawer's ListView, the activity's back handling or the dialog. It then polls with
 * AppHost.runUntil until the navigator's top fragment and MainFragment's ViewPager page match,
 * because navigation completes on later looper turns.
 */
package guard.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import guard.av.dialog.ScanTypeDialog;
import guard.av.history.HistoryFragment;
import guard.av.main.MainFragment;
import guard.av.privacymain.PrivacyMainFragment;
import guard.av.scanreport.ScanReportFragment;
import guard.av.settings.SettingsFragment;
import guard.av.update.UpdateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The drawer, back navigation and the Start page's scan type dialog, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
    }

    private void waitForTop(final Class<? extends BaseFragment> type) throws Exception {
        // Waits for both the type and the resumed state, so the assertions that follow see a fully
        // started screen.
        AppHost.runUntil(() -> type.isInstance(AppHost.top(activity)) && AppHost.top(activity).isResumed(), 10000);
    }

    private void waitForPage(final int page) throws Exception {
        // Because of short-circuiting, page(), which reads the pager from the top fragment's view,
        // is called only once MainFragment is confirmed on top and resumed.
        AppHost.runUntil(() -> AppHost.top(activity) instanceof MainFragment && AppHost.top(activity).isResumed() && page() == page, 5000);
    }

    private int page() {
        return ((ViewPager) AppHost.top(activity).getView().findViewById(R.id.pager)).getCurrentItem();
    }

    private ListView drawerList() {
        return activity.findViewById(R.id.navigation_list);
    }

    private void clickDrawerRow(int position) {
        ListView list = drawerList();
        // A fresh row view is built from the adapter and passed to performItemClick with the
        // position as the id, the same way a tap on that row would call it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The row whose marker the drawer shows. */
    private int highlightedRow() {
        ListView list = drawerList();
        int found = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so the marker shows what the adapter would
            // display now, not the state of a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.active_item_marker).getVisibility() == View.VISIBLE) {
                // Fails as soon as a second marked row appears; when no row is marked, -1 is
                // returned.
                assertEquals("two rows marked", -1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachDrawerRowOpensItsScreenOrRunsItsAction() throws Exception {
        // Without a licence the drawer also lists Activation code (8) and Buy now (9).
        int[] mainRowPages = {1, 0, 2};
        // Drawer rows 0 to 2 select pages of MainFragment: row 0 selects page 1, row 1 page 0 and
        // row 2 page 2.
        for (int row = 0; row < 3; row++) {
            clickDrawerRow(row);
            waitForPage(mainRowPages[row]);
            assertEquals(row, highlightedRow());
        }
        // Rows 3 to 7 each push a separate screen, paired here with that screen's fragment class.
        Object[][] screens = {
                {3, ScanReportFragment.class}, {4, HistoryFragment.class}, {5, PrivacyMainFragment.class},
                {6, UpdateFragment.class}, {7, SettingsFragment.class}};
        for (Object[] screen : screens) {
            int row = (Integer) screen[0];
            clickDrawerRow(row);
            waitForTop((Class<? extends BaseFragment>) screen[1]);
            assertEquals(row, highlightedRow());
            if (row == 3) {
                // Each test starts with new storage, so the report screen has no report and shows
                // the no-data message once its loading ends.
                final TextView message = activity.findViewById(R.id.error_message);
                AppHost.runUntil(() -> message.isShown()
                        && activity.getString(R.string.no_data_available).equals(message.getText().toString()), 5000);
            }
        }

        // Row 9 starts a browser with ACTION_VIEW instead of opening a screen, so the test checks
        // the started intent.
        clickDrawerRow(9);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.vendor.example/store/", browse.getDataString());
    }

    @Test
    public void backLeavesADrawerScreenThenTheSidePagesThenTheApp() throws Exception {
        // Opening Settings and then pressing back must return to page 1 with only MainFragment
        // left on the stack.
        clickDrawerRow(7);
        waitForTop(SettingsFragment.class);
        activity.onBackPressed();
        waitForPage(1);
        // A size of 1 shows that the drawer screen was popped, not left under MainFragment.
        assertEquals(1, activity.getNavigator().fragmentStack.size());

        for (int side : new int[]{0, 2}) {
            ((MainFragment) AppHost.top(activity)).selectPage(side);
            waitForPage(side);
            if (side == 2) {
                // While the browser lists a folder it holds on to back, so let the listing end.
                AppHost.runUntil(() -> {
                    RecyclerView files = AppHost.top(activity).getView().findViewById(R.id.file_list);
                    return files.getAdapter().getItemCount() > 0
                            && !AppHost.top(activity).getView().findViewById(R.id.progressBar).isShown();
                }, 5000);
            }
            // Back on a side page returns to page 1 instead of leaving the app.
            activity.onBackPressed();
            waitForPage(1);
        }

        final DrawerLayout drawer = activity.getDrawer();
        // The drawer opens without animation, and the wait checks that the drawer panel, child 1,
        // has slid fully into view.
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.runUntil(() -> drawer.getChildAt(1).getLeft() == 0, 2000);
        // While the drawer is open, back closes it first.
        activity.onBackPressed();
        // Robolectric draws no frames, so the drawer's closing slide is stepped here as drawing would.
        AppHost.runUntil(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        }, 5000);
        // Closing the drawer leaves the page and the activity as they were.
        assertEquals(1, page());
        assertFalse(activity.isFinishing());

        // Only now, on page 1 with nothing open, does back finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanTypeDialogSwitchesToTheChosenPage() throws Exception {
        // Each pair holds the id of a dialog button and the page it should select.
        int[][] choices = {{R.id.automatic, 0}, {R.id.file_and_folder, 2}};
        for (int[] choice : choices) {
            activity.findViewById(R.id.select_scan_type).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ScanTypeDialog);
            dialog.findViewById(choice[0]).performClick();
            waitForPage(choice[1]);
            // Back returns to page 1, so the next round starts again from the Start page's button.
            activity.onBackPressed();
            waitForPage(1);
        }

        // Closed without a choice, the dialog leaves the Start page.
        activity.findViewById(R.id.select_scan_type).performClick();
        ShadowDialog.getLatestDialog().cancel();
        // Runs the work the cancel posted before the page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, page());
    }
}
