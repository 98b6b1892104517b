package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: job constraints.
 * They are recorded with the job but ignored: a job runs when its window opens whatever the
 * network or charging state.
 */
public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;
    public static final int DEVICE_CHARGING = 4;

    private Constraint() {
    }
}
