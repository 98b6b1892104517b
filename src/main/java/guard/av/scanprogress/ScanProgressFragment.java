package guard.av.scanprogress;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import guard.antivirus.BaseFragment;
import guard.antivirus.BusProvider;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.measurement.InterruptedMeasurement;
import guard.antivirus.measurement.StartedMeasurement;
import guard.antivirus.measurement.ProgressMeasurement;
import guard.antivirus.measurement.CompletedMeasurement;
import guard.av.scan.ScanServiceLauncher;
import guard.av.scanner.ScanningService;
import guard.av.scanreport.ScanReportFragment;
import guard.av.utilities.ThreadUtils;
import guard.av.views.CircularProgressBar;

/**
 * Displays scan progress.
 */
public class ScanProgressFragment extends BaseFragment implements ScanProgressView {

    /**
     * Set by ScanReportFragment.goToLastReport and cleared in onCreateView once the scan is started, so each
     * request starts one scan even if the view is rebuilt.
     */
    public static boolean scanRequested = false;
    @BindView(R.id.scan_progress_bar)
    ProgressBar indeterminateProgressBar;
    @BindView(R.id.custom_progressBar)
    CircularProgressBar progressBarView;
    @BindView(R.id.number_of_issues_found)
    TextView issuesView;
    @BindView(R.id.current_file)
    TextView currentFileView;
    @BindView(R.id.files_scanned)
    TextView filesScanned;
    @BindView(R.id.scan_status)
    TextView scanStatus;
    @BindView(R.id.stop_scan)
    ImageView stopScan;
    /**
     * Presenter for scan progress.
     */
    private ScanProgressPresenter presenter;
    /**
     * Written by the bus subscribers below and read by updateViews; the subscribers never touch
     * views themselves.
     */
    private int issuesFound;
    private float progress;
    private String currentFile;
    private int filesScannedCount;
    private boolean scanRunning = false;
    /**
     * Created only when a scan is started from this fragment. While null, the updater runs once
     * per call and does not repost, and stopProgressUpdates does nothing.
     */
    private Handler handler;
    private Unbinder unbinder;
    /**
     * Repaints from the stored fields and, while handler exists, reposts itself every 100 ms,
     * which is about ten refreshes a second. The finally block keeps the loop alive even if a
     * refresh throws. The first run comes from forceUpdate.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                updateViews();
            } finally {
                if (handler != null) {
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    /**
     * Creates new instance of {@link ScanProgressFragment}.
     *
     * @return instance of {@link ScanProgressFragment}.
     */

    public static ScanProgressFragment newInstance(
            int scan_type_preference) {

        ScanProgressFragment fragment = new ScanProgressFragment();

        Bundle arguments = new Bundle();

        arguments.putInt("scan_type", scan_type_preference);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Called when the host activity has been created.
     * @param savedInstanceState  - saved instance of previous view state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
    }

    /**
     * Called when the fragment is created.
     * @param savedInstanceState  - saved instance of previous view state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called when inflating layout
     * @param inflater  -  to inflate layout.
     * @param container -  containing {@code ViewProgress}.
     * @param savedInstanceState  -  saved instance of previous view state.
     *
     * @return              -  inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_progress, container, false);

        unbinder = ButterKnife.bind(this, view);

        presenter = new ScanProgressPresenter(ScanServiceLauncher.getInstance(), this);

        if (scanRequested) {
            handler = new Handler();

            // Reads the "scan_type" key that newInstance stores.
            presenter.startScan(getArguments().
                    getInt("scan_type"));

            // Cleared right after starting so a later view creation does not launch a second scan.
            scanRequested = false;
        }

        return view;
    }

    /**
     * Called when removing views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Stops progress updates of progress view.
     */
    @Override
    public void onPause() {
        // Pairs with the register in onResume; Otto's unregister throws for an object that is not
        // registered.
        BusProvider.bus.unregister(this);

        stopProgressUpdates();

        super.onPause();
    }

