/*
 * Sits between a HistoryView and a ThreatRepository: each public method shows progress, starts one
 * repository call, and in its callback hands the result to the view before hiding progress. Both
 * delete methods report only a count through onReportsDeleted, leaving any reload to the view.
 */
package guard.av.history;

import guard.av.scan.ThreatRepository;
import guard.antivirus.model.ScanReport;

import java.util.List;

public class HistoryPresenter {
    private final HistoryView view;
    private final ThreatRepository dataSource;

    public HistoryPresenter(ThreatRepository dataSource, HistoryView view) {
        this.dataSource = dataSource;
        this.view = view;
    }

    public void deleteReports(List<ScanReport> reports) {
        view.showProgress();
        // The count from clearRecords goes to the view before progress is hidden.
        dataSource.clearRecords(reports, new ThreatRepository.CountCallback() {
            @Override
            public void onCount(int count) {
                view.onReportsDeleted(count);
                view.hideProgress();
            }
        });
    }

    /**
     * days is passed straight through; the fragment supplies its saved history option here.
     */
    public void deleteReportsOlderThan(int days) {
        view.showProgress();
        dataSource.deleteRecordsOlderThan(days, new ThreatRepository.CountCallback() {
            @Override
            public void onCount(int count) {
                // The deleted count goes through onReportsDeleted, which unticks select-all and
                // reloads all reports.
                view.onReportsDeleted(count);
                view.hideProgress();
            }
        });
    }

    public void loadAllReports() {
        view.showProgress();
        dataSource.loadRecords(new ThreatRepository.ItemsCallback() {
            @Override
            public void onItems(List<ScanReport> items) {
                view.showReports(items);
                view.hideProgress();
            }
        });
    }
}
