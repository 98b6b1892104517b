/*
 * Stores scan reports and the threats each scan found in two SQLite tables, mapping their rows to
 * ScanReport and ThreatItem objects. Callers reach one shared helper through getInstance. A scan
 * is saved with insertReport, and the row id it returns is passed to insertThreats to link each
 * threat row to that report. Deletion only sets deleted = 1, and the read methods shown return
 * flagged rows too. Writes stamp created_at and updated_at with fixed-width UTC "yyyy-MM-dd
 * HH:mm:ss" text, so comparing created_at as text orders rows by time.
 */
package guard.av.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import guard.antivirus.AVApplication;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDatabase extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance; the public constructor can still build separate helpers on
     * the same database file.
     */
    private static ReportDatabase instance;

    public ReportDatabase(Context context) {
        // Raising the version from 8 makes onUpgrade run, which discards all stored reports and
        // threats.
        super(context, "reportsDb", null, 8);
    }

    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe.
     * Zero-padded UTC fields make text order match time order.
     */
    private String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }

    /**
     * The synchronized check means two threads making the first call at once still create only one
     * instance, built from the application context.
     */
    public static synchronized ReportDatabase getInstance() {
        if (instance == null) {
            instance = new ReportDatabase(AVApplication.getAppContext());
        }
        return instance;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // String.valueOf turns a null argument into the text "null" instead of throwing; for
        // example, it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Reads the row the cursor is on, so the caller must first move it onto a row. Columns are
     * found by name, which works with SELECT *. Only a stored 1 counts as deleted.
     */
    private ScanReport readScanReport(Cursor cursor) {
        ScanReport scanReport = new ScanReport();
        scanReport.setId(cursor.getLong(cursor.getColumnIndex("id")));
        scanReport.setThreatsFound(cursor.getInt(cursor.getColumnIndex("threats_found")));
        scanReport.setThreatsDeleted(cursor.getInt(cursor.getColumnIndex("threats_deleted")));
        scanReport.setThreatsIgnored(cursor.getInt(cursor.getColumnIndex("threats_ignored")));
        scanReport.setScanType(cursor.getInt(cursor.getColumnIndex("scan_type")));
        scanReport.setScanPath(cursor.getString(cursor.getColumnIndex("scan_path")));
        scanReport.setScanDuration(cursor.getInt(cursor.getColumnIndex("scan_duration")));
        scanReport.setFileCount(cursor.getInt(cursor.getColumnIndex("file_count")));
        scanReport.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        scanReport.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        scanReport.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        return scanReport;
    }

    /**
     * Column names differ from field names: cause fills the threat name, path the primary path,
     * archive_path the secondary path, and malicious_score the origin.
     */
    private ThreatItem readThreatRecord(Cursor cursor) {
        ThreatItem threatRecord = new ThreatItem();
        threatRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
        threatRecord.setReportId(cursor.getInt(cursor.getColumnIndex("report_id")));
        threatRecord.setThreatName(cursor.getString(cursor.getColumnIndex("cause")));
        threatRecord.setPrimaryPath(cursor.getString(cursor.getColumnIndex("path")));
        threatRecord.setSecondaryPath(cursor.getString(cursor.getColumnIndex("archive_path")));
        threatRecord.setPackageName(cursor.getString(cursor.getColumnIndex("installed_app_package")));
        threatRecord.setOrigin(cursor.getInt(cursor.getColumnIndex("malicious_score")));
        threatRecord.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        threatRecord.setDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
        threatRecord.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
        threatRecord.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
        return threatRecord;
    }

    /**
     * Flags the threats of every report created before the given text, then flags those reports,
     * and returns how many report rows were updated. The argument is compared as text, so it must
     * use the same UTC format as currentTimestamp.
     */
    public int deleteReportsBefore(String string) {
        SQLiteDatabase sQLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sQLiteDatabase.rawQuery("SELECT * FROM reports WHERE created_at < ?", new String[]{string});
        if (cursor.moveToFirst()) {
            do {
                int n = cursor.getInt(cursor.getColumnIndex("id"));
                this.deleteThreatsForReport(n);
            } while (cursor.moveToNext());
        }
        cursor.close();
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted", 1);
        // Reports that are already flagged still match the where clause and are counted again.
        return sQLiteDatabase.update("reports", contentValues, "created_at < ?", new String[]{string});
    }

    /**
     * Returns the number of threat rows flagged, which is 0 when the report has no threats.
     */
    public int deleteThreatsForReport(long reportId) {
        SQLiteDatabase sQLiteDatabase = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted", 1);
        return sQLiteDatabase.update("threats", contentValues, "report_id = ?", new String[]{Long.toString(reportId)});
    }

    public List<ScanReport> getAllReports() {
        // Newest first by created_at, with deleted reports included; returns an empty list when
        // the table is empty.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM reports ORDER BY created_at DESC", null);
        ArrayList<ScanReport> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(this.readScanReport(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public ScanReport getLatestReport() {
        // Returns null when the table is empty. Soft-deleted reports can still be the newest row.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM reports ORDER BY created_at DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            ScanReport report = this.readScanReport(cursor);
            cursor.close();
            return report;
        }
        cursor.close();
        return null;
    }

    /**
     * Looks up one report by primary key, whether or not it is flagged deleted.
     */
    public ScanReport getRecord(long reportId) {
        // reportId is a long, so it is concatenated without quoting. Returns null when no row has
        // that id.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT  * FROM reports WHERE id = " + reportId, null);
        if (cursor.moveToFirst()) {
            ScanReport report = this.readScanReport(cursor);
            cursor.close();
            return report;
        }
        cursor.close();
        return null;
    }

    /**
     * Includes soft-deleted threats; returns an empty list when the report has none.
     */
    public List<ThreatItem> getThreatsForReport(long reportId) {
        SQLiteDatabase sQLiteDatabase = this.getReadableDatabase();
        ArrayList<ThreatItem> arrayList = new ArrayList<>();
        Cursor c = sQLiteDatabase.rawQuery("SELECT  * FROM threats WHERE report_id = " + reportId, null);
        if (c.moveToFirst()) {
            do {
                arrayList.add(this.readThreatRecord(c));
            } while (c.moveToNext());
        }
        c.close();
        return arrayList;
    }

    /**
     * The deleted, threats_deleted and threats_ignored values start at 0 whatever the object
     * holds. Returns the new row id, or -1 if SQLiteDatabase.insert fails; insertThreats needs
     * that id.
     */
    public long insertReport(ScanReport reportRecord) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("threats_found", reportRecord.getThreatsFound());
        contentValues.put("threats_deleted", 0);
        contentValues.put("threats_ignored", 0);
        contentValues.put("scan_type", reportRecord.getScanType());
        contentValues.put("scan_path", reportRecord.getScanPath());
        contentValues.put("scan_duration", reportRecord.getScanDuration());
        contentValues.put("file_count", reportRecord.getFileCount());
        contentValues.put("deleted", 0);
        // The two timestamp calls can fall on either side of a second boundary, so the two columns
        // may differ by one second.
        contentValues.put("created_at", this.currentTimestamp());
        contentValues.put("updated_at", this.currentTimestamp());
        return sQLiteDatabase.insert("reports", null, contentValues);
    }

    /**
     * Every row is stored with action 5 and linked to reportId, whatever the item holds. Insert
     * failures are not reported, and the return is always 0.
     */
    public long insertThreats(List<ThreatItem> list, long reportId) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        for (ThreatItem threatRecord : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("report_id", reportId);
            contentValues.put("cause", threatRecord.getThreatName());
            contentValues.put("path", threatRecord.getPrimaryPath());
            contentValues.put("archive_path", threatRecord.getSecondaryPath());
            contentValues.put("installed_app_package", threatRecord.getPackageName());
            contentValues.put("malicious_score", threatRecord.getOrigin());
            // 5 is the value resetThreatStates writes, not the 0 that hasActiveThreat matches, so
            // new rows are not treated as active until setThreatAction sets 0.
            contentValues.put("action", 5);
            contentValues.put("deleted", 0);
            contentValues.put("created_at", this.currentTimestamp());
            contentValues.put("updated_at", this.currentTimestamp());
            sQLiteDatabase.insert("threats", null, contentValues);
        }
        // Closes the helper's connection; later getReadableDatabase or getWritableDatabase calls
        // open it again.
        sQLiteDatabase.close();
        return 0;
    }

    /**
     * True when any threat row with action 0 matches the field chosen by getType: path for 1,
     * archive_path for 2, and installed_app_package for 3, 4 or 6. Flagged rows count too.
     */
    public boolean hasActiveThreat(ThreatItem threatRecord) {
        Cursor cursor;
        SQLiteDatabase sQLiteDatabase = this.getReadableDatabase();
        String query = "";
        // Each value passes through escapeSql before it is joined into the quoted literal.
        if (threatRecord.getType() == 1) {
            query = "SELECT * FROM threats WHERE path = '" + escapeSql(threatRecord.getPrimaryPath()) + "' AND action = 0";
        } else if (threatRecord.getType() == 2) {
            query = "SELECT * FROM threats WHERE archive_path = '" + escapeSql(threatRecord.getSecondaryPath()) + "' AND action = 0";
        } else if (threatRecord.getType() == 3) {
            query = "SELECT * FROM threats WHERE installed_app_package = '" + escapeSql(threatRecord.getPackageName()) + "' AND action = 0";
        } else if (threatRecord.getType() == 4) {
            query = "SELECT * FROM threats WHERE installed_app_package = '" + escapeSql(threatRecord.getPackageName()) + "' AND action = 0";
        } else if (threatRecord.getType() == 6) {
            query = "SELECT * FROM threats WHERE installed_app_package = '" + escapeSql(threatRecord.getPackageName()) + "' AND action = 0";
        }
        // Only whether a first row exists matters. The cursor is closed on both return paths.
        if ((cursor = sQLiteDatabase.rawQuery(query, null)).moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Moves every action-0 threat to action 5, zeroes threats_ignored on all reports, and returns
     * the threat count. Example: with three threats at action 0 and two at action 1, it returns 3
     * and changes only those three.
     */
    public int resetThreatStates() {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("action", 5);
        contentValues.put("updated_at", this.currentTimestamp());
        int n = sQLiteDatabase.update("threats", contentValues, "action = ?", new String[]{Long.toString(0L)});
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("threats_ignored", 0);
        contentValues2.put("updated_at", this.currentTimestamp());
        // A null where clause updates every report row, flagged ones included.
        sQLiteDatabase.update("reports", contentValues2, null, null);
        return n;
    }

    /**
     * action == 1 writes count to threats_deleted; any other action writes it to threats_ignored.
     * The value replaces the stored count rather than adding to it.
     */
    public int updateReportCounts(long reportId, int count, int action) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        if (action == 1) {
            contentValues.put("threats_deleted", count);
        } else {
            contentValues.put("threats_ignored", count);
        }
        contentValues.put("updated_at", this.currentTimestamp());
        // Example: updateReportCounts(7, 2, 1) sets threats_deleted to 2 on report 7. Because id
        // is the primary key, this returns 1, or 0 when no such report exists.
        return sQLiteDatabase.update("reports", contentValues, "id = ?", new String[]{Long.toString(reportId)});
    }

    /**
     * Returns 0 for an unknown id. Setting action 0 makes the threat match hasActiveThreat.
     */
    public int setThreatAction(long threatId, int action) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("action", action);
        contentValues.put("updated_at", this.currentTimestamp());
        return sQLiteDatabase.update("threats", contentValues, "id = ?", new String[]{Long.toString(threatId)});
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // threats.report_id has no foreign-key constraint, so the link to a report depends on
        // insertThreats receiving the id from insertReport.
        sQLiteDatabase.execSQL("CREATE TABLE reports(id INTEGER PRIMARY KEY AUTOINCREMENT,threats_found INT,threats_deleted INT,threats_ignored INT,scan_type INT,scan_path TEXT,scan_duration INT,file_count INT,deleted INT,created_at DATETIME,updated_at DATETIME)");
        sQLiteDatabase.execSQL("CREATE TABLE threats(id INTEGER PRIMARY KEY AUTOINCREMENT,report_id INTEGER,path TEXT,cause TEXT,archive_path TEXT,installed_app_package TEXT,malicious_score INT,action INT,deleted INT,created_at DATETIME,updated_at DATETIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops both tables, so every stored report and threat is lost.
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS reports");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS threats");
        this.onCreate(sQLiteDatabase);
    }

    /**
     * Flags only the report row; its threats keep their own deleted value unless
     * deleteThreatsForReport is also called.
     */
    public int markReportDeleted(long reportId) {
        SQLiteDatabase sQLiteDatabase = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted", 1);
        return sQLiteDatabase.update("reports", contentValues, "id = ?", new String[]{Long.toString(reportId)});
    }

}
