/*
 * Runs each update-screen request on a ScanListener and reports the result back to the UpdateView.
 * Each load is bracketed with showProgress and hideProgress, using bar 1 for definitions and bar 2
 * for app versions.
 */
package guard.av.update;

import guard.av.scan.ScanListener;

import java.util.Date;

public class UpdatePresenter {
    private final ScanListener manager;
    private final UpdateView view;

    public UpdatePresenter(ScanListener manager, UpdateView view) {
        this.manager = manager;
        this.view = view;
    }

    public void loadDefinitionInfo() {
        view.showProgress(1);
        manager.loadDefinitionsInfo(new ScanListener.DatedCallback() {
            @Override
            public void onResult(String version, Date date) {
                view.onDefinitionsInfo(version, date);
                view.hideProgress(1);
            }
        });
    }

    public void loadCurrentVersion() {
        // loadLatestVersion uses bar 2 as well, so whichever of the two results arrives first
        // hides it.
        view.showProgress(2);
        manager.loadAppVersion(new ScanListener.StringCallback() {
            @Override
            public void onResult(String version) {
                view.onCurrentVersion(version);
                view.hideProgress(2);
            }
        });
    }

    public void loadLatestVersion() {
        view.showProgress(2);
        manager.loadStoreVersion(new ScanListener.StringCallback() {
            @Override
            public void onResult(String version) {
                view.onLatestVersion(version);
                view.hideProgress(2);
            }
        });
    }

    /**
     * No progress is shown; the manager only opens the store listing.
     */
    public void installApp() {
        manager.openStoreListing();
    }

    /**
     * Leaves bar 1 visible; the view's onDefinitionsUpdated reloads the definition info, and that
     * load hides it.
     */
    public void updateDefinitions() {
        view.showProgress(1);
        manager.updateDefinitions(new ScanListener.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                view.onDefinitionsUpdated(success);
            }
        });
    }
}
