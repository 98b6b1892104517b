/*
 * Connects ScanReportHistoryFragment to five views of its layout by id and wires no click
 * handlers. The fragment binds in onCreateView and calls unbind in onDestroyView, which nulls the
 * fields and throws if it is called again.
 */
package guard.av.scanreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class ScanReportHistoryFragment_ViewBinding implements Unbinder {
    private ScanReportHistoryFragment target;

    public ScanReportHistoryFragment_ViewBinding(ScanReportHistoryFragment target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing from the layout or the view has another type.
        target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
        target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
        target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
        target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
        target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScanReportHistoryFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind fail at the check above.
        this.target = null;

        target.reportIcon = null;
        target.reportFirstLine = null;
        target.reportSecondLine = null;
        target.reportThirdLine = null;
        target.threatsList = null;
    }
}
