package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: what a
 * {@link JobService} is told about the job it runs. {@link Job} implements it.
 */
public interface JobParameters {

    /** The job's tag, unique within the app. */
    String getTag();
}
