package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: what
 * {@link FirebaseJobDispatcher} hands its work to. {@link GooglePlayDriver} is the one
 * implementation.
 */
public interface Driver {

    /** Schedules the job, replacing one with the same tag if the job says so. */
    void schedule(Job job);

    /** Cancels the job with this tag, if any. */
    void cancel(String tag);
}
