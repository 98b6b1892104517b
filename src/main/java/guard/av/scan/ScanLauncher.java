package guard.av.scan;

/**
 * Starts and stops scans; the trigger value is passed through as the scan type.
 */
public interface ScanLauncher {

    void startScan(int trigger);
    void stopScan();

}
