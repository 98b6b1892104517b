package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher library, which is not served here: makes job triggers.
 */
public final class Trigger {

    private Trigger() {
    }

    /**
     * A window from windowStart to windowEnd seconds after scheduling. The stand-in runs the job
     * at the window's start.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
