/*
 * Runs after boot to restart background work from saved settings. If active protection is on,
 * which is the default, it starts AppInstalledService in its foreground mode. It then schedules
 * the scan alarm at the saved time of day, records that an alarm was scheduled, and reschedules
 * the update job with the saved interval. All values come from the state_shared_preferences file.
 */
package guard.av.realtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import guard.antivirus.AVApplication;
import guard.av.alarm.AlarmReceiver;
import guard.av.scan.SettingsRepository;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver
{
    /**
     * 86,400,000 ms, one day.
     */
    public static long DAY_MILLIS = (long) 1000 * 3600 * 24;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences state_settings_pref =
                AVApplication.getInstance()
                             .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        if (state_settings_pref.getBoolean("active_protection", true))
        {
            Intent startInstalledService = new Intent(context, AppInstalledService.class);
            startInstalledService.setAction(AppInstalledService.ACTION_START_FOREGROUND);
            context.startService(startInstalledService);
        }

        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field, so the saved hours pair with period in AM_PM (0 is AM, 1 is
        // PM): hours 3, minutes 30 and period 1 give 15:30 today.
        calendar.set(Calendar.HOUR, state_settings_pref.getInt("hours", 0));
        calendar.set(Calendar.MINUTE, state_settings_pref.getInt("minutes", 0));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, state_settings_pref.getInt("period", 0));

        Long alarmTime = calendar.getTimeInMillis();
        Long currentTime = Calendar.getInstance().getTimeInMillis();

        // A time already passed today moves to tomorrow: at 16:00, a 15:30 alarm becomes 15:30 the
        // next day.
        if ((alarmTime - currentTime) <= 0)
        {
            alarmTime += DAY_MILLIS;
        }

        // Request code 12345 with FLAG_UPDATE_CURRENT gives the same pending intent each time, so
        // the new alarm replaces one set earlier with it.
        PendingIntent alarmPendingIntent = PendingIntent
                .getBroadcast(context, 12345
                        , new Intent(context, AlarmReceiver.class)
                        , PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            // currentTime + (alarmTime - currentTime) equals alarmTime. The exact alarms fire
            // once; only the branch for releases before KitKat repeats daily.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP
                    , currentTime + (alarmTime - currentTime), alarmPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            manager.setExact(AlarmManager.RTC_WAKEUP
                    , currentTime + (alarmTime - currentTime), alarmPendingIntent);
        } else
        {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + (alarmTime - currentTime)
                    , AlarmReceiver.ONE_DAY_MILLIS, alarmPendingIntent);
        }

        SharedPreferences.Editor editor = state_settings_pref.edit();
        editor.putBoolean("new_alarm_scheduled", true);
        // commit writes synchronously, so the flag is stored before onReceive returns.
        editor.commit();

        // 4 (every 24 h) when never chosen, the same default as start-up and Settings.
        SettingsRepository.getInstance().scheduleUpdateJob(
                state_settings_pref.getInt("automatic_update", 4));

    }
}
