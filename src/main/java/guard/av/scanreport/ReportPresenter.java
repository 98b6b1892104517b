package guard.av.scanreport;

import android.os.Bundle;

import guard.av.scan.ThreatRepository;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;

import java.util.List;

/**
 * This class is a layer between view and data source.
 */
public class ReportPresenter {

    /**
     * Repository interface of report's threats.
     */
    private final ThreatRepository repository;

    /**
     * View, controlled by this presenter.
     */
    private final ScanReportView view;

    /**
     * Constructor for presenter.
     * @param repository - wrapper for report's threats.
     * @param view       - displays the report.
     */
    public ReportPresenter(ThreatRepository repository, ScanReportView view) {
        this.repository = repository;

        this.view = view;
    }

    /**
     * Called to request reload of latest report.
     */
    public void loadLatestReport()
    {
        // showProgress comes before each request and hideProgress before the result reaches the
        // view, so every load is bracketed by the pair.
        view.showProgress();

        repository.loadLatestRecord(new ThreatRepository.RecordCallback() {
            @Override
            public void onRecord(ScanReport record) {
                view.hideProgress();

                view.onReportLoaded(record);
            }
        });
    }
    /**
     * Loads the report given by "report_id" in a screen's arguments; no arguments, a missing key
     * or -1 means the latest report.
     */
    public void loadShownReport(Bundle arguments) {
        if (arguments == null || arguments.getLong("report_id", -1) == -1) {
            loadLatestReport();
        } else {
            loadReportById(arguments.getLong("report_id"));
        }
    }

    /**
     * Called to request reload of specific lastReport.
     *
     * @param reportId - id of the report, which user wants to display.
     */
    public void loadReportById(long reportId) {
        view.showProgress();

        repository.loadRecord(reportId, new ThreatRepository.RecordCallback() {
            @Override
            public void onRecord(ScanReport record) {
                view.hideProgress();

                view.onReportLoaded(record);
            }
        });
    }

    /**
     * Called to request reload of threats for selected lastReport.
     *
     * @param reportId - id of the lastReport, which user wants to display.
     */
    public void loadThreats(long reportId) {
        view.showProgress();

        repository.loadThreats(reportId, new ThreatRepository.ThreatListCallback() {
            @Override
            public void onItems(List<ThreatItem> threats) {
                view.hideProgress();

                view.onThreatsLoaded(threats);
            }
        });
    }

    public void resolveThreats(List<ThreatItem> items)
    {
        view.showProgress();
        repository.resolveThreats(items, new ThreatRepository.ResolveCallback() {
            @Override
            public void onResolved(int state) {
                // The view is told to reload whatever state value the repository reports.
                view.hideProgress();

                view.onThreatsUpdated();
            }
        });
    }
}
