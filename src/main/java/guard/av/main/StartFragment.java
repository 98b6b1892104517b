/*
 * Runs the scanner's home page: it shows the current scan type, the real-time protection status
 * and the engine update state, and routes button taps to the main view or, through MainActivity's
 * navigator, to other pages. License handling runs only when the view is built while the
 * issued_warning flag in state_shared_preferences is still unset. The protection status follows
 * one rule in two places: updateServiceStatus reads the main view's state and bindTabState uses
 * the state passed in. With AdConfig.adsEnabled the toggle stays usable; otherwise it works only
 * while AVApplication reports an active license. Engine update callbacks swap the update icon for
 * a progress bar, and the icon's visibility doubles as the flag that no update is running.
 */
package guard.av.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.AVApplication;
import guard.antivirus.AdConfig;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.alarm.TrialExpiredAlarmReceiver;
import guard.av.dialog.ActivationCodeDialog;
import guard.av.dialog.ScanTypeDialog;
import guard.av.dialog.TrialStartedDialog;
import guard.antivirus.model.ListSelection;
import guard.antivirus.model.Toggle;
import guard.av.retrofit.ActivationClient;
import guard.av.scanprogress.ScanProgressFragment;
import guard.av.scanreport.ScanReportFragment;

public class StartFragment extends DefaultMainFragment {


    private static final String TAG = StartFragment.class.getSimpleName();
    @BindView(R.id.start_scan_button)
    TextView startScanButton;
    @BindView(R.id.update_image)
    ImageView updateImage;
    @BindView(R.id.update_progressbar)
    ProgressBar updateProgress;
    @BindView(R.id.app_enabled_state_text)
    TextView serviceStatusText;
    @BindView(R.id.select_scan_type)
    LinearLayout selectScanType;
    @BindView(R.id.current_scan_type_view)
    TextView currentScanTypeView;
    @BindView(R.id.scan_report_button)
    LinearLayout scanReportButton;
    @BindView(R.id.app_enabled_state_icon)
    ImageView serviceStatusImage;
    @BindView(R.id.update_button)
    LinearLayout updateButton;
    @BindView(R.id.app_enabled_button)
    LinearLayout appEnabledButton;


    private Unbinder unbinder;
    /**
     * first_time_in defaults to true, so a fresh install counts as a first run until
     * handleLicenseState writes false.
     */
    private boolean isFirstTime() {
        SharedPreferences settings = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return settings.getBoolean("first_time_in", true);
    }

    public static StartFragment newInstance() {
        StartFragment fragment = new StartFragment();
        return fragment;
    }

