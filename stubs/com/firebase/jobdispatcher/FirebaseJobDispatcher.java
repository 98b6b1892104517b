/*
 * Passes calls straight to the driver; unlike the library, mustSchedule never throws
 * ScheduleFailedException itself and cancel returns no result code.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: schedules and
 * cancels jobs through a {@link GooglePlayDriver}.
 */
public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        if (driver == null) {
            throw new IllegalArgumentException("driver is null");
        }
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job; errors of the platform (AlarmManager) are thrown as they are. */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    /** Cancels the job with this tag; nothing happens when there is none. */
    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
