/*
 * Posts one notification when the trial ends, and its static schedule method arms the alarm that
 * triggers it. Tapping the notification opens MainActivity and dismisses it.
 */
package guard.av.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import guard.antivirus.MainActivity;
import guard.antivirus.R;

/**
 * Shows a notification after the trial has expired
 */

public class TrialExpiredAlarmReceiver extends BroadcastReceiver {

    private static String TAG = TrialExpiredAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: ");

        String message = context.getString(R.string.trial_version_expired_message);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With flags 0, an existing matching PendingIntent is returned unchanged.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name_short));
        builder.setTicker(context.getString(R.string.app_name_short));
        builder.setContentText(message);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // 2 is NotificationCompat's maximum priority.
        builder.setPriority(2);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so a later post replaces this notification rather than adding another.
        notificationManager.notify(0, notification);
    }

    /**
     * Sets the alarm that posts the notification when a trial of the given days, starting now,
     * ends.
     */
    public static void schedule(Context context, int days) {
        // A matching PendingIntent is updated in place, so calling schedule again moves the single
        // alarm rather than adding one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, TrialExpiredAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The int days times the long constant is computed in long: 30 days gives 2,592,000,000
        // ms, beyond int range. set is inexact on KitKat and later.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + days * AlarmReceiver.ONE_DAY_MILLIS, alarmIntent);
    }
}
