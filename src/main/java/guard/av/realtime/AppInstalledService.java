/*
 * Real-time protection service: onCreate registers a recursive observer on external storage, a
 * media store content observer and a package-added receiver, and onDestroy unregisters all three.
 * Both observers feed the shared scanNewFile callback through main-looper handlers, and it starts
 * ScanningService with a real-time scan of each resolved path. onStartCommand only promotes the
 * service to the foreground when asked. It returns START_STICKY, so the system recreates the
 * service after killing it.
 */
package guard.av.realtime;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import guard.antivirus.R;
import guard.av.scanner.ScanningService;

/**
 * Real-time protection. While it runs it watches external storage (RecursiveFileObserver and
 * MediaStoreObserver) and starts a real-time scan of each new file they report and, through
 * AppInstallReceiver, of each new app; started with
 * ACTION_START_FOREGROUND it runs in the foreground with a notification.
 */
public class AppInstalledService extends Service {

    public static final String ACTION_START_FOREGROUND = "shieldapps.mobileantivirus.action.startforeground";

    private RecursiveFileObserver fileObserver;
    private MediaStoreObserver mediaStoreObserver;
    private BroadcastReceiver appInstallReceiver;

    /**
     * Turns an observer's "uri" message (a path, or a media store uri) into a real-time scan.
     */
    private final Handler.Callback scanNewFile = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The observers put their path or uri under the "uri" key of the message bundle; a
            // message without that key gives null and starts no scan.
            String path = pathOf(message.getData().getString("uri"));
            if (path != null) {
                Intent scan = new Intent(AppInstalledService.this, ScanningService.class);
                // Type 2 is the real-time scan; with data type "file", ScanningService scans this
                // path, or every file below it when it is a folder.
                scan.putExtra("scan_type", 2);
                scan.putExtra("scan_data", path);
                scan.putExtra("scan_data_type", "file");
                startService(scan);
            }
            // The message counts as handled even when no path was found.
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Each observer clears its own handler's queue, so each gets a handler of its own.
        fileObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath(),
                new Handler(Looper.getMainLooper(), scanNewFile));
        fileObserver.startWatching();
        mediaStoreObserver = new MediaStoreObserver(new Handler(Looper.getMainLooper(), scanNewFile));
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true,
                mediaStoreObserver);

        // New apps are scanned for as long as protection runs.
        appInstallReceiver = new AppInstallReceiver();
        IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data uri, so without this scheme the filter
        // matches none of them.
        packageAdded.addDataScheme("package");
        registerReceiver(appInstallReceiver, packageAdded);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent, so after a restart the service
        // runs without the foreground notification.
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            startForeground(1, new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.protection_running))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes every registration made in onCreate; a receiver left registered would be reported
        // as leaked when the service dies.
        fileObserver.stopWatching();
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        unregisterReceiver(appInstallReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The file path of an observer's message: a media store uri is looked up, a file uri or a
     * plain path is taken as it is.
     */
    private String pathOf(String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (!"content".equals(parsed.getScheme())) {
            return parsed.getPath();
        }
        // A content uri is resolved to the file path held in the DATA column of the matching media
        // store row.
        Cursor cursor = getContentResolver().query(parsed, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No matching row gives null, so no scan starts; the cursor is closed on every path
            // out.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
