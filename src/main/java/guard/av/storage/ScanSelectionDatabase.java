/*
 * Saves the user's scan selection between runs: the chosen files and the folder-navigation stack,
 * each in its own SQLite table. saveSelectedFiles and saveStack only append rows, so old rows stay
 * beside new ones unless clearSelection runs first. getSelectedFiles and getStack rebuild
 * BrowserEntry objects, treating the paths "ROOT_DIR" and "APPS_DIR" as directory markers. The
 * methods that touch data are synchronized on the shared instance.
 */
package guard.av.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import guard.antivirus.model.BrowserEntry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public class ScanSelectionDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static ScanSelectionDatabase instance;

    private ScanSelectionDatabase(Context context) {
        // A version change makes onUpgrade drop both tables and the saved selection.
        super(context, "scanPrefsDb", null, 3);
    }

    private String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date());
    }

    /**
     * Marker paths become directory entries that use the marker as both name and path, without any
     * filesystem check. Other paths are built through File. A null path makes equals throw
     * NullPointerException.
     */
    private BrowserEntry readFileEntry(Cursor cursor) {
        if (cursor.getString(cursor.getColumnIndex("path")).equals("ROOT_DIR")) {
            BrowserEntry fileRecord = new BrowserEntry();
            fileRecord.setName("ROOT_DIR");
            fileRecord.setAbsolutePath("ROOT_DIR");
            fileRecord.setDirectory(true);
            return fileRecord;
        }
        if (cursor.getString(cursor.getColumnIndex("path")).equals("APPS_DIR")) {
            BrowserEntry fileRecord = new BrowserEntry();
            fileRecord.setName("APPS_DIR");
            fileRecord.setAbsolutePath("APPS_DIR");
            fileRecord.setDirectory(true);
            return fileRecord;
        }
        BrowserEntry fileRecord = new BrowserEntry();
        File file = new File(cursor.getString(cursor.getColumnIndex("path")));
        fileRecord.setName(file.getName());
        fileRecord.setAbsolutePath(file.getAbsolutePath());
        // The stack table has no installed_app column, so stack entries keep BrowserEntry's default
        // flag.
        if (cursor.getColumnIndex("installed_app") != -1) {
            boolean isInstalled = cursor.getInt(cursor.getColumnIndex("installed_app")) == 1;
            fileRecord.setInstalled(isInstalled);
        }
        // isDirectory checks the filesystem now, so a saved folder that no longer exists reads as
        // not a directory.
        fileRecord.setDirectory(file.isDirectory());
        return fileRecord;
    }

    public static ScanSelectionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ScanSelectionDatabase(context);
        }
        return instance;
    }

    public synchronized int clearSelection() {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        // Returns the total rows removed from both tables; for example, 2 stack rows plus 3
        // selected rows gives 5.
        return sQLiteDatabase.delete("stack", null, null) + sQLiteDatabase.delete("selected_files", null, null);
    }

    public synchronized List<BrowserEntry> getSelectedFiles() {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM selected_files", null);
        ArrayList<BrowserEntry> arrayList = new ArrayList<BrowserEntry>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(this.readFileEntry(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public synchronized Stack<BrowserEntry> getStack() {
        // Ascending order_num pushes the first-saved entry first, so the last saved entry ends up
        // on top, as it was in the saved stack.
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM stack ORDER BY order_num ASC", null);
        Stack<BrowserEntry> stack = new Stack<BrowserEntry>();
        if (cursor.moveToFirst()) {
            do {
                stack.push(this.readFileEntry(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return stack;
    }

    public synchronized long saveSelectedFiles(List<BrowserEntry> list) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        for (BrowserEntry fileRecord : list) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", fileRecord.getAbsolutePath());
            // Saved as 1 or 0; readFileEntry treats only 1 as installed.
            contentValues.put("installed_app", fileRecord.isInstalled() ? 1 : 0);
            contentValues.put("created_at", this.currentTimestamp());
            contentValues.put("updated_at", this.currentTimestamp());
            sQLiteDatabase.insert("selected_files", null, contentValues);
        }
        // Returns 0 whatever the inserts did.
        return 0;
    }

    public synchronized long saveStack(Stack<BrowserEntry> stack) {
        SQLiteDatabase sQLiteDatabase = this.getWritableDatabase();
        BrowserEntry[] fileRecordArray = new BrowserEntry[stack.size()];
        // copyInto copies from the bottom of the stack to the top, so order_num 0 marks the bottom
        // entry.
        stack.copyInto(fileRecordArray);
        int n = 0;
        int orderIndex = 0;
        while (n < fileRecordArray.length) {
            BrowserEntry fileRecord = fileRecordArray[n];
            ContentValues contentValues = new ContentValues();
            contentValues.put("path", fileRecord.getAbsolutePath());
            contentValues.put("order_num", orderIndex);
            contentValues.put("created_at", this.currentTimestamp());
            contentValues.put("updated_at", this.currentTimestamp());
            sQLiteDatabase.insert("stack", null, contentValues);
            ++orderIndex;
            ++n;
        }
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE stack(id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,order_num INT,created_at DATETIME,updated_at DATETIME)");
        sQLiteDatabase.execSQL("CREATE TABLE selected_files(id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,installed_app INTEGER,created_at DATETIME,updated_at DATETIME)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS stack");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS selected_files");
        this.onCreate(sQLiteDatabase);
    }
}
