package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: how a job is
 * retried when {@link JobService#jobFinished(JobParameters, boolean)} asks for it (or onStopJob
 * returns true). The n-th retry (from 0) waits initial * 2^n seconds, at most the maximum.
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    final int initialBackoff;
    final int maximumBackoff;

    RetryStrategy(int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** Seconds to wait before retry number attempt (0 for the first retry). */
    int backoffSeconds(int attempt) {
        long seconds = (long) initialBackoff << Math.min(attempt, 30);
        return (int) Math.min(seconds, maximumBackoff);
    }
}
