/*
 * Connects FileAndFolderScanFragment to its inflated layout. It finds the checkbox, list, scan
 * button and progress bar by id, stores them in the fragment's fields, and routes scan-button
 * clicks to startScan. unbind undoes all of it.
 */
package guard.av.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class FileAndFolderScanFragment_ViewBinding implements Unbinder {
    private FileAndFolderScanFragment target;

    private View scanButtonView;

    public FileAndFolderScanFragment_ViewBinding(final FileAndFolderScanFragment target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw when the id is missing or the view has the wrong
        // type. The quoted text names the field in that error.
        target.checkBoxSelectAll = Utils.findRequiredViewAsType(source, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
        target.fileList = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'fileList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanButton' and method 'startScan'");
        target.scanButton = Utils.castView(view, R.id.scan_button, "field 'scanButton'", TextView.class);
        // Kept so unbind can remove the click listener.
        scanButtonView = view;
        // The debouncing listener drops a click that follows another too closely, so startScan is
        // not run twice by one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startScan();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FileAndFolderScanFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBoxSelectAll = null;
        target.fileList = null;
        target.scanButton = null;
        target.progressBar = null;

        scanButtonView.setOnClickListener(null);
        scanButtonView = null;
    }
}
