/*
 * Callbacks SettingsPresenter uses to deliver loaded settings and toggle progress.
 */
package guard.av.settings;

import guard.antivirus.model.ScanResult;

public interface SettingsView {

    void onSettingsLoaded(ScanResult result);

    void showProgress();
    void hideProgress();
}
