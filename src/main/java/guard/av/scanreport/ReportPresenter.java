package guard.av.scanreport;

import guard.av.scan.ThreatRepository;
import guard.antivirus.model.AlarmRecord;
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
            public void onRecord(AlarmRecord record) {
                view.hideProgress();

                view.onReportLoaded(record);
            }
        });
    }
    /**
     * Called to request reload of specific lastReport.
     *
     * @param timestamp - timestamp of the report, which user wants to display.
     */
    public void loadReportById(long timestamp) {
        view.showProgress();

        // The timestamp is the lookup key for the record.
        repository.loadRecord(timestamp, new ThreatRepository.RecordCallback() {
            @Override
            public void onRecord(AlarmRecord record) {
                view.hideProgress();

                view.onReportLoaded(record);
            }
        });
    }

    /**
     * Called to request reload of threats for selected lastReport.
     *
     * @param timestamp - timestamp of the lastReport, which user wants to display.
     */
    public void loadThreats(long timestamp) {
        view.showProgress();

        // Threats are keyed by the report's creation timestamp, the same value used as
        // "report_id".
        repository.loadThreats(timestamp, new ThreatRepository.ThreatListCallback() {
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
