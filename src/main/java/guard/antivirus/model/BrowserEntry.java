/*
 * Builds the entries the scan browser shows and holds the state of each. listChildren picks a
 * listing by the parent's path: the ROOT_DIR marker gives storage roots from findSdCardRoots plus
 * the APPS_DIR marker, APPS_DIR gives installed apps from the PackageManager, and any other path
 * is read from the file system. A marker's string serves as both name and path, so a marker entry
 * goes through the same path-based code as a real folder. updateExternalSdCards uses the same card
 * lookup as the root listing, so the stored hash and the listed cards agree.
 */
package guard.antivirus.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import guard.antivirus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One entry of the file-and-folder scan browser: a storage root, a folder, a file or an installed
 * app. Two marker entries have no file behind them: ROOT_DIR (lists the storage roots and the
 * apps folder) and APPS_DIR (lists the installed apps); their name and path are the marker.
 */
public class BrowserEntry {

    private static final String ROOT_DIR = "ROOT_DIR";
    private static final String APPS_DIR = "APPS_DIR";
    /**
     * Icon value meaning "an image file: show a thumbnail of it".
     */
    public static final int ICON_THUMBNAIL = 1;
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * User-installed apps, rebuilt by AppsChangedReceiver.
     */
    public static List<BrowserEntry> apps = new ArrayList<>();

    private String name;
    private String absolutePath;
    private boolean directory;
    private boolean installed;
    /**
     * Selection mark for the browser; the listings below always create entries unselected.
     */
    private boolean selected;
    private int iconResId;
    private String sourceDir;
    private String label;
    private boolean systemApp;

    public BrowserEntry() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Same value as getAbsolutePath.
     */
    public String getPath() {
        return absolutePath;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * The row text: the label when one is set (app name, storage name), otherwise the name.
     */
    public String getDisplayName() {
        return label != null ? label : name;
    }

    /**
     * A drawable resource id, or 1 for an image file that shows a thumbnail. An entry that was
     * given no icon (e.g. one read back from the database) gets the folder or file icon.
     */
    public int getIconResId() {
        if (iconResId == 0) {
            return directory ? R.drawable.ic_folder : R.drawable.ic_file;
        }
        return iconResId;
    }

    /**
     * The ROOT_DIR marker entry where browsing starts.
     */
    public static BrowserEntry getRoot(Context context) {
        // context is not used; each call returns a new marker entry, not a shared one.
        return marker(ROOT_DIR);
    }

    /**
     * The entries shown inside parent. ROOT_DIR gives the internal storage, then each removable
     * SD card, then APPS_DIR. APPS_DIR gives the non-system installed apps by label. A folder
     * gives its visible sub-folders, then its visible files, each by name ignoring case; a folder
     * that cannot be read gives an empty list. A null parent counts as ROOT_DIR.
     */
    public static List<BrowserEntry> listChildren(Context context, BrowserEntry parent) {
        // A parent whose path is null reaches new File(null) below, which throws
        // NullPointerException.
        String path = parent != null ? parent.getAbsolutePath() : ROOT_DIR;
        if (ROOT_DIR.equals(path)) {
            return listRoots(context);
        }
        if (APPS_DIR.equals(path)) {
            return listApps(context);
        }
        return listFolder(new File(path));
    }

    /**
     * Stores under int pref "external_sd_cards" a non-negative hash of the sorted SD card root
     * paths. It changes whenever a card is added, removed or swapped for another, and it never
     * equals the -1 that InitializeFragment uses for "not stored yet".
     */
    public static void updateExternalSdCards(Context context) {
        List<String> paths = new ArrayList<>();
        for (File root : findSdCardRoots(context)) {
            paths.add(root.getAbsolutePath());
        }
        // Sorted so the hash depends only on which cards are present, not on the order the system
        // reports them in.
        Collections.sort(paths);
        SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Example: roots /storage/a and /storage/b hash the text "[/storage/a, /storage/b]"; with
        // no card the text is "[]". The mask clears the sign bit of hashCode. apply writes in the
        // background without blocking.
        preferences.edit().putInt("external_sd_cards", paths.toString().hashCode() & 0x7fffffff).apply();
    }

    private static BrowserEntry marker(String marker) {
        BrowserEntry entry = new BrowserEntry();
        entry.setName(marker);
        entry.setAbsolutePath(marker);
        // Markers are directories, so the browser opens them like folders instead of handling them
        // as files.
        entry.setDirectory(true);
        return entry;
    }

    private static List<BrowserEntry> listRoots(Context context) {
        List<BrowserEntry> roots = new ArrayList<>();
        // Internal storage always comes first, then the cards, then the apps folder last.
        roots.add(storageRoot(Environment.getExternalStorageDirectory(), context.getString(R.string.internal_storage)));
        List<File> sdCards = findSdCardRoots(context);
        for (int i = 0; i < sdCards.size(); i++) {
            // Example: a single card is labelled with the sd_card string alone; with two cards the
            // labels get " 1" and " 2" appended.
            String label = context.getString(R.string.sd_card) + (sdCards.size() == 1 ? "" : " " + (i + 1));
            roots.add(storageRoot(sdCards.get(i), label));
        }
        BrowserEntry appsDir = marker(APPS_DIR);
        appsDir.setLabel(context.getString(R.string.installed_apps_folder));
        // Set on the field directly because there is no icon setter.
        appsDir.iconResId = R.drawable.ic_app;
        roots.add(appsDir);
        return roots;
    }

    private static BrowserEntry storageRoot(File root, String label) {
        BrowserEntry entry = new BrowserEntry();
        entry.setName(root.getName());
        entry.setAbsolutePath(root.getAbsolutePath());
        entry.setLabel(label);
        entry.setDirectory(true);
        entry.iconResId = R.drawable.ic_storage;
        return entry;
    }

    /**
     * Removable storage roots: the app's external files folders after the first (which is on the
     * internal storage), cut before "/Android/data". Unmounted cards (null entries) are skipped.
     */
    private static List<File> findSdCardRoots(Context context) {
        List<File> roots = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Starts at 1 to skip the folder on primary storage. A null element is a volume that is
        // currently unavailable.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/data");
            // Example: "/storage/card/Android/data/x/files" is cut to "/storage/card". A path
            // without "/Android/data", or with it at index 0, is kept whole.
            roots.add(new File(cut > 0 ? path.substring(0, cut) : path));
        }
        return roots;
    }

