/*
 * Shared helpers for Robolectric tests that run the whole app inside the test JVM. start() keeps
 * the needed order: clear static state left over from earlier tests, write the StandInServer's
 * URLs into the app's preferences, build MainActivity, and then drive the main looper with
 * runUntil until MainFragment is resumed on top. Other helpers wait for and run service starts,
 * grant a licence, install packages whose APK holds a payload, and collect the texts shown on
 * screen. There is one server instance for the whole JVM.
 */
package guard.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import guard.antivirus.model.ListSelection;
import guard.av.main.MainFragment;
import guard.av.realtime.MediaStoreObserver;
import guard.av.scan.AppInventory;
import guard.av.scan.CachedTaskRepository;
import guard.av.scan.LocalTaskRepository;
import guard.av.scan.ScanServiceLauncher;
import guard.av.scan.SettingsRepository;
import guard.av.scanner.ScanningService;
import guard.av.scanprogress.ScanProgressFragment;
import guard.av.storage.ReportDatabase;
import guard.av.storage.ScanSelectionDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StandInServer;

/**
 * Robolectric as the app's host: starts the stand-in licence and store server, points the app's
 * settings at it, and starts MainActivity through to the main screen.
 */
public final class AppHost {

    /**
     * Static fields outlive Robolectric's per-test application, so one server answers every test
     * in the JVM.
     */
    private static StandInServer server;

    private AppHost() {
    }

    public static synchronized StandInServer server() {
        // The server is started on first use, and synchronized keeps two callers from starting two
        // servers.
        if (server == null) {
            server = StandInServer.start(0, "1.0");
        }
        return server;
    }

    /**
     * Points the app at the stand-in server; done before the app makes its first request.
     */
    public static void useStandInServer(Context context) {
        // commit writes synchronously, so the URLs are stored before the activity built next can
        // read them. The file name and keys must match the ones the app reads.
        context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit()
                .putString("server_url", server().getLicenceBaseUrl())
                .putString("store_url", server().getStoreUrl())
                .commit();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms at a time so that delayed work and layout
     * run too, and lets background threads work, until the condition holds.
     */
    public static void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The limit is measured in wall-clock time, not looper time, because the condition may
        // depend on real background threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Robolectric's paused main looper runs nothing by itself. idleFor moves its clock by
            // 50 ms and runs everything due by then, so a post delayed by 300 ms runs after six
            // rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            // The short real sleep gives background threads time between rounds without moving the
            // looper clock.
            Thread.sleep(20);
        }
    }

    /**
     * Clears the app's singletons and static flags, which Robolectric keeps from one test to the
     * next while it gives each test a new application and storage.
     */
    public static void resetStatics() throws Exception {
        // Each row holds a class, the name of one of its static fields, and the value that field
        // gets.
        Object[][] fields = {
                {FragmentNavigator.class, "instance", null},
                {ReportDatabase.class, "instance", null},
                {ScanSelectionDatabase.class, "instance", null},
                {SettingsRepository.class, "instance", null},
                {CachedTaskRepository.class, "instance", null},
                {LocalTaskRepository.class, "instance", null},
                {AppInventory.class, "instance", null},
                {ScanServiceLauncher.class, "instance", null},
                {CachedTaskRepository.class, "needsRefresh", true},
                {ScanProgressFragment.class, "scanRequested", false},
                {ScanningService.class, "running", false},
                {ScanningService.class, "stopRequested", false},
                {MediaStoreObserver.class, "initialScanDone", false},
                {MainActivity.class, "activityResumed", false},
                {MainActivity.class, "deepLinkId", 0L},
                {AdConfig.class, "adsEnabled", false},
        };
        for (Object[] field : fields) {
            // getDeclaredField throws NoSuchFieldException when a field has been renamed or
            // removed, so the test fails here instead of running on left-over state.
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            // The receiver is null because the fields are static. Clearing the instances means no
            // singleton keeps references from the previous test's application.
            f.set(null, field[2]);
        }
    }

    /**
     * Starts the app as the launcher does and waits until the main screen shows.
     */
    public static MainActivity start() throws Exception {
        // State is cleared and the preferences are written before the activity is built, because
        // building it is when the app can first read them.
        resetStatics();
        useStandInServer(AVApplication.getInstance());
        // setup() takes the activity through create, start, post-create, resume and visible.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the type and isResumed are checked, because the fragment can be on the
                // stack before its resume has run.
                List<BaseFragment> stack = activity.getNavigator().fragmentStack;
                return !stack.isEmpty() && stack.get(stack.size() - 1) instanceof MainFragment
                        && stack.get(stack.size() - 1).isResumed();
            }
        }, 20000);
        return activity;
    }

    /**
     * Waits for the app to start the service, then runs that start as the system would; starts of
     * other services on the way are left aside.
     */
    public static <T extends Service> ServiceController<T> runStartedService(final Class<T> serviceClass)
            throws Exception {
        // A one-element array lets the anonymous Callable keep the found intent from one round to
        // the next.
        final Intent[] found = new Intent[1];
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // getNextStartedService takes the oldest recorded start off the queue. Starts that
                // don't match are dropped, and the loop stops at the match, so any later starts
                // stay queued.
                while (found[0] == null
                        && (intent = shadowOf(AVApplication.getInstance()).getNextStartedService()) != null) {
                    if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        }, 5000);
        // The service is built with the captured intent; startCommand(0, 1) calls onStartCommand
        // after create, with flags 0 and start id 1.
        return Robolectric.buildService(serviceClass, found[0]).create().startCommand(0, 1);
    }

    /**
     * Gives the app a licence as a licence server's "code" answer would; the stand-in server
     * refuses every licence, so tests of licensed jobs start behind the check with this call.
     */
    public static void grantLicence() {
        ListSelection selection = new ListSelection();
        selection.setPosition(ListSelection.MODE_TWO);
        AVApplication.saveActiveOption(selection);
    }

    /**
     * The screen on top of the navigator's stack.
     */
    public static BaseFragment top(MainActivity activity) {
        // Throws IndexOutOfBoundsException when the stack is empty.
        List<BaseFragment> stack = activity.getNavigator().fragmentStack;
        return stack.get(stack.size() - 1);
    }

    /**
     * The EICAR anti-virus test file's content, which every scanner detects.
     */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static void write(File file, String text) throws IOException {
        // Replaces any existing file and writes the text as US-ASCII bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
    }

    public static void zip(File file, String entry, String text) throws IOException {
        // Writes an archive with a single entry holding the text. Closing the stream in the try
        // also writes the archive's central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.US_ASCII));
            out.closeEntry();
        }
    }

    /**
     * Installs a package whose APK holds the payload in an entry; returns the APK.
     */
    public static File installApp(Context context, String packageName, String payload) throws IOException {
        // The APK is placed in the cache dir and named after the package, so a second call with
        // the same name overwrites it.
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        zip(apk, "assets/payload.bin", payload);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // sourceDir points at the archive, so code that opens the package's APK through its
        // ApplicationInfo reads this file.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(info);
        return apk;
    }

    /**
     * The texts of the shown TextViews under the view, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden, or lies entirely off screen, is skipped together with all its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Texts come in pre-order: a view's own text is added before its children's, and empty
        // TextViews add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
