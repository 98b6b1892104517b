/*
 * Turns scan start and stop requests into intents delivered to ScanningService through one lazily
 * created instance bound to the application context. Starting passes the trigger through as the
 * scan_type extra. Stopping sends another start request that carries a service_action extra
 * instead of calling stopService.
 */
package guard.av.scan;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.av.scanner.ScanningService;

public class ScanServiceLauncher implements ScanLauncher {

    private final static String TAG = "l";

    private static ScanServiceLauncher instance;

    private final Context context;

    private ScanServiceLauncher(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static ScanServiceLauncher getInstance() {

        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new ScanServiceLauncher(AVApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void startScan(int trigger) {

        Intent scanIntent = new Intent(context, ScanningService.class);
        scanIntent.putExtra("scan_type", trigger);
        // Called before startService, so the running mark is already set when the start request is
        // queued.
        ScanningService.markRunning();
        context.startService(scanIntent);
    }

    @Override
    public void stopScan() {

        Intent scanIntent = new Intent(context, ScanningService.class);
        scanIntent.putExtra("service_action", 1);
        scanIntent.putExtra("scan_type", 1);
        context.startService(scanIntent);
    }
}