    /**
     * Installed apps are not directories. Their path and source dir are both the APK path, so a
     * saved selection finds them again by path; their name is the package name.
     */
    private static List<BrowserEntry> listApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<BrowserEntry> entries = new ArrayList<>();
        // Flag 0 asks for no extra metadata; flags and sourceDir are still filled.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // System apps and apps without an APK path are left out, so setSystemApp below always
            // receives false.
            if (system || info.sourceDir == null) {
                continue;
            }
            BrowserEntry entry = new BrowserEntry();
            entry.setName(info.packageName);
            entry.setLabel(pm.getApplicationLabel(info).toString());
            entry.setAbsolutePath(info.sourceDir);
            entry.setSourceDir(info.sourceDir);
            entry.setInstalled(true);
            entry.setSystemApp(system);
            entry.iconResId = R.drawable.ic_app;
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<BrowserEntry>() {
            @Override
            public int compare(BrowserEntry a, BrowserEntry b) {
                // Every label is set by the loop above, so this comparison never meets a null
                // label.
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        return entries;
    }

    private static List<BrowserEntry> listFolder(File folder) {
        List<BrowserEntry> folders = new ArrayList<>();
        List<BrowserEntry> files = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory, for example a missing
        // path or a folder without read access.
        File[] children = folder.listFiles();
        if (children == null) {
            // The still-empty folders list is returned, so the caller gets a new empty, modifiable
            // list.
            return folders;
        }
        for (File child : children) {
            // Skips hidden entries and any name that starts with a dot.
            if (child.isHidden() || child.getName().startsWith(".")) {
                continue;
            }
            BrowserEntry entry = new BrowserEntry();
            entry.setName(child.getName());
            entry.setAbsolutePath(child.getAbsolutePath());
            if (child.isDirectory()) {
                entry.setDirectory(true);
                entry.iconResId = R.drawable.ic_folder;
                folders.add(entry);
            } else {
                // The thumbnail marker is chosen by file extension only; the file's content is not
                // checked.
                entry.iconResId = isImage(child.getName()) ? ICON_THUMBNAIL : R.drawable.ic_file;
                files.add(entry);
            }
        }
        Comparator<BrowserEntry> byName = new Comparator<BrowserEntry>() {
            @Override
            public int compare(BrowserEntry a, BrowserEntry b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        };
        Collections.sort(folders, byName);
        Collections.sort(files, byName);
        // Appending the sorted files to the sorted folders puts every folder before every file in
        // the returned list.
        folders.addAll(files);
        return folders;
    }

    private static boolean isImage(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Example: "Photo.JPG" gives "jpg" and matches; "archive" has no dot and returns false
        // above; "name." gives an empty extension that matches nothing. Locale.US keeps the
        // lowercasing the same in every device language.
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        for (String image : IMAGE_EXTENSIONS) {
            if (image.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}
