package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: how long a job
 * stays scheduled. The value is recorded with the job but not acted on: alarms set by
 * {@link GooglePlayDriver} do not survive a reboot whatever the lifetime.
 */
public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
