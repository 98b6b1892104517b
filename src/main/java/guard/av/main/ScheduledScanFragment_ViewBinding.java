/*
 * Fills ScheduledScanFragment's view fields from the inflated layout and wires the schedule
 * button. ButterKnife.bind in the fragment's onCreateView creates this object and returns it as
 * the fragment's Unbinder. The seven day boxes are looked up twice, once for each named field and
 * once for daysCheckBoxes, so the list and the fields hold the same views and the list keeps
 * Monday-to-Sunday order. unbind nulls every field, which is why the fragment must finish reading
 * its views before calling it.
 */
package guard.av.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class ScheduledScanFragment_ViewBinding implements Unbinder {
  private ScheduledScanFragment target;

  private View scheduleScanButtonView;

  public ScheduledScanFragment_ViewBinding(final ScheduledScanFragment target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, makes these lookups throw at bind time instead of
    // leaving a null field.
    target.selectHours = Utils.findRequiredViewAsType(source, R.id.select_hours, "field 'selectHours'", TextView.class);
    target.selectMinutes = Utils.findRequiredViewAsType(source, R.id.select_minutes, "field 'selectMinutes'", TextView.class);
    target.selectPeriod = Utils.findRequiredViewAsType(source, R.id.select_period, "field 'selectPeriod'", TextView.class);
    target.selectMonday = Utils.findRequiredViewAsType(source, R.id.check_box_monday, "field 'selectMonday'", CheckBox.class);
    target.selectTuesday = Utils.findRequiredViewAsType(source, R.id.check_box_tuesday, "field 'selectTuesday'", CheckBox.class);
    target.selectWednesday = Utils.findRequiredViewAsType(source, R.id.check_box_wednesday, "field 'selectWednesday'", CheckBox.class);
    target.selectThursday = Utils.findRequiredViewAsType(source, R.id.check_box_thursday, "field 'selectThursday'", CheckBox.class);
    target.selectFriday = Utils.findRequiredViewAsType(source, R.id.check_box_friday, "field 'selectFriday'", CheckBox.class);
    target.selectSaturday = Utils.findRequiredViewAsType(source, R.id.check_box_saturday, "field 'selectSaturday'", CheckBox.class);
    target.selectSunday = Utils.findRequiredViewAsType(source, R.id.check_box_sunday, "field 'selectSunday'", CheckBox.class);
    // One lookup serves both the button field and its click handler, and the view is kept here so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.schedule_scan_button, "field 'scheduleScanButton' and method 'scheduleScan'");
    target.scheduleScanButton = Utils.castView(view, R.id.schedule_scan_button, "field 'scheduleScanButton'", TextView.class);
    scheduleScanButtonView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before they reach scheduleScan.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleScan();
      }
    });
    target.daysCheckBoxes = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.check_box_monday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_tuesday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_wednesday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_thursday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_friday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_saturday, "field 'daysCheckBoxes'", CheckBox.class),
        Utils.findRequiredViewAsType(source, R.id.check_box_sunday, "field 'daysCheckBoxes'", CheckBox.class));
  }

  @Override
  public void unbind() {
    ScheduledScanFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectHours = null;
    target.selectMinutes = null;
    target.selectPeriod = null;
    target.selectMonday = null;
    target.selectTuesday = null;
    target.selectWednesday = null;
    target.selectThursday = null;
    target.selectFriday = null;
    target.selectSaturday = null;
    target.selectSunday = null;
    target.scheduleScanButton = null;
    target.daysCheckBoxes = null;

    // Removing the listener drops the button's reference to this binding and, through it, to the
    // fragment.
    scheduleScanButtonView.setOnClickListener(null);
    scheduleScanButtonView = null;
  }
}
