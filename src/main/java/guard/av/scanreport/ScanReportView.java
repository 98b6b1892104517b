package guard.av.scanreport;

import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;

import java.util.List;

/**
 * View for controlling report view of results of scanning.
 */
public interface ScanReportView {

    /**
     * Is called when lastReport is loaded.
     *
     * @param lastReport - lastReport data.
     */
    void onReportLoaded(ScanReport lastReport);

    /**
     * Is called when threats are loaded, so notifies adapter about this.
     *
     * @param threats - list of threat structures.
     */
    void onThreatsLoaded(List<ThreatItem> threats);
    /**
     * This method is called when loading of report data starts.
     */
    void showProgress();
    /**
     * This method is called when loading of report data ends.
     */
    void hideProgress();
    /**
     * This method is called after threats were resolved, to reload the report view.
     */
    void onThreatsUpdated();
}
