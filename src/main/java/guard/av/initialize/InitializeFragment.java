/*
 * Runs the start-up screen, which moves to the main screen only after two separate results have
 * arrived. On a first creation it hides the toolbar, locks the drawer and starts the work. The
 * virus database update runs on ThreadUtils.background, and the presenter resolves the active
 * option through ActiveOptionResolver. Each success counts down initLatch, and whichever brings it
 * to zero posts navigateToMain. A failed update or a missing database shows an error and finishes
 * the activity instead, so the latch stays above zero. The default alarm, the update job, config
 * validation and a delayed one-time registration are started alongside, each keyed by values in
 * the "state_shared_preferences" file.
 */
package guard.av.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import engine.api.ScanEngine;
import engine.api.UpdateListener;

import guard.antivirus.AVApplication;
import guard.antivirus.AdConfig;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.AlarmModel;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.ListSelection;
import guard.av.main.MainFragment;
import guard.av.realtime.AppInstalledService;
import guard.av.retrofit.ActivationClient;
import guard.av.scan.ActiveOptionResolver;
import guard.av.scan.SettingsRepository;
import guard.av.scanreport.ScanReportFragment;
import guard.av.storage.ScanSelectionDatabase;
import guard.av.utilities.ThreadUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class InitializeFragment extends BaseFragment implements InitializeView {
    private static final String TAG = InitializeFragment.class.getSimpleName();
    /**
     * ButterKnife sets these two fields in onCreateView, and unbind sets them back to null in
     * onDestroyView. Callbacks that outlive the view must therefore check them for null, as the
     * engine failure branches do.
     */
    @BindView(R.id.progressBar)
    ProgressBar progress;
    @BindView(R.id.message)
    TextView message;
    private Unbinder unbinder;
    // Released once by the engine update and once by the active option check.
    private CountDownLatch initLatch;
    /**
     * A new presenter is built on every onCreateView, but only a first creation calls start on it.
     */
    private InitializePresenter presenter;


    private void runPresenter() {
        presenter.start();
    }

    /**
     * Only navigateToMain writes this, and only to true, when it shows MainFragment. Being static,
     * it is not tied to one fragment instance.
     */
    public static boolean mainShown = false;

    /**
     * Reads "external_sd_cards" before and after BrowserEntry refreshes it, and clears the saved scan
     * selection on any difference. A first write over the -1 default counts as a change.
     */
    private void checkForSdCardChange() {
        SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int previous = preferences.getInt("external_sd_cards", -1);

        BrowserEntry.updateExternalSdCards(AVApplication.getContext());

        int current = preferences.getInt("external_sd_cards", -1);
        if (previous != current) {
            ScanSelectionDatabase.getInstance(AVApplication.getContext()).clearSelection();
            Log.e(TAG, "checkForSdCardChange: changed");
        } else {
            Log.e(TAG, "checkForSdCardChange: not changed");
        }
    }

    /**
     * setDefaultAlarm and applyUpdatePolicy run synchronously on the calling thread. runPresenter
     * starts the option check that supplies one of the two latch counts. The engine work is handed
     * to ThreadUtils.background so that the SD card check, prepare and update stay off the calling
     * thread.
     */
    private void startInitialization() {
        setDefaultAlarm();
        applyUpdatePolicy();
        runPresenter();
        fetchConfig();
        registerApp();


        // The engine is held in a final local so that the anonymous listener and runnables below
        // can reach it.
        final ScanEngine ENGINE = ScanEngine.getInstance();
        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the background thread before prepare and update, so any stale scan
                // selection is cleared before the engine work starts.
                checkForSdCardChange();

                Log.i(TAG, "run: engine not initialized, updating");

                // prepare is called before update on the same thread, and both receive the engine
                // context rather than the application context.
                ENGINE.prepare(AVApplication.getEngineContext());
                ENGINE.update(new UpdateListener() {
                    @Override
                    public void onComplete(final Exception error) {

                        // A missing database ends the screen whatever the error says. The message
                        // is shown and the activity is finished 2000 ms later, provided isAdded() still
                        // holds.
                        if (!ENGINE.isDatabaseAvailable(AVApplication.getEngineContext())) {
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (progress != null)
                                        progress.setVisibility(View.INVISIBLE);

                                    if (message != null)
                                        message.setText(R.string.unable_to_download_virus_database);

                                    AVApplication.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            ThreadUtils.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isAdded()) {
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                        }
                                    }, 2000);
                                }
                            });
                        } else {
                            ThreadUtils.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a null error counts as success. It releases one latch
                                    // count and navigates only if the option check has already
                                    // released the other.
                                    if (error == null) {
                                        Log.i(TAG, "run: engine initialized");
                                        initLatch.countDown();
                                        if (initLatch.getCount() == 0) {
                                            ThreadUtils.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {

                                                    navigateToMain();
                                                }
                                            });
                                        }
                                    } else {

                                        // An update error is also fatal even when the database is
                                        // present. In this case the activity finishes after 1000
                                        // ms instead of 2000.
                                        if (progress != null)
                                            progress.setVisibility(View.INVISIBLE);
                                        if (message != null)
                                            message.setText(R.string.unable_to_download_virus_database);

                                        AVApplication.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                ThreadUtils.runOnMain(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The isAdded check skips finish when the fragment
                                                        // was detached during the delay, because getActivity
                                                        // would then return null.
                                                        if (isAdded()) {

                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 1000);
                                    }
                                }
                            });
                        }
                    }

                    // Progress reports are ignored, so the screen shows no per-step progress.
                    @Override
                    public void onProgress(String update, int current, int total) {

                    }
                });


            }
        });

    }

    /**
     * Defaults to true, so the app counts as valid until false is stored under "is_app_valid".
     * navigateToMain reads this value.
     */
    private boolean isAppValid() {
        SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_app_valid", true);
    }

    public static InitializeFragment newInstance() {
        InitializeFragment f = new InitializeFragment();
        return f;
    }

    /**
     * Queues a registration on ThreadUtils.background with a 2000 ms delay. It is skipped when
     * "is_app_registered" is true. Nothing in this class sets that flag, so registration is tried
     * on every start until the flag is written elsewhere.
     */
    private void registerApp() {
        Log.e(TAG, "run: post registering app runnable");

        ThreadUtils.background.executeDelayed(new Runnable() {
            @Override
            public void run() {
                Context ctx = AVApplication.getContext();

                SharedPreferences preferences = ctx.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

                boolean registered = preferences.getBoolean("is_app_registered", false);

                if (!registered) {
                    int productId = Integer.parseInt("9019");
                    // Each device field falls back to a fixed placeholder string when its source
                    // is null.
                    String manufacturer = (ThreadUtils.capitalize(Build.MANUFACTURER) != null) ? ThreadUtils.capitalize(Build.MANUFACTURER) : "manufacturer";
                    String model = (ThreadUtils.capitalize(Build.MODEL) != null) ? ThreadUtils.capitalize(Build.MODEL) : "model";
                    int sdkVersion = (Build.VERSION.SDK_INT > 0) ? Build.VERSION.SDK_INT : 0;
                    String r = (Build.VERSION.RELEASE != null) ? Build.VERSION.RELEASE : "release";
                    String deviceId = AVApplication.getAppKey();
                    String imeId = (deviceId != null) ? deviceId : "n/a";
                    // language receives the three-letter ISO code, such as "eng". country receives
                    // the locale's display language name, such as "English", not a country.
                    String language = (Locale.getDefault().getISO3Language() != null) ? Locale.getDefault().getISO3Language() : "n/a";
                    String country = (Locale.getDefault().getDisplayLanguage() != null) ? Locale.getDefault().getDisplayLanguage() : "n/a";

                    // For a maker "Maker", model "M1", SDK 30 and release "11", the values sent
                    // are "Maker M1" and "30 11".
                    String deviceConcat = manufacturer + " " + model;
                    String version = sdkVersion + " " + r;
                    String appVersion = ctx.getResources().getString(R.string.app_version);

                    Log.e(TAG, "run: registering app");
                    ActivationClient activationClient = new ActivationClient(AVApplication.getContext());
                    activationClient.registerInstallation2(deviceConcat, version, appVersion, productId, language, country, imeId, 1);

                }
            }
        }, 2000);


    }

    /**
     * Runs once. When "default_alarm_set" is false, it schedules a scan at hour 10, minute 0,
     * second 0, meridiem 0, on Monday and Friday, and stores the same values under matching keys.
     * The flag is committed together with those values only after scheduleScanAlarm returns. If
     * scheduling throws, nothing is stored and the next start tries again.
     */
    private void setDefaultAlarm() {
        Context ctx = AVApplication.getContext();
        SharedPreferences preferences = ctx.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean alarmSet = preferences.getBoolean("default_alarm_set", false);

        if (!alarmSet) {

                // The zero constructor values are all overwritten by the setters below, and the
                // days set starts empty.
                AlarmModel model = new AlarmModel(0, 0, 0, 0, new HashSet<Integer>());
                SharedPreferences.Editor editor = preferences.edit();

                model.setHour(10);
                editor.putInt("hours", 10);
                model.setMinute(0);
                editor.putInt("minutes", 0);
                model.setSecond(0);
                editor.putInt("seconds", 0);
                model.setMeridiem(0);
                editor.putInt("period", 0);

                model.getDays().add(Calendar.MONDAY);
                editor.putBoolean("monday", true);

                model.getDays().add(Calendar.FRIDAY);
                editor.putBoolean("friday", true);

                SettingsRepository.getInstance().scheduleScanAlarm(model);

                editor.putBoolean("default_alarm_set", true);
                // commit writes synchronously, so the flag is persisted before startInitialization
                // continues.
                editor.commit();

        }
    }

    /**
     * Runs on every start and passes the stored "automatic_update" value, or 4 when none is
     * stored, to scheduleUpdateJob.
     */
    private void applyUpdatePolicy() {
        SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int automaticUpdatePolicy = preferences.getInt("automatic_update", 4);
        SettingsRepository.getInstance().scheduleUpdateJob(automaticUpdatePolicy);
    }


    /**
     * Called when both latch counts are released. If the app is valid and the fragment is still
     * attached, a non-zero deepLinkId opens ScanReportFragment and leaves the drawer locked and
     * mainShown unchanged. Otherwise it shows MainFragment with "tag" 0, unlocks the drawer and
     * sets mainShown. When the fragment is detached, nothing happens. An invalid app stays on this
     * screen with the disabled message and a locked drawer.
     */
    private void navigateToMain() {

        if (isAppValid()) {
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).showToolbar();
                if (MainActivity.deepLinkId != 0) {

                    ((MainActivity) getActivity()).addDeepLink(ScanReportFragment.newInstance());
                } else {

                    MainFragment fragment = MainFragment.newInstance();

                    Bundle args = new Bundle();
                    args.putInt("tag",0);
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).getNavigator()
                            .showFragment(fragment,
                                    "MainFragment", true, 0, 0);

                    // 0: drawer unlocked
                    ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(0);
                    mainShown = true;
                }

            }
        } else {

            progress.setVisibility(View.INVISIBLE);
            message.setText(R.string.application_disabled);
            ((MainActivity) getActivity()).lockDrawer();
        }
    }


    private void fetchConfig() {
        ActivationClient client = new ActivationClient(AVApplication.getContext());
        client.validateApp(1);

    }


    /**
     * Retaining the instance keeps initLatch and the pending callbacks across a configuration
     * change. onCreateView then receives a non-null savedInstanceState and does not start the work
     * again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_initialize, container, false);

        // The generated binding fills progress and message from the inflated view and returns the
        // Unbinder that onDestroyView uses.
        unbinder = ButterKnife.bind(this, v);
        presenter = new InitializePresenter(this, new ActiveOptionResolver(getActivity()));


        // Only a first creation builds the latch and starts the work. A recreated view relies on
        // the retained instance's latch and callbacks.
        if (savedInstanceState == null) {
            initLatch = new CountDownLatch(2);
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).hideToolbar();
            }
            // 1: drawer locked closed
            ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(1);
            startInitialization();
        }


        return v;
    }

    @Override
    public void onDestroyView() {
        // After unbind, progress and message are null for any callback that arrives later.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Supplies the second latch count. It refreshes the navigation adapter and stops
     * AppInstalledService when the position is MODE_NONE. It then shows and loads the banner or
     * hides it according to AdConfig.adsEnabled, and mirrors that choice into
     * MainActivity.adsEnabled. With ads enabled but no network, the ad view and
     * MainActivity.adsEnabled are left as they were.
     */
    @Override
    public void onActiveOptionCalculated(ListSelection listSelection) {
        Log.e(TAG, "activeOptionCalculated: " + listSelection.getPosition() + " " + listSelection.getIndex());

        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).refreshNavigationAdapter();
        }

        if (listSelection.getPosition() == ListSelection.MODE_NONE) {
            Intent intent = new Intent(AVApplication.getContext(), AppInstalledService.class);
            AVApplication.getContext().stopService(intent);
        }

        if (AdConfig.adsEnabled) {
            if(getActivity()!=null && getActivity() instanceof MainActivity){
                MainActivity activity = (MainActivity) getActivity();

                if(activity.isNetworkAvailable()){
                    activity.getAdView().setVisibility(View.VISIBLE);
                    activity.getAdView().loadAd(activity.buildAdRequest());
                    MainActivity.adsEnabled = true;
                }

            }
        } else {
            if(getActivity()!=null && getActivity() instanceof MainActivity){
                MainActivity activity = (MainActivity) getActivity();
                activity.getAdView().setVisibility(View.GONE);
                MainActivity.adsEnabled = false;
            }
        }

        // The count is released even when the activity is gone, because navigateToMain does its
        // own attachment check.
        initLatch.countDown();
        if (initLatch.getCount() == 0) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {

                    navigateToMain();
                }
            });
        }
    }

    /**
     * Left empty. This class changes the progress bar only on the failure and disabled-app paths.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
