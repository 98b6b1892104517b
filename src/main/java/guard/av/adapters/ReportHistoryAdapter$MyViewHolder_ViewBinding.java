/*
 * Connects the icon and three text fields of a ReportHistoryAdapter.MyViewHolder to the views in
 * its row layout, and sets them back to null on unbind.
 */
package guard.av.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class ReportHistoryAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private ReportHistoryAdapter.MyViewHolder target;

    public ReportHistoryAdapter$MyViewHolder_ViewBinding(ReportHistoryAdapter.MyViewHolder target, View source) {
        this.target = target;

        // Throws if an id is missing from the row or the view found has another class, naming the
        // quoted field in the error.
        target.icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.threat_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.threat_description, "field 'description'", TextView.class);
        target.resolvedLabel = Utils.findRequiredViewAsType(source, R.id.resolved_label, "field 'resolvedLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        ReportHistoryAdapter.MyViewHolder target = this.target;
        // Clearing target first means a second unbind finds null and throws above.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
        target.description = null;
        target.resolvedLabel = null;
    }
}
