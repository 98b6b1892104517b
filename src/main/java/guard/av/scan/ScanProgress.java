package guard.av.scan;

/**
 * Holds the scan progress and offers empty hooks for scan events.
 */

public class ScanProgress {

    private int progress = 0;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Only the progress value holds state; the event hooks are empty here.
     */
    public void onPackageScanned(String packageName) {

    }

    public void onPackageFound(String packageName) {

    }

    public void onScanFinished(boolean cancelled) {

    }
}
