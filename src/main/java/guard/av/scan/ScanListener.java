package guard.av.scan;

import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.AppEntry2;
import guard.antivirus.model.History;
import guard.antivirus.model.ScanResult;

import java.util.Date;
import java.util.List;

/**
 * Scan settings, update checks, threat groups and results. Each call answers through one of the
 * nested single-method callbacks instead of a return value.
 */
public interface ScanListener {
    void setAutoScan(boolean autoScan, FlagCallback callback);

    void checkUpdates(ResultCallback callback);

    void applyFilter(AlarmModel model, StatusCallback callback);

    void loadThreatCount(int filter, IntCallback callback);

    void loadDatedCounts(DatedCallback callback);

    public interface DatedCallback {
        void onResult(String title, Date date);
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

    void setFilterCallback(ThreatFilterCallback callback);


    void loadThreatGroups(ThreatGroupCallback callback);

    /**
     * Progress for the group is reported as int values through ProgressCallback.
     */
    void resolveGroup(History group, ProgressCallback callback);

    void saveSummary(AppEntry2 ap, RiskSummaryCallback callback);

    void loadScanStatus(StringCallback callback);

    void loadDefinitionVersion(StringCallback callback);

    void loadScanResults(ScanResultCallback callback);

    /**
     * Takes no callback, so completion is never reported to the caller.
     */
    void clearCache();


    public interface RiskSummaryCallback {
        void onResult(List<AppEntry2> entries);
    }

    public interface ProgressCallback {
        void onResult(int progress);
    }


    public interface ScanResultCallback {
        void onResult(ScanResult data);
    }

    public interface ThreatGroupCallback {
        void onResult(History data);
    }

    public interface ThreatFilterCallback {
        void onResult(AlarmModel data);
    }
}
