/*
 * Connects ScanProgressFragment to the views of its inflated layout. The constructor, reached
 * through ButterKnife.bind in onCreateView, looks up each annotated view by id, stores it in the
 * fragment's field and sends clicks on the stop button to stopScanning. unbind, called from
 * onDestroyView, undoes this and can run only once per binding.
 */
package guard.av.scanprogress;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;
import guard.av.views.CircularProgressBar;

public class ScanProgressFragment_ViewBinding implements Unbinder {
    private ScanProgressFragment target;

    private View stopScanView;

    public ScanProgressFragment_ViewBinding(final ScanProgressFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has another type,
        // and the quoted text names the field in that error.
        target.indeterminateProgressBar = Utils.findRequiredViewAsType(source, R.id.scan_progress_bar, "field 'indeterminateProgressBar'", ProgressBar.class);
        target.progressBarView = Utils.findRequiredViewAsType(source, R.id.custom_progressBar, "field 'progressBarView'", CircularProgressBar.class);
        target.issuesView = Utils.findRequiredViewAsType(source, R.id.number_of_issues_found, "field 'issuesView'", TextView.class);
        target.currentFileView = Utils.findRequiredViewAsType(source, R.id.current_file, "field 'currentFileView'", TextView.class);
        target.filesScanned = Utils.findRequiredViewAsType(source, R.id.files_scanned, "field 'filesScanned'", TextView.class);
        target.scanStatus = Utils.findRequiredViewAsType(source, R.id.scan_status, "field 'scanStatus'", TextView.class);
        // The stop view backs both a field and a click method, so it is found once and then cast
        // for the field.
        view = Utils.findRequiredView(source, R.id.stop_scan, "field 'stopScan' and method 'stopScanning'");
        target.stopScan = Utils.castView(view, R.id.stop_scan, "field 'stopScan'", ImageView.class);

        stopScanView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.stopScanning();
            }
        });
    }

    @Override
    public void unbind() {
        ScanProgressFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else makes a second unbind fail at the check above.
        this.target = null;

        target.indeterminateProgressBar = null;
        target.progressBarView = null;
        target.issuesView = null;
        target.currentFileView = null;
        target.filesScanned = null;
        target.scanStatus = null;
        target.stopScan = null;

        // The listener captures the fragment, so removing it keeps the view from holding the
        // fragment after unbind.
        stopScanView.setOnClickListener(null);
        stopScanView = null;
    }
}