    /**
     * Updates progress view.
     */
    public void updateViews() {
        try {
            // The issue count and bar are set first. Until a measurement arrives, currentFile is
            // null, so the length check throws and the catch leaves the file name and file count
            // unchanged.
            issuesView.setText("" + issuesFound);
            progressBarView.setProgress(progress);

            // Keeps only the last 30 characters, the end of the path; a 42-character path shows
            // characters 12 to 41.
            if (currentFile.length() > 30) {
                currentFileView.setText(currentFile.substring(currentFile.length() - 30));
            } else {
                currentFileView.setText(currentFile);
            }

            filesScanned.setText(filesScannedCount + getString(R.string.progress_files_scanned));
        } catch (Exception e) {

        }
    }

    /**
     * Forces progress update.
     */
    void forceUpdate() {
        progressUpdater.run();
    }

    /**
     * This method is called when view is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Both halves require the service to be stopped, so this holds whenever
                // ScanningService.isRunning() is false, whatever scanRunning says; the report
                // screen then replaces the progress screen.
                if (scanRunning && !ScanningService.isRunning()
                        || !scanRunning && !ScanningService.isRunning()) {
                    stopProgressUpdates();

                    updateViews();

                    ((MainActivity) getActivity()).
                            getNavigator().showFragment(ScanReportFragment.newInstance(),
                                    "ScanReportFragment", true, 1, 1);
                } else {
                    // Starts the repeating refresh loop.
                    forceUpdate();
                }
            }
        });

        // Registered after posting the check, so measurements arriving before it runs still update
        // the fields.
        BusProvider.bus.register(this);
    }

    /**
     * Stops progress update.
     */
    void stopProgressUpdates() {
        if (handler != null) {
            // Removes any pending repost, then schedules one last refresh so the final values are
            // drawn.
            handler.removeCallbacks(progressUpdater);

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    /**
     * Updates scanning progress.
     * @param measurement of current scan from scan controller.
     */
    @Subscribe
    public void onProgressUpdate(ProgressMeasurement measurement) {
        // Only stores values; the 100 ms loop draws them.
        issuesFound = measurement.getThreatCount();

        progress = measurement.getProgress();

        currentFile = measurement.getCurrentFile();

        filesScannedCount = measurement.getScannedCount();
    }

    /**
     * Marks the scan as running by setting {@code scanRunning} to {@code true}.
     * @param measurement  -  empty measurement.
     */
    @Subscribe
    public void onScanStart(StartedMeasurement measurement) {
        scanRunning = true;
    }

    /**
     * Stops progress update and forwards to {@code ScanReportFragment}.
     * @param measurement  -  measurement from scanning controller with
     *                     result of scanning.
     */
    @Subscribe
    public void onScanningCompleted(CompletedMeasurement measurement) {
        // Same field copy as onProgressUpdate, so the final numbers are drawn before the report
        // screen opens.
        scanRunning = false;

        issuesFound = measurement.getThreatCount();

        progress = measurement.getProgress();

        currentFile = measurement.getCurrentFile();

        filesScannedCount = measurement.getScannedCount();

        stopProgressUpdates();

        updateViews();

        ((MainActivity) getActivity()).
                getNavigator().showFragment(ScanReportFragment.newInstance(),
                        "ScanReportFragment", true, 1, 1);
    }
    /**
     * Stops progress updates and forwards to {@code ScanReportFragment} in case of scanning
     * was interrupted.
     * @param measurement  -  measurement from scanning controller after scanning interruption.
     */
    @Subscribe
    public void onScanningInterrupted(InterruptedMeasurement measurement) {
        // Same sequence as completion: store the last measurement, stop the loop, draw once, then
        // open the report.
        scanRunning = false;

        issuesFound = measurement.getThreatCount();

        progress = measurement.getProgress();

        currentFile = measurement.getCurrentFile();

        filesScannedCount = measurement.getScannedCount();

        stopProgressUpdates();

        updateViews();

        ((MainActivity) getActivity()).
                getNavigator().showFragment(ScanReportFragment.newInstance(),
                        "ScanReportFragment", true, 1, 1);
    }

    /**
     * Passes scan interruption event to {@code presenter}.
     */
    @OnClick(R.id.stop_scan)
    public void stopScanning() {
        // Shown at once; the scan's actual end arrives later through onScanningInterrupted.
        scanStatus.setText(R.string.interrupting);

        presenter.stopScan();
    }
}
