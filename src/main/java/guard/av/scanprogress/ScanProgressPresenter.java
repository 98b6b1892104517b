package guard.av.scanprogress;

import guard.av.scan.ScanLauncher;

/**
 * Forwards events from {@link ScanProgressFragment} to {@link ScanLauncher}.
 */
public class ScanProgressPresenter {
    /**
     * Calls go straight through; the scan type is forwarded unchanged from the fragment's
     * "scan_type" value.
     */
    private final ScanLauncher scanController;

    /**
     * Default constructor for {@link ScanProgressPresenter}.
     *
     * @param scanController -  scan controller instance.
     * @param scanProgressView - scan progress view instance.
     */
    public ScanProgressPresenter(ScanLauncher scanController,
                                 ScanProgressView scanProgressView) {
        this.scanController = scanController;
    }

    /**
     * Starts scan.
     * @param scanType - type of scan.
     */
    public void startScan(int scanType) {
        scanController.startScan(scanType);
    }

    /**
     * Stops scan.
     */
    public void stopScan() {
        scanController.stopScan();
    }
}
