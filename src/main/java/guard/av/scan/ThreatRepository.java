/*
 * Declares the asynchronous store of scan reports and the threat items found in each one: reading
 * reports and threats, clearing reports or deleting them by age, resolving threats and resetting
 * ignored ones. Every operation except resetIgnoredThreats answers through one of the nested
 * callbacks, and threats are tied to their report by report id.
 */
package guard.av.scan;

import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;

import java.util.List;

public interface ThreatRepository {

    interface ItemsCallback {
        void onItems(List<ScanReport> reports);
    }

    interface RecordCallback {
        void onRecord(ScanReport previous);
    }

    interface CountCallback {
        void onCount(int count);
    }

    interface ThreatListCallback {
        void onItems(List<ThreatItem> items);
    }

    interface ResolveCallback {
        void onResolved(int fails);
    }

    void loadThreats(long reportId, ThreatListCallback callback);

    void loadLatestRecord(RecordCallback callback);

    void loadRecord(long reportId, RecordCallback callback);

    void loadRecords(ItemsCallback callback);

    void resetIgnoredThreats();

    void clearRecords(List<ScanReport> records, CountCallback callback);

    void resolveThreats(List<ThreatItem> items, ResolveCallback callback);

    void resolveThreat(ThreatItem item, ResolveCallback callback);

    void deleteRecordsOlderThan(int days, CountCallback callback);
}
