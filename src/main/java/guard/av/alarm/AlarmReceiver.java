/*
 * Handles each delivery of the scheduled-scan alarm by first re-arming the same broadcast for the
 * next day, then deciding whether to scan. It reads the saved hour, minute, AM/PM, weekday
 * switches and a new_alarm_scheduled flag from "state_shared_preferences". A scan starts only when
 * today is enabled, the delivery is not more than five minutes late while the flag is set, and
 * AVApplication.isScanAllowed() agrees. The flag is cleared at the end.
 */
package guard.av.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import guard.antivirus.AVApplication;
import guard.antivirus.R;
import guard.av.scanner.ScanningService;

import java.util.Calendar;

/**
 * Receives the scheduled scan alarm at the set time, and sets up the alarm again
 */

public class AlarmReceiver extends WakefulBroadcastReceiver {

    private final static String TAG = AlarmReceiver.class.getSimpleName();
    /**
     * Assigned in every onReceive call before it is read, so a value from an earlier broadcast
     * never decides a scan.
     */
    private boolean shouldFire;

    // One day
    public static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Set up next scheduled scan alarm
        // Local shared preferences for alarm state
        Log.e(TAG, "onReceive");

        SharedPreferences mPrefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean newAlarmScheduled = mPrefs.getBoolean("new_alarm_scheduled", false);

        Calendar current = Calendar.getInstance();
        int day = current.get(Calendar.DAY_OF_WEEK);
        long currentTimeMillis = current.getTimeInMillis();

        Calendar alarmStartTime = Calendar.getInstance();
        // Builds today's date at the saved hour, minute and AM/PM; seconds are zeroed but
        // milliseconds keep the current value.
        alarmStartTime.set(Calendar.HOUR, mPrefs.getInt("hours", 0));
        alarmStartTime.set(Calendar.MINUTE, mPrefs.getInt("minutes", 0));
        alarmStartTime.set(Calendar.SECOND, 0);
        alarmStartTime.set(Calendar.AM_PM, mPrefs.getInt("period", Calendar.AM));

        long alarmStartTimeMillis = alarmStartTime.getTimeInMillis();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);

        // Same target and request code each time, so with FLAG_UPDATE_CURRENT the alarm set below
        // replaces any pending one for this receiver instead of adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, 12345, i, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeForNextAlarm;

        // Example: saved 09:00, delivered 09:01 today, so 09:00 plus 24h is later than now and the
        // next alarm is tomorrow 09:00; only when now is a full day past the saved time is now
        // plus 24h used.
        if (alarmStartTimeMillis + ONE_DAY_MILLIS > currentTimeMillis) {
            timeForNextAlarm = alarmStartTimeMillis + ONE_DAY_MILLIS;
        } else {
            timeForNextAlarm = currentTimeMillis + ONE_DAY_MILLIS;
        }

        // Below KitKat neither branch runs, so no next alarm is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeForNextAlarm, pi);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, timeForNextAlarm, pi);
        }

        // 300 * 1000 ms is five minutes; saved 09:00 and delivered 09:07 with the flag set gives
        // 420,000 ms, so no scan, while a clear flag or an early delivery lets it fire.
        if (currentTimeMillis - alarmStartTimeMillis > 300 * 1000 && newAlarmScheduled) {
            // more than 5 minutes late, scan should not fire
            Log.e(TAG, "onReceive: past alarm, not firing");
            shouldFire = false;
        } else {
            Log.e(TAG, "onReceive: present alarm, firing!");
            shouldFire = true;
        }

        // Checks whether today is a scan day, using default values if not set through settings.
        boolean shouldScan;
        // One week: Sunday = 1, Saturday = 7

        switch (day) {

            // Unset days default to scanning on Monday and Friday only.
            case Calendar.MONDAY:
                shouldScan = mPrefs.getBoolean("monday", true);
                break;

            case Calendar.TUESDAY:
                shouldScan = mPrefs.getBoolean("tuesday", false);
                break;

            case Calendar.WEDNESDAY:
                shouldScan = mPrefs.getBoolean("wednesday", false);
                break;

            case Calendar.THURSDAY:
                shouldScan = mPrefs.getBoolean("thursday", false);
                break;

            case Calendar.FRIDAY:
                shouldScan = mPrefs.getBoolean("friday", true);
                break;

            case Calendar.SATURDAY:
                shouldScan = mPrefs.getBoolean("saturday", false);
                break;

            case Calendar.SUNDAY:
                shouldScan = mPrefs.getBoolean("sunday", false);
                break;

            default:
                shouldScan = false;
                break;
        }

        if (shouldScan && shouldFire && AVApplication.isScanAllowed())  {
            Log.e(TAG, "onReceive: " + current.getTime().toString());
            Toast.makeText(context, context.getString(R.string.app_name) + context.getString(R.string.scheduled_scan_started), Toast.LENGTH_SHORT).show();

            // Intent for starting the service
            Intent scanIntent = new Intent(context, ScanningService.class);
            // startWakefulService below keeps a wake lock held until the service reports the
            // intent complete.
            scanIntent.putExtra("scan_type", 0);
            // Start scanning service
            startWakefulService(context, scanIntent);
        }
        // Cleared only after the lateness check has read it, so later deliveries fire regardless
        // of delay; commit writes before onReceive returns.
        if (newAlarmScheduled) {
            // Makes sure that the value is only read once in onReceive
            SharedPreferences.Editor editor = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("new_alarm_scheduled", false);
            editor.commit();
        }
    }
}
