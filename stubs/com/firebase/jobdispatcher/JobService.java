package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: the base of a
 * service that runs jobs. The manifest must declare the subclass with an intent filter for
 * {@link #ACTION_EXECUTE}.
 *
 * <p>When the alarm set by {@link GooglePlayDriver} starts the service, the next run of a
 * recurring job is scheduled, a non-recurring job is forgotten, and then
 * {@link #onStartJob(JobParameters)} is called on the main thread. A job that returns true keeps
 * running (and the service alive) until {@link #jobFinished(JobParameters, boolean)}; one that
 * returns false is finished at once, and a jobFinished for it, earlier or later, does nothing.
 * {@link #onStopJob(JobParameters)} is called only for jobs still running when the service is
 * destroyed; returning true then schedules a retry.
 */
public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private final Object lock = new Object();
    /** Running jobs by tag. */
    private final Map<String, Run> running = new HashMap<String, Run>();
    private int lastStartId;

    /**
     * Called on the main thread when the job's window opens.
     *
     * @return true when work goes on in the background and jobFinished will be called
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when the job is stopped before it finished.
     *
     * @return true to retry the job by its retry strategy
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Tells that a job which returned true from onStartJob is done; may be called from any
     * thread. needsReschedule schedules a retry by the job's retry strategy.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        Run run;
        synchronized (lock) {
            run = job == null ? null : running.get(job.getTag());
            if (run == null) {
                return;
            }
            if (run.starting) {
                // Called from the background before onStartJob returned: its answer comes first,
                // and false ends the job.
                run.finished = true;
                run.needsReschedule = needsReschedule;
                return;
            }
            running.remove(job.getTag());
        }
        if (needsReschedule) {
            new GooglePlayDriver(this).scheduleRetry(run.job, run.attempt);
        }
        stopIfIdle();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            lastStartId = startId;
        }
        Job job = null;
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            job = GooglePlayDriver.jobFromIntent(intent);
        }
        if (job != null) {
            // Before onStartJob, so a job that schedules its own next run keeps that schedule.
            GooglePlayDriver driver = new GooglePlayDriver(this);
            if (job.recurring) {
                driver.scheduleNext(job);
            } else {
                driver.cancel(job.tag);
            }
            Run run = new Run(job, GooglePlayDriver.attemptFromIntent(intent));
            synchronized (lock) {
                running.put(job.tag, run);
            }
            boolean goesOn = onStartJob(job);
            synchronized (lock) {
                run.starting = false;
                if (!goesOn && running.get(job.tag) == run) {
                    running.remove(job.tag);
                }
            }
            if (goesOn && run.finished) {
                jobFinished(job, run.needsReschedule);
            }
        }
        stopIfIdle();
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        List<Run> stopped;
        synchronized (lock) {
            stopped = new ArrayList<Run>(running.values());
            running.clear();
        }
        for (Run run : stopped) {
            if (onStopJob(run.job)) {
                new GooglePlayDriver(this).scheduleRetry(run.job, run.attempt);
            }
        }
        super.onDestroy();
    }

    private void stopIfIdle() {
        synchronized (lock) {
            if (running.isEmpty()) {
                stopSelfResult(lastStartId);
            }
        }
    }

    /**
     * A running job and the number of retries before this run; while onStartJob runs, a
     * jobFinished call is kept here.
     */
    private static final class Run {
        final Job job;
        final int attempt;
        boolean starting = true;
        boolean finished;
        boolean needsReschedule;

        Run(Job job, int attempt) {
            this.job = job;
            this.attempt = attempt;
        }
    }
}
