/*
 * Callbacks HistoryPresenter uses to hand results and progress back to its screen.
 */
package guard.av.history;

import guard.antivirus.model.ScanReport;

import java.util.List;

public interface HistoryView {
    void showReports(List<ScanReport> searchResults);

    void showProgress();

    void hideProgress();

    void onReportsDeleted(int deleted);
}
