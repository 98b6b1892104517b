/*
 * Connects ScanReportFragment to its layout. The constructor, reached through ButterKnife.bind in
 * onCreateView, assigns each annotated view field by id and wires three click targets: the back
 * button to goToLastReport, and the delete and ignore buttons to the selection handlers. unbind,
 * called from onDestroyView, nulls the fields and detaches the listeners, and a second call
 * throws.
 */
package guard.av.scanreport;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class ScanReportFragment_ViewBinding implements Unbinder {
    private ScanReportFragment target;

    private View backToMainView;  // backToMain
    private View deleteButtonView; // deleteSelectedThreats
    private View ignoreButtonView;

    public ScanReportFragment_ViewBinding(final ScanReportFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of another type throws here, naming the field in the message, so
        // the layout and the fields must match.
        target.lastPresent = Utils.findRequiredViewAsType(source, R.id.last_present, "field 'lastPresent'", LinearLayout.class);
        target.lastPresentNoIssues = Utils.findRequiredViewAsType(source, R.id.last_present_no_issues, "field 'lastPresentNoIssues'", LinearLayout.class);
        target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMsg'", TextView.class);
        target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
        target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
        target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
        target.secondLineNoIssues = Utils.findRequiredViewAsType(source, R.id.report_second_line_no_issues, "field 'secondLineNoIssues'", TextView.class);
        target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
        target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
        target.deleteIgnoreButtons = Utils.findRequiredViewAsType(source, R.id.ignore_delete_buttons, "field 'deleteIgnoreButtons'", LinearLayout.class);
        // The back view serves both as a field and as a click target, so it is found once and cast
        // for the field.
        view = Utils.findRequiredView(source, R.id.back_to_main, "field 'backToMain' and method 'goToLastReport'");
        target.backToMain = Utils.castView(view, R.id.back_to_main, "field 'backToMain'", TextView.class);

        backToMainView = view;

        // The debouncing listener ignores further clicks until a re-enable posted on the view has
        // run, so a double tap calls goToLastReport once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToLastReport();
            }
        });

        // The delete and ignore buttons have only methods and no fields, so their views are kept
        // only here for unbind. The clicked view is passed on as the handler's argument.
        view = Utils.findRequiredView(source, R.id.delete_threats, "method 'deleteSelectedThreats'");

        deleteButtonView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteSelectedThreats(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.ignore_threats, "method 'ignoreSelectedThreats'");

        ignoreButtonView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ignoreSelectedThreats(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ScanReportFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a repeated unbind fails at the check above instead of
        // touching views that are already cleared.
        this.target = null;

        target.lastPresent = null;
        target.lastPresentNoIssues = null;
        target.errorMsg = null;
        target.reportIcon = null;
        target.reportFirstLine = null;
        target.reportSecondLine = null;
        target.secondLineNoIssues = null;
        target.reportThirdLine = null;
        target.threatsList = null;
        target.deleteIgnoreButtons = null;
        target.backToMain = null;

        // Each stored view drops its listener, which captures the fragment, so the views no longer
        // reach it.
        backToMainView.setOnClickListener(null);
        backToMainView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;

        ignoreButtonView.setOnClickListener(null);
        ignoreButtonView = null;
    }
}
