/*
 * Holds process-wide state: the application instance, a main-thread Handler, the device id kept in
 * a file, and the licence mode and activation code kept in the private "state_shared_preferences"
 * file. onCreate must run first, because every static accessor reaches through instance; before
 * it, getContext returns null and prefs() or getDeviceIdPath throw. The licence checks all read
 * the stored mode through getActiveOption, so the next check sees what saveActiveOption wrote,
 * with no cache to refresh.
 */
package guard.antivirus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import engine.api.ScanEngine;

import guard.antivirus.model.ListSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The application. It keeps the licence state that the licence server gave (pref
 * "current_active_option" and its index), the activation code and the device id, and answers the
 * licence checks from that state: a trial (MODE_ONE), a code (MODE_TWO) or a subscription
 * (MODE_THREE) is a licence, MODE_NONE and a fresh install are not.
 */
public class AVApplication extends Application {

    /**
     * Set once in onCreate; null until the process has created the application.
     */
    private static AVApplication instance;
    private static Handler handler;
    private static String deviceId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so runnables posted through getHandler run on the UI thread
        // whichever thread posts them.
        handler = new Handler(Looper.getMainLooper());
        // Runs after instance is set, because initialize does nothing while instance is null.
        initialize();
    }

    /**
     * Hands the application context to the scan engine, so that a job or receiver that starts the
     * process can update and scan before any screen has run.
     */
    public static void initialize() {
        if (instance != null) {
            ScanEngine.getInstance().prepare(getEngineContext());
        }
    }

    public static AVApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getEngineContext() {
        return getContext();
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Each call fetches the preferences again. MainActivity and BrowserEntry open the same file
     * name, so keys written here are visible there.
     */
    private static SharedPreferences prefs() {
        return instance.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    public static String getDeviceIdPath() {
        return new File(instance.getFilesDir(), "device_id").getAbsolutePath();
    }

    /**
     * The device id: the one stored in the device id file, or a new random one until it is saved.
     */
    public static synchronized String getAppKey() {
        // Cached after the first call. The class-wide lock is shared with saveDeviceId, so two
        // threads can't each create a different id or read while a save runs.
        if (deviceId == null) {
            File file = new File(getDeviceIdPath());
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    // Only the first line is used. An empty file or a read failure leaves deviceId
                    // null, and the check below then makes a fresh UUID.
                    deviceId = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (deviceId == null || deviceId.isEmpty()) {
                // Held only in the cache; the file is written by saveDeviceId alone.
                deviceId = UUID.randomUUID().toString();
            }
        }
        return deviceId;
    }

    public static synchronized void saveDeviceId(String id) {
        // Replaces the whole file. deviceId changes only after the write succeeds, so a failed
        // write keeps the old cached value.
        try (FileOutputStream out = new FileOutputStream(getDeviceIdPath())) {
            out.write(id.getBytes(Charset.forName("UTF-8")));
            deviceId = id;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void setActiveCode(String code) {
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        prefs().edit().putString("active_code", code).commit();
    }

    public static String getActivationCode() {
        return prefs().getString("active_code", null);
    }

    public static void saveActiveOption(ListSelection selection) {
        // Mode and index go in one editor commit, so both are stored together.
        prefs().edit()
                .putInt("current_active_option", selection.getPosition())
                .putInt("current_active_index", selection.getIndex())
                .commit();
    }

    public static ListSelection getActiveOption() {
        ListSelection selection = new ListSelection();
        // With nothing stored, the mode is MODE_NONE and the index 0, which isLicenseActive treats
        // as no licence.
        selection.setPosition(prefs().getInt("current_active_option", ListSelection.MODE_NONE));
        selection.setIndex(prefs().getInt("current_active_index", 0));
        return selection;
    }

    public static ListSelection getListSelection() {
        return getActiveOption();
    }

    /**
     * The first-view licence handling restricts the app for MODE_NONE with ads off. The checks
     * below read the stored licence mode, which already says so, and follow it at once when a
     * code is registered later; nothing else is kept.
     */
    public static void setRestricted(boolean restricted) {
    }

    public static void setAdsEnabled(boolean enabled) {
        // Only the flag changes. MainActivity.showAdViewIfEnabled reads it the next time it runs,
        // so a banner already shown is not hidden here.
        AdConfig.adsEnabled = enabled;
    }

    /**
     * A trial, an activation code or a subscription.
     */
    public static boolean isLicenseActive() {
        // Reads preferences afresh on each call. Example: a stored MODE_TWO gives true here and in
        // isPremium; MODE_ONE gives true here but false in isPremium.
        int mode = getActiveOption().getPosition();
        return (mode == ListSelection.MODE_ONE || mode == ListSelection.MODE_TWO
                || mode == ListSelection.MODE_THREE);
    }

    /**
     * hasValidLicense, isProtectionAvailable, isScanAllowed and isActivated all give exactly the
     * answer of isLicenseActive.
     */
    public static boolean hasValidLicense() {
        return isLicenseActive();
    }

    public static boolean isProtectionAvailable() {
        return isLicenseActive();
    }

    public static boolean isScanAllowed() {
        return isLicenseActive();
    }

    public static boolean isActivated() {
        return isLicenseActive();
    }

    /**
     * Paid: activated by code or subscribed.
     */
    public static boolean isPremium() {
        int mode = getActiveOption().getPosition();
        return mode == ListSelection.MODE_TWO || mode == ListSelection.MODE_THREE;
    }
}
