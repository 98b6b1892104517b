/*
 * Static helpers shared across the app: posting work to the main thread through one main-looper
 * handler, a shared BackgroundExecutor built from HandlerThread loopers, and date, duration, text
 * and view utilities. Every main-thread post goes through runOnMain, so posts run in the order
 * they are made. The date helpers expect report timestamps stored as UTC text and show them in the
 * device's zone.
 */
package guard.av.utilities;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threading helpers (one shared background executor, posting to the main thread) and a few small
 * formatting and view helpers.
 */
public final class ThreadUtils {

    /**
     * Looper.getMainLooper works from any thread, so the class may first be loaded off the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The one background executor. backgroundExecutor and delayedExecutor are the same object
     * under the names other classes use.
     */
    public static final BackgroundExecutor background = new BackgroundExecutor();
    public static final BackgroundExecutor backgroundExecutor = background;
    public static final BackgroundExecutor delayedExecutor = background;

    private ThreadUtils() {
    }

    /**
     * Posts the runnable to the main thread. It is always queued, even when called from the main
     * thread, so it never runs inside the caller.
     */
    public static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Same as runOnMain.
     */
    public static void runOnMainThread(Runnable runnable) {
        runOnMain(runnable);
    }

    /**
     * Same as runOnMain.
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnMain(runnable);
    }

    /**
     * Hides the soft keyboard shown for the view's window. A null view is ignored.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Upper-cases the first letter, e.g. "samsung" gives "Samsung". Null and "" are returned as
     * given.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // charAt(0) is a single UTF-16 unit, so a first letter outside the Basic Multilingual
        // Plane is left unchanged.
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The date part of a report timestamp ("yyyy-MM-dd HH:mm:ss", UTC) in the device's time zone
     * and locale, e.g. "Mar 5, 2024". Input that does not parse is returned unchanged.
     */
    public static String formatDate(String utcTimestamp) {
        Date date = parseUtc(utcTimestamp);
        if (date == null) {
            return utcTimestamp;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * The time part of a report timestamp as "HH:mm" in the device's time zone. Input that does not
     * parse is returned unchanged.
     */
    public static String formatTime(String utcTimestamp) {
        Date date = parseUtc(utcTimestamp);
        if (date == null) {
            return utcTimestamp;
        }
        // HH is the 24-hour clock, e.g. "14:05", whatever the device's 12/24-hour setting.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. Negative values count
     * as 0.
     */
    public static String formatDuration(long millis) {
        // E.g. 3725000 ms is 3725 s, that is 1 hour, 2 minutes and 5 seconds, giving "1:02:05";
        // 65000 ms gives "01:05". Remainders below one second are dropped.
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII, whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Makes a dialog's decor view transparent, so only the dialog layout's own frame shows.
     */
    public static void setupDecorView(View decorView) {
        if (decorView != null) {
            decorView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // A new formatter per call, because SimpleDateFormat is not thread-safe.
    private static Date parseUtc(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsed as UTC, then formatted in the default zone, so a late-evening UTC timestamp shows
        // the next day's date east of UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse reads from the start of the text, ignores trailing characters, and is lenient
            // by default.
            return format.parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Runs tasks now, each on a free looper thread, or on a new one when none is free, so a task
     * never waits behind a long one, and a task may show a Toast. Tasks given to execute may run in
     * parallel, so their order is not guaranteed. Delayed tasks run one at a time on their own
     * looper thread, in the order they fall due.
     */
    public static final class BackgroundExecutor {

        private final Queue<Handler> freeWorkers = new ConcurrentLinkedQueue<Handler>();
        private final AtomicInteger count = new AtomicInteger();
        private final Handler delayedWorker = newWorker("delayed");

        private static Handler newWorker(String name) {
            HandlerThread thread = new HandlerThread(name);
            thread.setDaemon(true);
            thread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler can be
            // used at once.
            return new Handler(thread.getLooper());
        }

        public void execute(final Runnable runnable) {
            // Takes an idle worker if there is one; the queue is concurrent, so execute may be
            // called from any thread.
            Handler free = freeWorkers.poll();
            if (free == null) {
                // The count only names threads; workers are never stopped, so the thread count
                // grows to the peak number of tasks running at once.
                free = newWorker("background-" + count.incrementAndGet());
            }
            final Handler worker = free;
            worker.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    // Returned to the free queue only after the task finishes, so a busy worker is
                    // never handed a second task.
                    freeWorkers.add(worker);
                }
            });
        }

        public void executeDelayed(final Runnable runnable, long delayMillis) {
            // The delay is counted on the main looper, then the task is handed to the delayed
            // worker; tasks due at the same time run in the order they were posted.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedWorker.post(runnable);
                }
            }, delayMillis);
        }
    }
}
