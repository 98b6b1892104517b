package guard.av.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import guard.antivirus.AVApplication;
import guard.antivirus.R;
import guard.av.scanner.ScanningService;

import java.util.Calendar;

/**
 * JobService to fire up the ScanningService that starts a scheduled scan
 */

public class ScheduledScanJobService extends JobService {

    private final static String TAG = ScheduledScanJobService.class.getSimpleName();

    /**
     * Schedules the next job before checking the day, so the six-hour chain keeps running whether
     * or not a scan starts.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.e(TAG, "onStartJob: fired");

        // Local shared preferences for alarm state
        SharedPreferences mPrefs = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        Calendar current = Calendar.getInstance();
        int day = current.get(Calendar.DAY_OF_WEEK);

        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR, mPrefs.getInt("hours", 0));
        alarmStartTime.set(Calendar.MINUTE, mPrefs.getInt("minutes", 0));
        alarmStartTime.set(Calendar.SECOND, 0);
        alarmStartTime.set(Calendar.AM_PM, mPrefs.getInt("period", Calendar.AM));

        Log.e(TAG, "setScheduledScanAlarms: " + alarmStartTime.toString());

        long startScheduledTime = alarmStartTime.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        // Used in the log message and for the scan window below. The trigger has six hours written
        // into it separately, so they must be changed together.
        int firingTimeHours = 6;

        // Set the alarm here.
        Log.e(TAG, "setScheduledScanAlarms: scheduling in " + firingTimeHours + "hours");

        FirebaseJobDispatcher jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        // The tag identifies this job. Keep it the same so each run schedules the same job again.
        Job.Builder myJob = jobDispatcher.newJobBuilder()
                .setService(ScheduledScanJobService.class)
                .setTag("scheduled-scan-alarm-job")
                .setRecurring(false)
                .setLifetime(2)
                .setTrigger(Trigger.executionWindow( 6 * 60 * 60, (6 * 60 * 60) + 5 * 60 )) // Start between 6 and 6 hours 5 minutes
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);

        jobDispatcher.mustSchedule(myJob.build());

        boolean shouldScan;
        // Whether today is a scan day
        switch (day) {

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

        // Only the trigger that falls in the six hours from the scheduled time starts a scan, so an
        // enabled day gets one scan however often the job fires.
        if (shouldScan && AVApplication.isScanAllowed() && currentTime >= startScheduledTime
                && currentTime - startScheduledTime < firingTimeHours * 60 * 60 * 1000L)  {
            Log.e(TAG, "onReceive: " + current.getTime().toString());
            Toast.makeText(this, getString(R.string.app_name) + getString(R.string.scheduled_scan_started), Toast.LENGTH_SHORT).show();

            // Intent for starting the service
            Intent scanIntent = new Intent(this, ScanningService.class);
            // Same scan_type value that AlarmReceiver sends.
            scanIntent.putExtra("scan_type", 0);
            // Start scanning service
            startService(scanIntent);
        }

        // Answers whether job is still working (false if not)
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Prevent from rescheduling the job
        return false;
    }
}