    /**
     * 1 shows the on-demand label, 0 the automatic periodic one, and any other value, such as 2 or
     * -1, the file and folder label.
     */
    private void updateScanTypeLabel(int scanType) {
        if (scanType == 1) {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.scan_on_demand));
        } else if (scanType == 0) {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.automatic_period_scan));
        } else {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.file_and_folder_scan));
        }
    }

    /**
     * When the main view or its service state is null, the icon and text are left as they are.
     * With ads off and no active license, the page shows as disabled and the toggle cannot be
     * tapped.
     */
    private void updateServiceStatus() {
        Log.e(TAG, "setOptions: called" );
        if (AdConfig.adsEnabled) {
            appEnabledButton.setEnabled(true);
            if (getMainView() != null && getMainView().getServiceState() != null) {
                if (!getMainView().getServiceState().isEnabled()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                } else {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                }
            }
        }else {
            if (!AVApplication.isLicenseActive()) {
                serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                serviceStatusText.setText(R.string.ap_disabled);
                appEnabledButton.setEnabled(false);
            }else{
                appEnabledButton.setEnabled(true);
                if (getMainView() != null && getMainView().getServiceState() != null) {
                    if (!getMainView().getServiceState().isEnabled()) {
                        serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_disabled));
                        serviceStatusText.setText(R.string.ap_disabled);
                    } else {
                        serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R.drawable.icon_apenabled));
                        serviceStatusText.setText(R.string.ap_enabled_button);
                    }
                }
            }
        }
    }

    /**
     * Picks a license path from the stored list selection. Only a first run with MODE_ONE and
     * index 14 starts a trial: it stores the start time, schedules the expiry alarm for that index
     * and, with ads off, offers registration. Any other MODE_ONE case opens the license screen
     * with the index. MODE_TWO and MODE_THREE just lift the restriction. MODE_NONE opens the
     * screen with -1 and restricts the app only when ads are off. A position outside these four
     * changes nothing.
     */
    private void handleLicenseState() {
        ListSelection selection = AVApplication.getListSelection();
        if (isFirstTime()&&selection.getPosition()==ListSelection.MODE_ONE&&selection.getIndex()==14) {

            SharedPreferences settings = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            // commit writes synchronously, so the flag and the start time are stored before the
            // alarm is scheduled.
            editor.commit();
            TrialExpiredAlarmReceiver.schedule(AVApplication.getInstance(), selection.getIndex());

            if (!AdConfig.adsEnabled) {
                showRegistrationDialog();
            }
            AVApplication.setRestricted(false);

        } else if (selection.getPosition() == ListSelection.MODE_ONE) {
            AVApplication.setRestricted(false);
            openLicenseScreen(selection.getIndex());
        } else if (selection.getPosition() == ListSelection.MODE_THREE) {
            AVApplication.setRestricted(false);
        } else if (selection.getPosition() == ListSelection.MODE_TWO) {
            AVApplication.setRestricted(false);
        } else if (selection.getPosition() == ListSelection.MODE_NONE) {
            openLicenseScreen(-1);
            if (AdConfig.adsEnabled) {
                AVApplication.setRestricted(false);
            }else{
                AVApplication.setRestricted(true);
            }
        }
    }

    /**
     * Two nested dialogs: asking for a code on the trial dialog opens the code dialog, and the
     * code entered there is sent with the app key through ActivationClient.register2. Failures
     * while building or showing the dialogs are printed.
     */
    private void showRegistrationDialog() {
        try {
            TrialStartedDialog dialog = new TrialStartedDialog(getActivity(), new TrialStartedDialog.HaveCodeListener() {
                @Override
                public void onCodeRequested() {
                    ActivationCodeDialog dial = new ActivationCodeDialog(getActivity(), new ActivationCodeDialog.ActivationListener() {
                        @Override
                        public void activate(String code) {
                            String appKey = AVApplication.getAppKey();
                            new ActivationClient(getActivity()).register2(code, appKey);
                        }
                    });
                    dial.show();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A host that is not a MainActivity, or no host at all, throws here. The exception is printed
     * and no screen opens.
     */
    private void openLicenseScreen(int diff) {
        try {
            MainActivity rootActivity = (MainActivity) getActivity();
            rootActivity.showLicenseScreen(diff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEngineUpdateFinished() {
        // These fields are null after onDestroyView unbinds them, so callbacks that arrive then
        // are ignored.
        if (updateImage!=null&&updateProgress!=null) {
            updateImage.setVisibility(View.VISIBLE);
            updateProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The label always starts at on-demand when the view is built.
        updateScanTypeLabel(1);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean issuedWarning = sharedPreferences.getBoolean("issued_warning", false);
        // issued_warning is set right after the first pass, so handleLicenseState runs at most
        // once while this preference survives.
        if (!issuedWarning) {
            handleLicenseState();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("issued_warning", true);
            editor.commit();
        }
        updateServiceStatus();
        return view;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.scan_report_button)
    public void goToLastReport() {
        MainActivity rootActivity = (MainActivity) getActivity();
        rootActivity.getNavigator().navigateTo(ScanReportFragment.newInstance());
    }

    @OnClick(R.id.select_scan_type)
    public void openSelectDialog(){
        // The dialog gets the label's top y in window pixels plus 3, taken from the second slot
        // filled by getLocationInWindow.
        int[] location = new int[2];
        currentScanTypeView.getLocationInWindow(location);
        int offset = 3;
        int dimLocation = location[1] + offset;

        Dialog dialog = new ScanTypeDialog(getActivity(), dimLocation);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScanTypeDialog dial = (ScanTypeDialog) dialog;
                // -1 means the dialog closed without a choice. Otherwise the chosen page opens
                // through selectPage and the label returns to on-demand, so the earlier update
                // shows the choice only until then.
                if (dial.getSelectedType() != -1) {
                    try {
                        updateScanTypeLabel(dial.getSelectedType());

                        getMainView().selectPage(dial.getSelectedType());
                        updateScanTypeLabel(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }
    @OnClick(R.id.start_scan_button)
    public void startScanning(){
        // The static scanRequested flag is set before the progress page is opened with type 1.
        // With ads off, an inactive license blocks the scan and shows a toast instead.
        if (AdConfig.adsEnabled) {
            ScanProgressFragment.scanRequested = true;
            MainActivity rootActivity = (MainActivity) getActivity();
            rootActivity.getNavigator().navigateTo(ScanProgressFragment.newInstance(1));
        }else{
            if(AVApplication.isLicenseActive()) {
                ScanProgressFragment.scanRequested = true;
                MainActivity rootActivity = (MainActivity) getActivity();
                rootActivity.getNavigator().navigateTo(ScanProgressFragment.newInstance(1));
            }else{
                Toast.makeText(getActivity(),R.string.trial_expired,Toast.LENGTH_SHORT).show();
            }

        }
    }
    @OnClick(R.id.app_enabled_button)
    public void toggleRealTimeService(){
        getMainView().toggleProtection();
    }

    @Override
    public void onEngineUpdateStarted() {
        // Shows the progress bar in place of the update icon; updateAvEngine treats the hidden
        // icon as an update in progress.
        if (updateImage!=null&&updateProgress!=null) {
            updateImage.setVisibility(View.INVISIBLE);
            updateProgress.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.update_button)
    public void updateAvEngine(){
        // Taps while the icon is hidden, that is during an update, are ignored.
        if(updateImage.getVisibility()==View.VISIBLE) {
            getMainView().startEngineUpdate();
        }
    }

    /**
     * Same display rule as updateServiceStatus, but taken from the state passed in. A null state
     * or unbound views throw before anything changes, and the error is logged as a warning.
     */
    @Override
    public void bindTabState(Toggle state) {
        try {
            Log.e(TAG, "refresh: ads : "+AdConfig.adsEnabled+" realTimeServiceRunning : "+state.isEnabled() );
            if (AdConfig.adsEnabled) {
                appEnabledButton.setEnabled(true);
                if (state.isEnabled()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R
                            .drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                } else {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R
                            .drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                }
            }else {
                if (!AVApplication.isLicenseActive()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R
                            .drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                    appEnabledButton.setEnabled(false);
                }else{
                    appEnabledButton.setEnabled(true);
                    if (state.isEnabled()) {
                        serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R
                                .drawable.icon_apenabled));
                        serviceStatusText.setText(R.string.ap_enabled_button);
                    } else {
                        serviceStatusImage.setImageDrawable(AVApplication.getInstance().getResources().getDrawable(R
                                .drawable.icon_disabled));
                        serviceStatusText.setText(R.string.ap_disabled);
                    }
                }

            }
        } catch (Exception e) {
            Log.w(TAG, "refresh: " + e.toString());
        }
    }

}
