/*
 * Runs on each update alarm: it re-arms itself from the saved automatic_update setting, then
 * starts a database update through EngineManager on a background thread. Settings 1 to 5 map to 3,
 * 6, 12, 24 or 48 hours, and 0 cancels the alarm. The update runs whatever the setting, and the
 * engine is initialized again once it finishes.
 */
package guard.av.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import engine.core.EngineManager;
import engine.core.UpdateListener;

import guard.antivirus.AVApplication;
import guard.av.utilities.ThreadUtils;

/**
 * Updates the database and schedules a new alarm when the old one goes off.
 */

public class ScheduledUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = ScheduledUpdateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e(TAG, "onReceive: update_database");

        SharedPreferences mPrefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int updateSetting = mPrefs.getInt("automatic_update", 0);
        // A nonzero setting outside 1 to 5 keeps 0, which sets the next alarm for the current
        // moment.
        long interval = 0;

        switch (updateSetting) {

            case 1:
                // Example: 3 * 60 * 60 * 1000 is 10,800,000 ms; the largest, 48 hours, is
                // 172,800,000 and still fits in int.
                interval = 3 * 60 * 60 * 1000;
                break;

            case 2:
                interval = 6 * 60 * 60 * 1000;
                break;

            case 3:
                interval = 12 * 60 * 60 * 1000;
                break;

            case 4:
                interval = 24 * 60 * 60 * 1000;
                break;

            case 5:
                interval = 48 * 60 * 60 * 1000;
                break;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, ScheduledUpdateReceiver.class);
        // Request code 32145 with the same intent matches the pending alarm, so both cancel and
        // setExact act on that one alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 32145, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        if (updateSetting == 0) {
            // Cancels the alarm when back to manual update
            alarmManager.cancel(pendingIntent);
        } else {
            // Below KitKat no next alarm is set.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
            }
        }

        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                EngineManager.getInstance().update(new UpdateListener() {
                    @Override
                    public void onProgress(String msg, int progress, int total) {

                    }

                    @Override
                    public void onFinished(Exception e) {
                        Log.i(TAG, "onCompleted: ");
                        // Runs on success and on failure alike; the exception is not inspected.
                        EngineManager.getInstance().initialize(AVApplication.getAppContext());
                    }
                });
            }
        });
    }
}
