/*
 * Declares the asynchronous settings and maintenance operations of the scanner: active protection,
 * definition updates and their version info, the scan schedule and update interval, saved browse
 * state and folder listing, app and store versions, and opening the store listing. Several
 * callbacks differ only in name: FlagCallback and ResultCallback both carry a boolean, and
 * StatusCallback, IntCallback and ProgressCallback each carry an int.
 */
package guard.av.scan;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.antivirus.model.ScanResult;

import java.util.Date;
import java.util.List;

/**
 * Scan settings, schedule, browse state, definition and app updates. Each call answers through one of the
 * nested single-method callbacks instead of a return value.
 */
public interface ScanListener {
    void setActiveProtection(boolean enabled, FlagCallback callback);

    void updateDefinitions(ResultCallback callback);

    void saveSchedule(AlarmModel schedule, StatusCallback callback);

    void setUpdateInterval(int intervalIndex, IntCallback callback);

    void loadDefinitionsInfo(DatedCallback callback);

    public interface DatedCallback {
        void onResult(String version, Date date);
    }

    public interface IntCallback {
        void onResult(int data);
    }

    public interface FlagCallback {
        void onResult(boolean data);
    }


    public interface StatusCallback {
        void onResult(int status);
    }


    public interface StringCallback {
        void onResult(String data);
    }

    public interface ResultCallback {
        void onResult(boolean data);
    }

    /**
     * The schedule arrives through ThreatFilterCallback as an AlarmModel, the same type
     * saveSchedule accepts.
     */
    void loadSchedule(ThreatFilterCallback callback);


    void loadBrowseState(ThreatGroupCallback callback);

    /**
     * The number of saved files is reported as an int through ProgressCallback.
     */
    void saveBrowseState(BrowseState state, ProgressCallback callback);

    /**
     * The children of the folder arrive through RiskSummaryCallback as a list of BrowserEntry.
     */
    void listChildren(BrowserEntry folder, RiskSummaryCallback callback);

    void loadStoreVersion(StringCallback callback);

    void loadAppVersion(StringCallback callback);

    /**
     * The settings arrive through ScanResultCallback as a ScanResult.
     */
    void loadSettings(ScanResultCallback callback);

    /**
     * This is the one operation here that takes no callback.
     */
    void openStoreListing();


    public interface RiskSummaryCallback {
        void onResult(List<BrowserEntry> entries);
    }

    public interface ProgressCallback {
        void onResult(int progress);
    }


    public interface ScanResultCallback {
        void onResult(ScanResult data);
    }

    public interface ThreatGroupCallback {
        void onResult(BrowseState data);
    }

    public interface ThreatFilterCallback {
        void onResult(AlarmModel data);
    }
}
