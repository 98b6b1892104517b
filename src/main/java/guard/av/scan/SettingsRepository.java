/*
 * Serves the settings screens: each operation does its work on ThreadUtils.backgroundExecutor, or
 * on the delayed executor when saving browse state, and hands the result to its callback on the
 * main thread. Settings live in the "state_shared_preferences" file, where the active protection
 * flag, the update interval and the scan schedule are written and read under matching keys and
 * defaults. Saving the schedule or the interval also resets what it controls: scheduleScanAlarm
 * sets an AlarmManager alarm, and scheduleUpdateJob schedules or cancels a recurring
 * FirebaseJobDispatcher job. Definition work goes to DefinitionsManager, and browse state goes to
 * ScanSelectionDatabase.
 */
package guard.av.scan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import engine.core.DefinitionsListener;
import engine.core.DefinitionsManager;
import guard.antivirus.AVApplication;
import guard.antivirus.R;
import guard.antivirus.StoreLinks;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.antivirus.model.ScanResult;
import guard.av.alarm.AlarmReceiver;
import guard.av.alarm.UpdateDbJobService;
import guard.av.realtime.AppInstalledService;
import guard.av.storage.ScanSelectionDatabase;
import guard.av.utilities.ThreadUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SettingsRepository implements ScanListener {

    static final String TAG = "j";

    /**
     * The single instance keeps the context it was built with, and getInstance always passes
     * AVApplication.getAppContext(), the application-wide context.
     */
    @SuppressLint("StaticFieldLeak")
    private static SettingsRepository instance;

    final Context context;

    private SettingsRepository(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SettingsRepository getInstance() {
        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new SettingsRepository(AVApplication.getAppContext());
        }
        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void loadAppVersion(final ScanListener.StringCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String version = null;
                try {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // version is assigned inside the try, so it is copied to a final local that the
                // main-thread Runnable can capture.
                final String finalVersion = version;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalVersion);
                    }
                });
            }
        });
    }

    @Override
    public void loadStoreVersion(final ScanListener.StringCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // null, an unknown version, is delivered when the fetch or the extraction fails.
                String rating = null;
                try {
                    // The store listing page for this app's own package, requested in English. The
                    // setting "store_url" points it at another listing, such as a stand-in.
                    final String url = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                            .getString("store_url", "https://play.google.com/store/apps/details?id=")
                            + context.getString(R.string.package_name) + "&hl=en";
                    // The request waits at most 30000 ms and sends a desktop browser user agent
                    // and a referrer header; Jsoup's get() parses the response into a Document.
                    Document doc = Jsoup.connect(url).timeout(30000)
                            .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                            .referrer("http://www.google.com").get();
                    // Any failure in the fetch or the extraction is caught below and leaves the
                    // rating null.
                    rating = doc.select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first()
                            .ownText();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied to a final local for capture; it is still null when any step above threw.
                final String finalRating = rating;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalRating);
                    }
                });
            }
        });

    }

    @Override
    public void listChildren(final BrowserEntry entry, final ScanListener.RiskSummaryCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<BrowserEntry> threatFilters = BrowserEntry.listChildren(AVApplication.getAppContext(), entry);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(threatFilters);
                    }
                });
            }
        });
    }

    @Override
    public void updateDefinitions(final ScanListener.ResultCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DefinitionsManager.getInstance().updateDefinitions(
                        new DefinitionsListener() {
                            @Override
                            public void onFinished(final Exception error) {
                                // On success the new definitions are loaded before the result is
                                // posted, so when the callback sees true the reloaded set is
                                // already in place; on error nothing is reloaded.
                                if (error == null)
                                    DefinitionsManager.getInstance().loadDefinitions(AVApplication.getInstance());
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (error == null) {
                                            callback.onResult(true);
                                        } else {
                                            callback.onResult(false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgress(String source, int total, int current) {

                            }
                        }
                );
            }
        });
    }

    @Override
    public void loadBrowseState(final ScanListener.ThreatGroupCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ScanSelectionDatabase db = ScanSelectionDatabase.getInstance(AVApplication.getAppContext());
                Stack<BrowserEntry> stack = new Stack<>();
                // With no saved stack the browser starts from a new stack that holds only the root
                // entry, so the state always has at least one folder to show.
                if (db.getStack().size() > 0)
                    stack = db.getStack();
                else
                    stack.push(BrowserEntry.getRoot(context));
                final List<BrowserEntry> selection = db.getSelectedFiles();

                final BrowseState state = new BrowseState(stack, selection);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(state);
                    }
                });
            }
        });
    }

    @Override
    public void setActiveProtection(final boolean active, final ScanListener.FlagCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("active_protection", active);
                // commit writes synchronously here on the background thread, so the flag is stored
                // before the service is started or stopped.
                editor.commit();
                // Android allows startService on a running service and stopService on a stopped
                // one, so setting the same value twice does not fail.
                if (!active) {
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.stopService(intent);
                } else {
                    Intent intent = new Intent(context, AppInstalledService.class);
                    context.startService(intent);
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(active);
                    }
                });
            }
        });

    }

    @Override
    public void loadDefinitionsInfo(final ScanListener.DatedCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // load the definitions first if none are loaded yet
                if (DefinitionsManager.getInstance().getDefinitionCount() == 0) {
                    DefinitionsManager.getInstance().loadDefinitions(AVApplication.getInstance());
                }
                // Read after the possible load above, so a first call reports on loaded
                // definitions rather than on an empty engine.
                final String status = DefinitionsManager.getInstance().getStatus();
                final Date date = DefinitionsManager.getInstance().getLastUpdateDate();
                Log.e(TAG, "get engine state: " + status + date + " "
                        + DefinitionsManager.getInstance().getDefinitionCount());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status, date);
                    }
                });
            }
        });
    }

    @Override
    public void loadSettings(final ScanListener.ScanResultCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                boolean scanBehavior = preferences.getBoolean("scan_behavior", false);
                boolean activeProtection = preferences.getBoolean("active_protection", true);
                int automaticUpdate = preferences.getInt("automatic_update", 4);

                final ScanResult result = new ScanResult(scanBehavior, activeProtection, automaticUpdate);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    @Override
    public void setUpdateInterval(final int automaticUpdate, final ScanListener.IntCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putInt("automatic_update", automaticUpdate);
                editor.commit();
                scheduleUpdateJob(automaticUpdate);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(automaticUpdate);
                    }
                });
            }
        });
    }

    @Override
    public void saveBrowseState(final BrowseState state, final ScanListener.ProgressCallback callback) {
        ThreadUtils.delayedExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                ScanSelectionDatabase db = ScanSelectionDatabase.getInstance(AVApplication.getAppContext());
                // The selection is cleared first, so the new items are written onto an empty
                // selection rather than added to the earlier one.
                db.clearSelection();
                db.saveStack(state.getFolderStack());
                final long count = db.saveSelectedFiles(state.getItems());

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The long count is narrowed to int for the callback; a count above
                        // Integer.MAX_VALUE would wrap.
                        callback.onResult((int) count);
                    }
                });
            }
        }, 500);
    }

    @Override
    public void loadSchedule(final ThreatFilterCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                final AlarmModel model = new AlarmModel();
                model.setHour(preferences.getInt("hours", 10));
                model.setMinute(preferences.getInt("minutes", 0));
                model.setSecond(preferences.getInt("seconds", 0));
                // scheduleScanAlarm later uses period as Calendar.AM_PM, where 0 is Calendar.AM,
                // so the default schedule is 10:00:00 AM.
                model.setMeridiem(preferences.getInt("period", 0));
                HashSet<Integer> alarmDays = new HashSet<>();
                // Each stored flag maps to a Calendar day constant. The keys and defaults must
                // match what saveSchedule writes.
                if (preferences.getBoolean("monday", true)) {
                    alarmDays.add(Calendar.MONDAY);
                }
                if (preferences.getBoolean("tuesday", false)) {
                    alarmDays.add(Calendar.TUESDAY);
                }
                if (preferences.getBoolean("wednesday", false)) {
                    alarmDays.add(Calendar.WEDNESDAY);
                }
                if (preferences.getBoolean("thursday", false)) {
                    alarmDays.add(Calendar.THURSDAY);
                }
                if (preferences.getBoolean("friday", true)) {
                    alarmDays.add(Calendar.FRIDAY);
                }
                if (preferences.getBoolean("saturday", false)) {
                    alarmDays.add(Calendar.SATURDAY);
                }
                if (preferences.getBoolean("sunday", false)) {
                    alarmDays.add(Calendar.SUNDAY);
                }

                model.setDays(alarmDays);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(model);
                    }
                });
            }
        });
    }

    @Override
    public void openStoreListing() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StoreLinks.PLAY_STORE_URL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void saveSchedule(final AlarmModel alarm, final ScanListener.StatusCallback callback) {
        ThreadUtils.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        "state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putInt("hours", alarm.getHour());
                editor.putInt("minutes", alarm.getMinute());
                editor.putInt("seconds", alarm.getSecond());
                editor.putInt("period", alarm.getMeridiem());
                // Every weekday is written as true or false, so a day absent from getDays()
                // overrides loadSchedule's true default for Monday and Friday.
                editor.putBoolean("monday", alarm.getDays().contains(Calendar.MONDAY));
                editor.putBoolean("tuesday", alarm.getDays().contains(Calendar.TUESDAY));
                editor.putBoolean("wednesday", alarm.getDays().contains(Calendar.WEDNESDAY));
                editor.putBoolean("thursday", alarm.getDays().contains(Calendar.THURSDAY));
                editor.putBoolean("friday", alarm.getDays().contains(Calendar.FRIDAY));
                editor.putBoolean("saturday", alarm.getDays().contains(Calendar.SATURDAY));
                editor.putBoolean("sunday", alarm.getDays().contains(Calendar.SUNDAY));

                editor.commit();
                // The alarm is set after commit, once the stored schedule matches the model.
                scheduleScanAlarm(alarm);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a model with the days Monday, Wednesday and Friday reports
                        // 3.
                        callback.onResult(alarm.getDays().size());
                    }
                });
            }
        });
    }

    /**
     * Sets one alarm for the next occurrence of the model's time of day; the model's days are not
     * read here, and new_alarm_scheduled is set afterwards.
     */
    public void scheduleScanAlarm(AlarmModel alarmModel) {

        // Starts from the current moment and overwrites AM_PM, HOUR (the 12-hour field, 0 to 11),
        // MINUTE and SECOND, keeping today's date and the current millisecond.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.AM_PM, alarmModel.getMeridiem());
        calendar.set(Calendar.HOUR, alarmModel.getHour());
        calendar.set(Calendar.MINUTE, alarmModel.getMinute());
        calendar.set(Calendar.SECOND, alarmModel.getSecond());

        Log.e(TAG, "setScheduledScanAlarms - calendar: " + calendar.toString());
        Long setTime = calendar.getTimeInMillis();
        Long currentTime = Calendar.getInstance().getTimeInMillis();
        long difference = setTime - currentTime;
        // For example, a model of 10:00:00 AM read at 14:30 gives today's 10:00, about 4.5 hours
        // in the past, so one day is added and the alarm fires tomorrow at 10:00; a time equal to
        // now is also moved one day ahead.
        if (difference <= 0) {
            difference += AlarmReceiver.ONE_DAY_MILLIS;
        }

        Intent intentService = new Intent(SettingsRepository.this.context, AlarmReceiver.class);
        // The fixed request code 12345 with FLAG_UPDATE_CURRENT yields the same PendingIntent on
        // every call, so AlarmManager replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SettingsRepository.this.context,
                12345, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) SettingsRepository.this.context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the alarm may fire while the device is idle; API 19 to 22 use setExact
        // because plain set is inexact there; below API 19, a repeating alarm fires every
        // ONE_DAY_MILLIS from the first trigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    currentTime + difference, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime + difference, pendingIntent);
        } else {
            //noinspection WrongConstant
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime +
                    difference, AlarmReceiver.ONE_DAY_MILLIS, pendingIntent);
        }

        // Records in the same preferences file that an alarm has been set.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "state_shared_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("new_alarm_scheduled", true);
        editor.commit();
    }

    /**
     * @param intervalIndex update interval: 3 hours (1), 6 hours (2), 12 hours (3), 1 day (4), 2 days (5) or never (0)
     */
    public void scheduleUpdateJob(int intervalIndex) {
        // Maps the index to seconds; for example, index 2 gives 60*60*6 = 21600 and index 5 gives
        // 172800.
        int intervalInSeconds;
        switch (intervalIndex) {
            case 1:
                intervalInSeconds = 60 * 60 * 3;
                break;
            case 2:
                intervalInSeconds = 60 * 60 * 6;
                break;
            case 3:
                intervalInSeconds = 60 * 60 * 12;
                break;
            case 4:
                intervalInSeconds = 60 * 60 * 24;
                break;
            case 5:
                intervalInSeconds = 60 * 60 * 24 * 2;
                break;
            case 0:
                intervalInSeconds = 0;
                break;
            default:
                intervalInSeconds = 0;
                break;
        }
        // Fifteen minutes (900 seconds) of slack after the interval, during which the job may run.
        int updateAlarmFlexibility = 60 * 15; //This is the flex time in seconds
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        if (intervalIndex != 0) {
            // For example, index 1 gives a window from 10800 to 11700 seconds, that is, between 3
            // h and 3 h 15 min.
            int intervalEnd = intervalInSeconds + updateAlarmFlexibility;
            Job.Builder builder = dispatcher.newJobBuilder();
            builder.setService(UpdateDbJobService.class);
            // cancel below uses the same tag, so the tag ties the scheduled job to its
            // cancellation.
            builder.setTag("update-db-alarm-job");
            builder.setRecurring(true);
            builder.setLifetime(2);
            builder.setTrigger(Trigger.executionWindow(intervalInSeconds, intervalEnd));
            // With replace current set, scheduling again under this tag replaces the existing job,
            // so changing the interval does not leave the old schedule running.
            builder.setReplaceCurrent(true);
            builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
            builder.setConstraints(1);
            Job job = builder.build();
            Log.e(TAG, "setScheduledUpdateAlarms: job scheduled " + intervalInSeconds);
            // mustSchedule throws a runtime exception when the dispatcher cannot schedule the job,
            // rather than returning a result code.
            dispatcher.mustSchedule(job);
        } else {
            Log.e(TAG, "setScheduledUpdateAlarms: cancel");
            // Index 0 (never) cancels any job scheduled under the tag.
            dispatcher.cancel("update-db-alarm-job");
        }
    }

}
