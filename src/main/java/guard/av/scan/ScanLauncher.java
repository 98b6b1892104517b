package guard.av.scan;

/**
 * Starts scans; the trigger value is passed through as the scan type.
 */
public interface ScanLauncher {

    void startScan(int trigger);
    void startQuickScan();

}
