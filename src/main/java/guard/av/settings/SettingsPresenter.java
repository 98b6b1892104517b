package guard.av.settings;

import guard.antivirus.AVApplication;
import guard.av.scan.ScanListener;
import guard.av.scan.ThreatRepositoryImpl;
import guard.antivirus.model.ScanResult;

/**
 * Connects the settings screen to ScanListener. Every action starts with showProgress.
 */
public class SettingsPresenter {
    private final ScanListener manager;
    private final SettingsView view;

    public SettingsPresenter(ScanListener manager, SettingsView view) {
        this.manager = manager;
        this.view = view;
    }

    /**
     * The result arrives through a callback. hideProgress runs only after the view has the new
     * values.
     */
    public void loadSettings() {
        view.showProgress();
        manager.loadSettings(new ScanListener.ScanResultCallback() {
            @Override
            public void onResult(ScanResult scanResult) {
                view.onSettingsLoaded(scanResult);
                view.hideProgress();
            }
        });
    }

    public void resetIgnoredList() {
        view.showProgress();
        // A fresh ThreatRepositoryImpl on the application context turns ignored threats back to open.
        new ThreatRepositoryImpl(AVApplication.getAppContext()).resetIgnoredThreats();
        // resetIgnoredThreats gives no callback; the reset is handed on, so progress ends here.
        view.hideProgress();
    }

    public void setApEnabled(boolean enabled) {
        view.showProgress();
        manager.setActiveProtection(enabled, new ScanListener.FlagCallback() {
            @Override
            public void onResult(boolean flag) {
                view.hideProgress();
            }
        });
    }

    /**
     * The index is passed to setUpdateInterval. The index it returns is not used here.
     */
    public void setUpdateIntervalIndex(int index) {
        view.showProgress();
        manager.setUpdateInterval(index, new ScanListener.IntCallback() {
            @Override
            public void onResult(int intervalIndex) {
                view.hideProgress();
            }
        });
    }

}
