/*
 * Implements the report and threat store on top of ReportDatabase. Each public method hands a
 * Runnable to ThreadUtils.background, and that task opens its own ReportDatabase and performs one
 * query or update. Except in resetIgnoredThreats, the task then posts a small delivery Runnable to
 * the main thread, which passes the result to the caller's callback. Resolving runs
 * ThreatItem.performAction for each item. Each success stores the item's action on its threat row
 * and raises a counter on its report through updateRecordCount.
 */
package guard.av.scan;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import guard.antivirus.AVApplication;
import guard.antivirus.R;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;
import guard.av.utilities.ThreadUtils;
import guard.av.storage.ReportDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreatRepositoryImpl implements ThreatRepository {

    static final String TAG = "h";

    final Context context;

    /**
     * The context is used for performAction and the toasts, while the databases are opened with
     * the context from AVApplication.
     */
    public ThreatRepositoryImpl(Context context) {
        this.context = context;
    }


    // Increments the report's counter matching the action taken on the item
    final void updateRecordCount(ReportDatabase db, ThreatItem item) {
        // The report is the one keyed by the item's getReportId. Action 1 (deleted) and 2
        // (uninstalled) bump the threats-deleted counter and action 0 the threats-ignored counter;
        // e.g. 3 deleted with action 1 writes 4. Any other action writes nothing.
        int count = 0;
        // Uninstalled (2) is folded into deleted (1) here, so updateReportCounts receives 1 for
        // it, while setThreatAction in the callers stores the raw action 2 on the threat row.
        final int action = item.getAction() == 2 ? 1 : item.getAction();
        final ScanReport report = db.getRecord(item.getReportId());
        if (action == 1) {
            count = report.getThreatsDeleted() + 1;
        } else if (action == 0) {
            count = report.getThreatsIgnored() + 1;
        }
        if (count > 0)
            db.updateReportCounts(item.getReportId(), count, action);
    }


    @Override
    public void loadThreats(long reportId, ThreatListCallback callback) {
        // Returns at once, and the list reaches the callback later on the main thread; the other
        // loaders here work the same way.
        ThreadUtils.background.execute(new ThreatListTask(this, reportId, callback));

    }

    @Override
    public void loadLatestRecord(RecordCallback callback) {
        ThreadUtils.background.execute(new LatestRecordTask(this, callback));

    }

    @Override
    public void clearRecords(List<ScanReport> records, CountCallback callback) {
        ThreadUtils.background.execute(new ClearRecordsTask(this, records, callback));

    }

    @Override
    public void loadRecord(long reportId, RecordCallback callback) {
        ThreadUtils.background.execute(new RecordByIdTask(this, reportId, callback));

    }

    @Override
    public void resolveThreat(ThreatItem item, ResolveCallback callback) {
        ThreadUtils.background.execute(new ResolveItemTask(this, item, callback));
    }

    @Override
    public void deleteRecordsOlderThan(int days, CountCallback callback) {
        ThreadUtils.background.execute(new CountByDateTask(this, days, callback));

    }

    @Override
    public void loadRecords(ItemsCallback callback) {
        ThreadUtils.background.execute(new ItemListTask(this, callback));

    }


    @Override
    public void resetIgnoredThreats() {
        // Runs without a callback, so a caller cannot tell when the reset has finished.
        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
                db.resetThreatStates();
            }
        });
    }

    @Override
    public void resolveThreats(final List<ThreatItem> items, final ResolveCallback callback) {
        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                // An AtomicInteger gives the anonymous callback below a final object it can
                // increment, which a plain int local would not allow.
                final AtomicInteger fails = new AtomicInteger();


                for (final ThreatItem item : items) {
                    // Items whose action is 5 are skipped without calling performAction, and they
                    // count as neither success nor failure.
                    if (item.getAction() != 5) {

                        final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
                        item.performAction(context, new ThreatItem.ActionCallback() {
                            @Override
                            public void onResult(boolean b) {
                                Log.e(TAG, "onThreatResolved: items " + b);
                                if (b) {

                                    // The threat row is keyed by getId, while
                                    // updateRecordCount finds its report by getReportId.
                                    db.setThreatAction(item.getId(), item.getAction());
                                    updateRecordCount(db, item);
                                } else {
                                    // For example, take actions 1, 5 and 0 where the first
                                    // succeeds and the last fails: the first raises its report's
                                    // deleted counter, the second is skipped, and fails ends at 1.
                                    fails.incrementAndGet();
                                }
                            }
                        });
                    }
                }
                // The count read here includes only the results that performAction reported before
                // returning; the toast is shown from this background task when at least one item
                // failed.
                if (fails.get() > 0) {
                    Toast.makeText(context, R.string.unable_to_resolve, Toast.LENGTH_SHORT).show();
                }

                // onResolved receives the failure count, which is 0 when every attempted item
                // succeeded or the list was empty.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResolved(fails.get());
                    }
                });

            }
        });

    }


    /**
     * Loads the threats stored for one report id; ThreatListDelivery then calls the callback with
     * that list on the main thread.
     */
    static class ThreatListTask implements Runnable {

        final long reportId;
        final ThreatListCallback callback;

        ThreatListTask(ThreatRepositoryImpl repository, long reportId, ThreatListCallback callback) {
            this.reportId = reportId;
            this.callback = callback;
        }

        @Override
        public void run() {
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            final List<ThreatItem> items = db.getThreatsForReport(reportId);
            ThreadUtils.runOnMainThread(new ThreatListDelivery(this, items));
        }

        static class ThreatListDelivery implements Runnable {
            final ThreatListTask task;
            final List<ThreatItem> items;

            ThreatListDelivery(ThreatListTask task, List<ThreatItem> items) {
                this.task = task;
                this.items = items;
            }

            @Override
            public void run() {
                task.callback.onItems(items);
            }
        }
    }


    /**
     * Clears only records whose isChecked is true. Each report is first marked deleted, then its
     * threats are removed.
     */
    static class ClearRecordsTask implements Runnable {

        final List<ScanReport> records;
        final CountCallback callback;

        ClearRecordsTask(ThreatRepositoryImpl repository, List<ScanReport> records, CountCallback callback) {
            this.records = records;
            this.callback = callback;
        }

        @Override
        public void run() {
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            int cleared = 0;
            for (ScanReport record : records) {
                if (record.isChecked()) {
                    // cleared is assigned, not added to, so onCount receives the value
                    // markReportDeleted returned for the last checked record, or 0 when no record
                    // is checked or the list is empty.
                    cleared = db.markReportDeleted(record.getId());
                    db.deleteThreatsForReport(record.getId());
                }
            }
            ThreadUtils.runOnMainThread(new ClearRecordsDelivery(this, cleared));
        }

        /**
         * Carries the single cleared value computed on the background thread to onCount on the
         * main thread.
         */
        static class ClearRecordsDelivery implements Runnable {
            final ClearRecordsTask task;
            final int cleared;

            ClearRecordsDelivery(ClearRecordsTask task, int cleared) {
                this.task = task;
                this.cleared = cleared;
            }

            @Override
            public void run() {
                task.callback.onCount(cleared);
            }
        }
    }

    /**
     * Loads every report with one getAllReports call and delivers that list unchanged on the main
     * thread.
     */
    static class ItemListTask implements Runnable {

        final ItemsCallback callback;

        ItemListTask(ThreatRepositoryImpl repository, ItemsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            final List<ScanReport> items = db.getAllReports();
            ThreadUtils.runOnMainThread(new ItemListDelivery(this, items));
        }

        static class ItemListDelivery implements Runnable {
            final ItemListTask task;
            final List<ScanReport> items;

            ItemListDelivery(ItemListTask task, List<ScanReport> items) {
                this.task = task;
                this.items = items;
            }

            @Override
            public void run() {
                task.callback.onItems(items);
            }
        }
    }


    /**
     * Resolves a single threat like one pass of the resolveThreats loop, but it records a failure
     * in its fails field and shows the toast from the listener.
     */
    static class ResolveItemTask implements Runnable {

        final ThreatItem threat;
        final ResolveCallback callback;
        final ThreatRepositoryImpl repository;
        /** 1 once performAction has reported a failure, else 0. */
        int fails;

        ResolveItemTask(ThreatRepositoryImpl repository, ThreatItem threat, ResolveCallback callback) {
            this.repository = repository;
            this.threat = threat;
            this.callback = callback;
        }

        @Override
        public void run() {


            // For action 5, performAction is not called, so onResolved still runs and receives 0.
            if (threat.getAction() != 5) {

                final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
                threat.performAction(repository.context, new ResolveItemListener(this, db));
            }

            // Posted once performAction has returned; it reports its result before returning. Like
            // resolveThreats, it passes the failure count to onResolved.
            ThreadUtils.runOnMainThread(new ResolveItemDelivery(this));

        }


        class ResolveItemListener implements ThreatItem.ActionCallback {
            final ResolveItemTask task;
            final ReportDatabase db;

            ResolveItemListener(ResolveItemTask task, ReportDatabase db) {
                this.task = task;
                this.db = db;
            }

            @Override
            public void onResult(boolean b) {
                Log.e(TAG, "onThreatResolved: item " + b);
                if (b) {
                    db.setThreatAction(task.threat.getId(), task.threat.getAction());
                    task.repository.updateRecordCount(db, task.threat);
                } else {
                    // fails is set to 1 rather than incremented because this task handles one
                    // item; the toast is shown from whichever thread performAction calls back on.
                    task.fails = 1;
                    Toast.makeText(task.repository.context,
                            R.string.unable_to_resolve_some_items, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Reads task.fails when it runs on the main thread, so it sees any failure the listener
         * recorded before performAction returned.
         */
        class ResolveItemDelivery implements Runnable {
            final ResolveItemTask task;

            ResolveItemDelivery(ResolveItemTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.callback.onResolved(task.fails);
            }
        }
    }

    /**
     * Deletes reports dated before a cutoff a given number of days back and passes the count
     * returned by deleteReportsBefore to onCount.
     */
    static class CountByDateTask implements Runnable {

        final int daysAgo;
        final CountCallback callback;

        CountByDateTask(ThreatRepositoryImpl repository, int daysAgo, CountCallback callback) {
            this.daysAgo = daysAgo;
            this.callback = callback;
        }

        @Override
        public void run() {
            final Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls over month and year, so 10 days back from the 3rd of a month
            // lands in the previous month; 0 keeps today, and a negative value moves the cutoff
            // forward.
            calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
            // The pattern keeps only year, month and day with zero padding, so the time of day is
            // dropped and deleteReportsBefore receives a whole date string.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            final String value = format.format(calendar.getTime());
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            final int count = db.deleteReportsBefore(value);
            ThreadUtils.runOnMainThread(new CountByDateDelivery(this, count));
        }

        static class CountByDateDelivery implements Runnable {
            final CountByDateTask task;
            final int count;

            CountByDateDelivery(CountByDateTask task, int count) {
                this.task = task;
                this.count = count;
            }

            @Override
            public void run() {
                task.callback.onCount(count);
            }
        }
    }

    /**
     * Fetches the newest report and delivers whatever getLatestReport returns, unchanged, to
     * onRecord on the main thread.
     */
    static class LatestRecordTask implements Runnable {


        final RecordCallback callback;

        LatestRecordTask(ThreatRepositoryImpl repository, RecordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            ScanReport record = db.getLatestReport();
            ThreadUtils.runOnMainThread(new LatestRecordDelivery(this, record));
        }

        static class LatestRecordDelivery implements Runnable {
            final LatestRecordTask task;
            final ScanReport record;

            LatestRecordDelivery(LatestRecordTask task, ScanReport record) {
                this.task = task;
                this.record = record;
            }

            @Override
            public void run() {
                task.callback.onRecord(record);
            }
        }
    }

    /**
     * Works like LatestRecordTask but looks the report up by recordId through getRecord, the same
     * lookup updateRecordCount uses.
     */
    static class RecordByIdTask implements Runnable {


        final long recordId;
        final RecordCallback callback;

        RecordByIdTask(ThreatRepositoryImpl repository, long recordId, RecordCallback callback) {
            this.recordId = recordId;
            this.callback = callback;
        }

        @Override
        public void run() {
            final ReportDatabase db = new ReportDatabase(AVApplication.getContext());
            ScanReport record = db.getRecord(recordId);
            ThreadUtils.runOnMainThread(new RecordByIdDelivery(this, record));
        }

        static class RecordByIdDelivery implements Runnable {
            final RecordByIdTask task;
            final ScanReport record;

            RecordByIdDelivery(RecordByIdTask task, ScanReport record) {
                this.task = task;
                this.record = record;
            }

            @Override
            public void run() {
                task.callback.onRecord(record);
            }
        }
    }
}
