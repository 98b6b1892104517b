/*
 * Binds HistoryFragment's views for ButterKnife: the constructor finds each required view in the
 * inflated layout, stores it in the fragment's fields, and wires the two clickable layouts to
 * deleteSelected and openSelectDialog. unbind reverses this by nulling the fields and clearing
 * both listeners, and it can succeed only once per binding.
 */
package guard.av.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

@SuppressWarnings("ALL")
public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    private View deleteHistoryView;

    private View changeHistoryView;

    @UiThread
    public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.checkBoxSelectAll = Utils.findRequiredViewAsType(source, R.id.check_box_select_all, "field 'checkBoxSelectAll'", CheckBox.class);
        target.reportsList = Utils.findRequiredViewAsType(source, R.id.reports_list, "field 'reportsList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.delete_history, "field 'deleteSelected' and method 'deleteSelected'");
        target.deleteSelected = Utils.castView(view, R.id.delete_history, "field 'deleteSelected'", LinearLayout.class);
        // Kept so unbind can remove its listener later.
        deleteHistoryView = view;
        // Debounced, so a burst of taps runs the handler once rather than once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.deleteSelected(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.change_history, "field 'changeHistoryOptions' and method 'openSelectDialog'");
        target.changeHistoryOptions = Utils.castView(view, R.id.change_history, "field 'changeHistoryOptions'", LinearLayout.class);
        changeHistoryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openSelectDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryFragment target = this.target;
        // target is nulled on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBoxSelectAll = null;
        target.reportsList = null;
        target.deleteSelected = null;
        target.changeHistoryOptions = null;

        // Removing the listeners drops the views' references to the fragment held by the anonymous
        // classes.
        deleteHistoryView.setOnClickListener(null);
        deleteHistoryView = null;
        changeHistoryView.setOnClickListener(null);
        changeHistoryView = null;
    }
}
