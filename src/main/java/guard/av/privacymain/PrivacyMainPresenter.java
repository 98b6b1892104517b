/*
 * Fetches risk counts from the repository and passes them to the view, showing progress until the
 * callback returns.
 */
package guard.av.privacymain;

import guard.antivirus.model.RiskCounts;
import guard.av.scan.TaskRepository;

public class PrivacyMainPresenter {

    PrivacyMainView view;
    TaskRepository repository;


    public PrivacyMainPresenter(PrivacyMainView view, TaskRepository repository) {
        this.view = view;
        this.repository = repository;
    }


    public void loadSummary() {

        view.showProgress();

        // hideProgress runs before showSummary, so the spinner is gone when the labels update.
        repository.getCounts(new TaskRepository.TaskCountsCallback() {
            @Override
            public void onCounts(RiskCounts riskCounts) {
                view.hideProgress();
                view.showSummary(riskCounts);
            }
        });
    }
}
