/*
 * Turns each job into one alarm per tag and rebuilds the job from the fired intent, with
 * package-level hooks for the next run or a retry; the library's driver hands jobs to Google Play
 * services, and its schedule and cancel return a result code, which these void methods do not.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: the driver. Despite
 * its name it needs no Google Play services; it uses the platform's AlarmManager.
 *
 * <p>A job is an ELAPSED_REALTIME_WAKEUP alarm at the start of its window (for a recurring job
 * whose window starts at 0: at its end) with a PendingIntent.getService to the job's service,
 * action {@link JobService#ACTION_EXECUTE}, carrying the job in extras. The request code is the
 * tag's hash, so scheduling a tag again replaces its alarm. The tag's service is remembered in
 * private SharedPreferences so that {@link #cancel(String)} can rebuild the PendingIntent.
 * Alarms do not survive a reboot.
 */
public final class GooglePlayDriver {

    private static final String PREFS = "com.firebase.jobdispatcher.standin";
    private static final String EXTRA = "com.firebase.jobdispatcher.";
    private static final String EXTRA_TAG = EXTRA + "tag";
    private static final String EXTRA_RECURRING = EXTRA + "recurring";
    private static final String EXTRA_WINDOW_START = EXTRA + "window_start";
    private static final String EXTRA_WINDOW_END = EXTRA + "window_end";
    private static final String EXTRA_RETRY_INITIAL = EXTRA + "retry_initial";
    private static final String EXTRA_RETRY_MAXIMUM = EXTRA + "retry_maximum";
    private static final String EXTRA_ATTEMPT = EXTRA + "attempt";

    private final Context context;

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Sets the job's alarm, replacing the one of its tag. */
    public void schedule(Job job) {
        setAlarm(job, runDelay(job), 0);
    }

    /** Cancels the alarm of the tag, if any. */
    public void cancel(String tag) {
        String service = prefs().getString(tag, null);
        if (service == null) {
            return;
        }
        PendingIntent pending = existing(tag, service);
        if (pending != null) {
            alarmManager().cancel(pending);
            pending.cancel();
        }
        prefs().edit().remove(tag).apply();
    }

    /** Sets the alarm for the next window of a recurring job. */
    void scheduleNext(Job job) {
        setAlarm(job, runDelay(job), 0);
    }

    /** Sets the alarm for a retry of the job after the backoff of its retry strategy. */
    void scheduleRetry(Job job, int attempt) {
        setAlarm(job, job.retryStrategy.backoffSeconds(attempt), attempt + 1);
    }

    /** Rebuilds the job carried by an ACTION_EXECUTE intent; null when it carries none. */
    static Job jobFromIntent(Intent intent) {
        String tag = intent.getStringExtra(EXTRA_TAG);
        if (tag == null || intent.getComponent() == null) {
            return null;
        }
        RetryStrategy retry = new RetryStrategy(intent.getIntExtra(EXTRA_RETRY_INITIAL, 30),
                intent.getIntExtra(EXTRA_RETRY_MAXIMUM, 3600));
        return new Job(intent.getComponent().getClassName(), tag,
                intent.getBooleanExtra(EXTRA_RECURRING, false),
                new JobTrigger(intent.getIntExtra(EXTRA_WINDOW_START, 0),
                        intent.getIntExtra(EXTRA_WINDOW_END, 0)),
                retry);
    }

    /** How many retries came before the run this intent starts (0 for a regular run). */
    static int attemptFromIntent(Intent intent) {
        return intent.getIntExtra(EXTRA_ATTEMPT, 0);
    }

    private void setAlarm(Job job, int delaySeconds, int attempt) {
        String previous = prefs().getString(job.tag, null);
        if (previous != null && !previous.equals(job.service)) {
            // Same tag, other service: that is another PendingIntent, so drop it first.
            cancel(job.tag);
        }
        Intent intent = executeIntent(job.service)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_RECURRING, job.recurring)
                .putExtra(EXTRA_WINDOW_START, job.trigger.windowStart)
                .putExtra(EXTRA_WINDOW_END, job.trigger.windowEnd)
                .putExtra(EXTRA_RETRY_INITIAL, job.retryStrategy.initialBackoff)
                .putExtra(EXTRA_RETRY_MAXIMUM, job.retryStrategy.maximumBackoff)
                .putExtra(EXTRA_ATTEMPT, attempt);
        PendingIntent pending = PendingIntent.getService(context, requestCode(job.tag), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // One exact trigger time is set, so the job runs at that instant rather than anywhere the
        // library would allow between window start and end.
        long at = SystemClock.elapsedRealtime() + delaySeconds * 1000L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager().setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pending);
        } else {
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pending);
        }
        prefs().edit().putString(job.tag, job.service).apply();
    }

    /** The pending alarm intent of the tag, or null when there is none. */
    private PendingIntent existing(String tag, String service) {
        return PendingIntent.getService(context, requestCode(tag), executeIntent(service),
                PendingIntent.FLAG_NO_CREATE);
    }

    /** The intent that starts the service; extras are not part of a PendingIntent's identity. */
    private Intent executeIntent(String service) {
        return new Intent(JobService.ACTION_EXECUTE).setClassName(context, service);
    }

    /** Seconds until a job's run: its window start, or the end for a recurring job at 0. */
    private static int runDelay(Job job) {
        if (job.recurring && job.trigger.windowStart == 0) {
            return job.trigger.windowEnd;
        }
        return job.trigger.windowStart;
    }

    private static int requestCode(String tag) {
        return tag.hashCode();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
