/*
 * Binds SettingsFragment's view fields to views in the inflated layout by id and routes
 * reset_ignored clicks to resetIgnored; unbind reverses this, once.
 */
package guard.av.settings;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View resetIgnoredView;

  /**
   * Each lookup is required, so a layout missing any of these ids fails here rather than leaving a
   * null field.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.apSwitch = Utils.findRequiredViewAsType(source, R.id.ap_switch, "field 'apSwitch'", SwitchCompat.class);
    target.auSpinner = Utils.findRequiredViewAsType(source, R.id.au_dropdown, "field 'auSpinner'", Spinner.class);
    target.languagesSpinner = Utils.findRequiredViewAsType(source, R.id.languages_dropdown, "field 'languagesSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.reset_ignored, "field 'resetIgnoredButton' and method 'resetIgnored'");
    target.resetIgnoredButton = Utils.castView(view, R.id.reset_ignored, "field 'resetIgnoredButton'", TextView.class);
    resetIgnoredView = view;
    // The debouncing listener ignores taps that land before the main thread re-enables it after a
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetIgnored(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws; clearing the click listener drops the view's hold on the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.apSwitch = null;
    target.auSpinner = null;
    target.languagesSpinner = null;
    target.resetIgnoredButton = null;

    resetIgnoredView.setOnClickListener(null);
    resetIgnoredView = null;
  }
}
