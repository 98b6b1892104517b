package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: how a job is
 * retried when {@link JobService#jobFinished(JobParameters, boolean)} asks for it (or onStopJob
 * returns true). The n-th retry (from 0) waits initial * 2^n seconds (exponential) or
 * initial * (n + 1) seconds (linear), at most the maximum.
 */
public final class RetryStrategy {

    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL =
            new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR =
            new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    final int policy;
    final int initialBackoff;
    final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    /** Seconds to wait before retry number attempt (0 for the first retry). */
    int backoffSeconds(int attempt) {
        long seconds;
        if (policy == RETRY_POLICY_LINEAR) {
            seconds = (long) initialBackoff * (attempt + 1);
        } else {
            seconds = (long) initialBackoff << Math.min(attempt, 30);
        }
        return (int) Math.min(seconds, maximumBackoff);
    }
}
