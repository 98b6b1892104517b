package guard.av.privacymain;

import guard.antivirus.model.AlarmSlot;
import guard.av.scan.TaskRepository;

public class PrivacyMainPresenter {

    PrivacyMainView view;
    TaskRepository repository;


    public PrivacyMainPresenter(PrivacyMainView view, TaskRepository repository) {
        this.view = view;
        this.repository = repository;
    }


    /**
     * Shows progress, then asks the repository for counts. The callback hides progress before
     * showing the summary.
     */
    public void loadSummary() {

        view.showProgress();

        repository.getCounts(new TaskRepository.TaskCountsCallback() {
            @Override
            public void onCounts(AlarmSlot alarmSlot) {
                view.hideProgress();
                view.showSummary(alarmSlot);
            }
        });
    }
}
