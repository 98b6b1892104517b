/*
 * Immutable holder of two settings values, active protection and the update interval index, both
 * fixed in the constructor and read back through the two getters.
 */
package guard.antivirus.model;

/**
 * A snapshot of the scan settings shown on the settings screen: active protection and the
 * automatic update interval index.
 */
public class ScanResult {

    private final boolean activeProtection;
    /**
     * Stored as given, with no range check.
     */
    private final int automaticUpdate;

    public ScanResult(boolean scanBehavior, boolean activeProtection, int automaticUpdate) {
        this.activeProtection = activeProtection;
        this.automaticUpdate = automaticUpdate;
    }

    /**
     * Whether active (real-time) protection is on.
     */
    public boolean isApEnabled() {
        return activeProtection;
    }

    /**
     * The automatic update spinner position, the index scheduleUpdateJob takes.
     */
    public int getAuIndex() {
        return automaticUpdate;
    }
}
