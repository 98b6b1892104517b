/*
 * Models one scan finding that points at a file, an entry inside an archive, or an installed
 * package, and turns it into UI text and a user action. getType derives a kind from 1 to 6 from
 * which of primaryPath, secondaryPath, packageName and origin are set, and buildSummary,
 * getDisplayName and getAllowedActions branch on that kind. performAction reads the chosen action
 * code and the cached type field. It deletes a file directly or through a Storage Access Framework
 * tree stored in shared preferences, or it opens the system uninstall screen. Parcelable support
 * carries every field across component boundaries.
 */
package guard.antivirus.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.DocumentTreeRequester;
import guard.antivirus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class ThreatItem implements Parcelable {


    /**
     * Text filled by buildSummary. It stays null until buildSummary, setSummary or the parcel
     * constructor sets it.
     */
    private String summary;
    private String createdAt;
    private String primaryPath;
    /**
     * Set for kinds 2 and 5. getDisplayName shows it in place of primaryPath for those kinds.
     */
    private String secondaryPath;
    private String threatName;
    private String packageName;
    /**
     * Holds the last result of getType, and 0 on a new item until getType runs or a parcel
     * restores it. performAction reads this field without recomputing it.
     */
    private int type;
    /**
     * Filled by getAllowedActions with codes from the same set that action uses.
     */
    private int allowedActions[];
    /**
     * Action code read by getActionLabel and performAction. performAction deletes on 1, starts
     * package removal on 2 and reports success on 0, while 5 only has a label.
     */
    private int action;
    private long lastUpdated;
    private String updatedAt;
    private boolean deleted;
    private long id;
    private long reportId;
    private boolean selected;
    /**
     * Last value built by getDisplayName. It is returned as is when the fields fit no kind.
     */
    private String displayName;
    /**
     * getType expects 0 for kinds 1 to 3, a positive value for kinds 4 and 5, and -1 for kind 6.
     */
    private int origin;

    private static final String logTag = ThreatItem.class.getSimpleName();

    /**
     * Receives the outcome of performAction. For action codes other than 0, 1 and 2, and for
     * action 2 on a file kind, it is not called at all.
     */
    public interface ActionCallback{
        void onResult(boolean success);
    }
    /**
     * Leaves secondaryPath and packageName null and origin 0, so getType gives kind 1 for a
     * non-null primaryPath.
     */
    public static ThreatItem createBasic(String threatName, String primaryPath) {
        return new ThreatItem(threatName, primaryPath, null,null,0);
    }

    /**
     * With both arguments non-null and origin 0, getType gives kind 3.
     */
    public static ThreatItem createWithPackage(String threatName, String primaryPath, String packageName) {
        return new ThreatItem(threatName, primaryPath, null, packageName,0);
    }

    /**
     * With both paths non-null, getType gives kind 2.
     */
    public static ThreatItem createWithSecondaryPath(String threatName, String primaryPath, String secondaryPath) {
        return new ThreatItem(threatName, primaryPath, secondaryPath,null,0);
    }

    /**
     * The only constructor that sets origin, which kinds 4, 5 and 6 need, since the factory
     * methods pass 0.
     */
    public ThreatItem(String threatName, String primaryPath, String secondaryPath, String packageName, int origin) {
        this.threatName = threatName;
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        this.packageName = packageName;
        this.origin = origin;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setPrimaryPath(String primaryPath) {
        this.primaryPath = primaryPath;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;

    }

    /**
     * Maps the action code to a string resource through the application instance. Codes with no
     * label, such as 3 or 4, give an empty string.
     */
    public String getActionLabel() {

        if (action == 5) {
            return AVApplication.getInstance().getString(R.string.threat_model_no_action);
        } else if (action == 0) {
            return AVApplication.getInstance().getString( R.string.threat_model_ignored);
        } else if (action == 1) {
            return AVApplication.getInstance().getString( R.string.threat_model_deleted);
        } else if (action == 2) {
            return AVApplication.getInstance().getString( R.string.threat_model_uninstalled);
        }

        return "";
    }

    /**
     * Recomputes the kind, then overwrites summary. Kind 1 appends the threat name and kinds 4 and
     * 5 append the numeric origin. When getType matches nothing, the earlier summary is returned
     * unchanged.
     */
    public String buildSummary() {
        type = getType();

        if (type == 1) {
            summary = AVApplication.getInstance().getString(R.string.file_infected) + getThreatName();
        } else if (type == 2) {
            summary = AVApplication.getInstance().getString(R.string.infected_inside_archive);
        } else if (type == 3) {
            summary = AVApplication.getInstance().getString(R.string.infected_inside_app);
        } else if (type == 4 || type == 5) {
            summary = AVApplication.getInstance().getString(R.string.classified_as_malicious) + getOrigin();
        } else if (type == 6) {
            summary = AVApplication.getInstance().getString(R.string.app_from_unknown_source);
        }

        return summary;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    public String getThreatName() {
        // A null threatName is shown as the unknown string resource.
        return threatName == null ? AVApplication.getInstance().getString( R.string.threat_model_unknown) : threatName;
    }

    /**
     * Asks PackageManager for the installed package. If the package is not installed, the
     * exception is swallowed, info stays null and the unknown string is returned.
     */
    public String getAppLabel() {
        PackageManager pm = AVApplication.getInstance().getPackageManager();

        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return (info != null ? pm.getApplicationLabel(info) : AVApplication.getInstance().getString(
                R.string.threat_model_unknown)).toString();
    }

    public String getSecondaryPath() {
        return secondaryPath;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * Builds a short label, with the last two path segments for file kinds and the app label for
     * package kinds. "/storage/emulated/0/Download/a.apk" splits into "", "storage", "emulated",
     * "0", "Download" and "a.apk", which gives "Download/a.apk".
     */
    public String getDisplayName() {
        String sd = " (SD)";
        type = getType();

        String detail = "";
        String extras = "";

        String pp;
        try {
            // A path with fewer than two segments, or a null path, throws inside the try and falls
            // back to the whole path, which is null if the path was null.
            String str[] = getPrimaryPath().split("/");
            pp = str[str.length - 2] + "/" + str[str.length - 1];
        } catch (Exception e) {
            pp = getPrimaryPath();
        }

        String sp;
        try {
            String str[] = getSecondaryPath().split("/");
            sp = str[str.length - 2] + "/" + str[str.length - 1];
        } catch (Exception e) {
            sp = getSecondaryPath();
        }

        if (type == 1) {
            detail = pp;
            // Paths under /storage but not under /storage/emulated/0/ get the " (SD)" suffix, so
            // "/storage/sdcard1/x/y.zip" becomes "x/y.zip (SD)".
            if (getPrimaryPath().contains("/storage/emulated/0/")) {
                extras = "";
            } else if (getPrimaryPath().contains("/storage")) {
                extras = sd;
            }
        } else if (type == 2) {
            detail = sp;
            if (getSecondaryPath().contains("/storage/emulated/0/")) {
                extras = "";
            } else if (getSecondaryPath().contains("/storage")) {
                extras = sd;
            }
        } else if (type == 3) {
            // Kinds 3, 4 and 6 carry a package name, so the installed app's label is shown.
            detail = getAppLabel();
        } else if (type == 4 || type==6) {
            detail = getAppLabel();
        } else if (type == 5) {
            detail = sp;
            if (getSecondaryPath().contains("/storage/emulated/0/")) {
                extras = "";
            } else if (getSecondaryPath().contains("/storage")) {
                extras = sd;
            }
        } else {
            // No kind matched, so the last computed name, or null, is returned without overwriting
            // it.
            return displayName;
        }
        displayName = detail + extras;

        return displayName;
    }

    /**
     * File kinds 1, 2 and 5 allow codes 0 and 1, the ones performAction uses to delete. Package
     * kinds 3, 4 and 6 allow 0 and 2, the ones it uses to uninstall. When no kind matches, the
     * previously cached array is returned, which is null on a fresh item.
     */
    public int[] getAllowedActions() {
        if (getType() == 1) {
            allowedActions = new int[]{0, 1};
        } else if (getType() == 2) {
            allowedActions = new int[]{0, 1};
        } else if (getType() == 3) {
            allowedActions = new int[]{0, 2};
        } else if (getType() == 4) {
            allowedActions = new int[]{0, 2};
        } else if (getType() == 5) {
            allowedActions = new int[]{0, 1};
        } else if(getType()==6){
        allowedActions = new int[]{0, 2};
    }

        return allowedActions;
    }

    public long getReportId() {
        return reportId;
    }

    /**
     * Each kind needs an exact pattern of set and unset fields. Any other mix, such as packageName
     * together with secondaryPath, leaves the field at its earlier value and returns that.
     */
    public int getType() {
        /*
        1 - infected file (primary path)
        2 - threat inside an archive (primary and secondary path)
        3 - infected app (primary path and package name)
        4 - app classified as malicious (package name and origin)
        5 - file classified as malicious (secondary path and origin)
        6 - app from unknown sources
         */

        if (primaryPath != null && secondaryPath == null && packageName == null && origin == 0) {
            type = 1;
        } else if (primaryPath != null && secondaryPath != null && packageName == null && origin == 0) {
            type = 2;
        } else if (primaryPath != null && secondaryPath == null && packageName != null && origin == 0) {
            type = 3;
        } else if (primaryPath == null && secondaryPath == null && packageName != null && origin > 0) {
            type = 4;
        } else if (primaryPath == null && secondaryPath != null && packageName == null && origin > 0) {
            type = 5;
        }else if (primaryPath == null && secondaryPath == null && packageName != null && origin == -1) {
            type = 6;
        }

        return type;
    }

    /**
     * Uses the cached type field, so getType or a method that calls it, such as buildSummary, must
     * have run on this instance before.
     */
    public void performAction(Context context, ActionCallback callback) {
        // The preference key selected_document_tree holds a granted tree URI, or the sentinel
        // "empty" when there is none.
        android.content.SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        if( 1 == action ) {

            // For kinds other than 1, 2 and 5, path stays the empty string.
            String path = "";
            // check for type 1 and only use primary path. for type 2 and 5 = only secondary path

            if (type == 1) {
                path = getPrimaryPath();
            } else if (type == 2 || type == 5) {
                path = getSecondaryPath();
            }

            // Reset to "empty" after any failed tree delete below.
            String treeUriString = prefs.getString("selected_document_tree", "empty");
            Uri treeRootUri = null;
            if(!treeUriString.equals("empty")) {
                Uri uri = Uri.parse(treeUriString);
                // Turns the tree URI into the document URI of the tree's root, where findDocument
                // starts. Below API 21, treeRootUri stays null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    treeRootUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
                }
            }

            // Paths outside the primary external storage are deleted through the Storage Access Framework (API 21+).
            if (!path.contains(Environment.getExternalStorageDirectory().getAbsolutePath()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

                // The cast means the context passed in must implement DocumentTreeRequester. This
                // attempt reports false while the user is asked for a tree.
                if(treeUriString.equals("empty")) {
                    ((DocumentTreeRequester) context).requestDocumentTree();
                    callback.onResult(false);
                }
                else if(treeRootUri != null){
                    // A failed lookup or delete clears the stored tree in the else branch, so the
                    // next delete on such a path asks for a tree again.
                    if(deleteSafDocument(path, treeRootUri, context)){
                        callback.onResult(true);
                    }
                    else{
                        // clear the stored document tree
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("selected_document_tree", "empty");
                        edit.commit();
                        callback.onResult(false);
                    }
                }else{
                    // clear the stored document tree
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("selected_document_tree", "empty");
                    edit.commit();
                    callback.onResult(false);
                }
            } else {
                // Paths under primary external storage, and every path below API 21, are deleted
                // with File.delete. Its boolean result goes to the callback.
                File f = new File(path);
                boolean deleted = f.delete();
                callback.onResult(deleted);
            }
        }else if (2 == action){
            // Uninstall starts only for package kinds. For other kinds the callback is not
            // invoked.
            if(type == 3 || type == 4 || type == 6) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The activity is started from the application instance, not an Activity, which
                // Android allows only with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setData(Uri.parse("package:" + packageName));
                AVApplication.getInstance().startActivity(intent);
                // Reports true once the uninstall screen is launched, not when the package is
                // removed.
                callback.onResult(true);
            }
        }else if (0 == action){
            callback.onResult(true);
        }
    }

    /**
     * Returns false when the path can't be resolved in the tree, the provider refuses the delete,
     * or it throws FileNotFoundException.
     */
    private boolean deleteSafDocument(String path, Uri treeRootUri, Context context){
        Uri fileUri = findDocument(path, treeRootUri, context);
        if(fileUri != null) {
            try {
                if (DocumentsContract.deleteDocument(context.getContentResolver(), fileUri)) {
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Walks down from the tree root, one child listing per path segment.
     * "/storage/sdcard1/Download/a.apk" splits into "", "storage", "sdcard1", "Download" and
     * "a.apk", so the lookup takes "Download" under the root and then "a.apk". A missing segment
     * makes the result null, and the later segments cause no more queries.
     */
    private Uri findDocument(String path, Uri treeUri, Context context){
        String[] parts = path.split("\\/");
        // segments from index 3 on are relative to the volume root
        Uri fileToDelete = treeUri;
        for (int i = 3; i < parts.length; i++) {
            if (fileToDelete != null) {
                HashMap<String, Uri> torrentChild = listChildDocuments(context, fileToDelete);
                fileToDelete = torrentChild.get(parts[i]);
                if( fileToDelete != null) {
                    Log.e(logTag, "findDocument: " + parts[i] + " " + fileToDelete);
                }
            }
        }
        return fileToDelete;
    }

    /**
     * Maps each child's display name to its document URI under the same tree. A failed query,
     * including a null cursor, is logged and returns whatever was gathered, possibly an empty map.
     * The cursor is closed in every case.
     */
    private HashMap<String, Uri> listChildDocuments(Context context, Uri parentUri) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri,
                DocumentsContract.getDocumentId(parentUri));

        Cursor cursor = null;
        HashMap<String, Uri> documents = new HashMap<>();

        try {

            cursor = resolver.query(childrenUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME
            }, null, null, null);
            while (cursor.moveToNext()) {
                final String docId = cursor.getString(0);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(parentUri, docId);
                final String documentName = cursor.getString(1);
                // Children are matched by exact display name. When two share a name, the later row
                // overwrites the earlier one.
                documents.put(documentName, documentUri);
            }
        } catch (Exception e) {
            Log.w(logTag, "Failed query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return documents;
    }


    public void setSecondaryPath(String secondaryPath) {
        this.secondaryPath = secondaryPath;
    }

    public void setThreatName(String threatName) {
        this.threatName = threatName;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }


    /**
     * Leaves every field at its default. With all paths null and origin 0, getType matches no
     * kind.
     */
    public ThreatItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.reportId);
        dest.writeString(this.displayName);
        dest.writeString(this.summary);
        dest.writeLong(this.lastUpdated);
        dest.writeInt(this.action);
        // A null allowedActions is written as a null array and read back as null by
        // createIntArray.
        dest.writeIntArray(this.allowedActions);
        // Booleans travel as one byte each and are read back with a != 0 check.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeInt(this.type);
        dest.writeString(this.threatName);
        dest.writeString(this.primaryPath);
        dest.writeString(this.secondaryPath);
        dest.writeString(this.packageName);
        dest.writeInt(this.origin);
    }

    protected ThreatItem(Parcel in) {
        this.id = in.readLong();
        this.reportId = in.readLong();
        this.displayName = in.readString();
        this.summary = in.readString();
        this.lastUpdated = in.readLong();
        this.action = in.readInt();
        this.allowedActions = in.createIntArray();
        this.selected = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.type = in.readInt();
        this.threatName = in.readString();
        this.primaryPath = in.readString();
        this.secondaryPath = in.readString();
        this.packageName = in.readString();
        this.origin = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild items and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<ThreatItem> CREATOR = new Parcelable.Creator<ThreatItem>() {
        @Override
        public ThreatItem createFromParcel(Parcel source) {
            return new ThreatItem(source);
        }

        @Override
        public ThreatItem[] newArray(int size) {
            return new ThreatItem[size];
        }
    };
}
