/*
 * Starts the app through AppHost and checks, under Robolectric, the Update screen opened from
 * drawer position 6 and the Start page's update button. The address the app checks the latest app
 * version against is set per test through the store_url preference: a StandInServer offering a
 * newer version, or a closed local port, and otherwise whatever default the app has. Text views
 * are read through text(id), and ButterKnife-bound buttons are pressed through click(id) so that a
 * later click is not swallowed by the debounce.
 */
package guard.av.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import engine.core.DefinitionsManager;
import guard.antivirus.AppHost;
import guard.antivirus.MainActivity;
import guard.antivirus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubserver.StandInServer;

/**
 * Updates: the Update screen (definitions and app versions, updating the definitions, the app
 * update button) and the update button on the Start page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.start();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the Update screen and waits until it shows the app's version and the update status. */
    private void openUpdateScreen() throws Exception {
        ((ListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 6, 6);
        // text_second_line_2 holds the app update status, which stays empty while the store has
        // not answered, so a non-empty value means the version check has finished.
        AppHost.runUntil(() -> AppHost.top(activity) instanceof UpdateFragment && AppHost.top(activity).isResumed()
                && text(R.id.text_second_line_2).length() > 0, 10000);
    }

    private void useStore(String storeUrl) {
        // commit() writes synchronously, so the address is in place before the screen reads it.
        activity.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("store_url", storeUrl).commit();
    }

    /** Clicks and lets ButterKnife's debounce, which ignores clicks until the main looper runs, end. */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateScreenShowsTheVersionsAndUpdatesTheDefinitions() throws Exception {
        openUpdateScreen();
        assertEquals(activity.getString(R.string.definition_version) + DefinitionsManager.getInstance().getStatus(),
                text(R.id.text_first_line_1));
        assertEquals(activity.getString(R.string.definition_last_update) + activity.getString(R.string.today),
                text(R.id.text_second_line_1));
        // The app reports version 1.0; with the status reading installed, the app button only
        // shows a toast.
        assertEquals(activity.getString(R.string.shield_version_text) + "1.0", text(R.id.text_first_line_2));
        assertEquals(activity.getString(R.string.update_status_installed), text(R.id.text_second_line_2));

        click(R.id.button_update_app);
        assertEquals("Latest version already installed", ShadowToast.getTextOfLatestToast());

        // Clicked without idling, so the progress bar must already be visible when the click
        // returns; it is then polled until hidden and the lines are read again.
        activity.findViewById(R.id.button_update_definitions).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_1).getVisibility());
        AppHost.runUntil(() -> activity.findViewById(R.id.progress_bar_1).getVisibility() != View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.definition_version) + DefinitionsManager.getInstance().getStatus(),
                text(R.id.text_first_line_1));
        assertEquals(activity.getString(R.string.definition_last_update) + activity.getString(R.string.today),
                text(R.id.text_second_line_1));
    }

    @Test
    public void aNewerListedVersionIsOfferedAndTheButtonOpensTheStore() throws Exception {
        StandInServer newer = StandInServer.start(0, "2.0");
        try {
            useStore(newer.getStoreUrl());
            openUpdateScreen();
        } finally {
            // The server is stopped once openUpdateScreen has seen a status, so that status must
            // already reflect the version the server served.
            newer.stop();
        }
        assertEquals(activity.getString(R.string.update_status_not_installed), text(R.id.text_second_line_2));
        click(R.id.button_update_app);
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Whatever store_url points at, the button opens a Google Play details link; the message
        // argument prints the actual URL if the prefix check fails.
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void withTheStoreUnreachableTheStatusStaysUnknownAndTheButtonDoesNothing() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port that is most likely free, so
        // connecting to it is refused at once instead of timing out.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        useStore("http://127.0.0.1:" + closedPort + "/store/apps/details?id=");

        ((ListView) activity.findViewById(R.id.navigation_list)).performItemClick(null, 6, 6);
        // A fixed 1.5 s of wall-clock time is waited instead of a condition, because an
        // unreachable store changes nothing visible; the 5000 bound lies above it.
        final long until = System.currentTimeMillis() + 1500;
        AppHost.runUntil(() -> System.currentTimeMillis() > until, 5000);
        assertEquals(activity.getString(R.string.shield_version_text) + "1.0", text(R.id.text_first_line_2));
        // An empty status is neither installed nor not installed, and in that state the button
        // neither opens the store nor shows a toast.
        assertEquals("", text(R.id.text_second_line_2));
        click(R.id.button_update_app);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeUpdateButtonShowsTheSpinnerUntilTheEngineUpdateEnds() throws Exception {
        // The Start page swaps its update icon for a progress bar as soon as the click returns,
        // and swaps them back once the engine update ends.
        activity.findViewById(R.id.update_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.update_progressbar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_image).getVisibility());

        AppHost.runUntil(() -> activity.findViewById(R.id.update_image).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.update_progressbar).getVisibility());
    }
}
