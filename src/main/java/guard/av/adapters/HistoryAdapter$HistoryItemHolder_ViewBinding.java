/*
 * Connects the history row holder to its six views: the constructor looks up each id in the row
 * view and assigns the view to the matching holder field. A lookup throws if a view is missing or
 * of the wrong type, so the layout must contain all six ids. unbind nulls every field and forgets
 * the holder.
 */
package guard.av.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class HistoryAdapter$HistoryItemHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.HistoryItemHolder target;

  public HistoryAdapter$HistoryItemHolder_ViewBinding(HistoryAdapter.HistoryItemHolder target,
      View source) {
    this.target = target;

    // The quoted field name appears only in the error message raised when the lookup fails.
    target.clickArea = Utils.findRequiredViewAsType(source, R.id.clickableArea, "field 'clickArea'", LinearLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.scan_date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.scan_time, "field 'time'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.scan_duration, "field 'duration'", TextView.class);
    target.issues = Utils.findRequiredViewAsType(source, R.id.issues, "field 'issues'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_delete, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.HistoryItemHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clickArea = null;
    target.date = null;
    target.time = null;
    target.duration = null;
    target.issues = null;
    target.checkBox = null;
  }
}
