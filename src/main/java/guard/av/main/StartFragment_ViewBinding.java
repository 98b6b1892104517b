/*
 * Wires StartFragment to its layout with ButterKnife. Each view is found by id under the given
 * root and cast into a field of the target, and five of them get debouncing click listeners that
 * call methods on the target. unbind() undoes this once: it nulls the target's fields, removes the
 * listeners and drops the held views, and a second call throws.
 */
package guard.av.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class StartFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which clears it first so a repeated call is
   * detected.
   */
  private StartFragment target;

  /**
   * The clickable views are kept here only so unbind() can remove their listeners.
   */
  private View selectScanTypeView;

  private View startScanButtonView;

  private View updateButtonView;

  private View scanReportButtonView;

  private View appEnabledButtonView;

  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent under source; the description string names the
    // field and method in that message.
    View view = Utils.findRequiredView(source, R.id.select_scan_type, "field 'selectScanType' and method 'openSelectDialog'");
    // castView throws if the found view is not a LinearLayout.
    target.selectScanType = Utils.castView(view, R.id.select_scan_type, "field 'selectScanType'", LinearLayout.class);
    selectScanTypeView = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable, posted to the main
    // thread, has run, so a quick double tap calls openSelectDialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSelectDialog();
      }
    });
    // Display-only views are found and cast in one step and get no listener.
    target.currentScanTypeView = Utils.findRequiredViewAsType(source, R.id.current_scan_type_view, "field 'currentScanTypeView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_scan_button, "field 'startScanButton' and method 'startScanning'");
    // The start button is bound as a TextView, unlike the other clickable views, which are
    // LinearLayouts.
    target.startScanButton = Utils.castView(view, R.id.start_scan_button, "field 'startScanButton'", TextView.class);
    startScanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startScanning();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateAvEngine'");
    target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", LinearLayout.class);
    updateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateAvEngine();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_report_button, "field 'scanReportButton' and method 'goToLastReport'");
    target.scanReportButton = Utils.castView(view, R.id.scan_report_button, "field 'scanReportButton'", LinearLayout.class);
    scanReportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToLastReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_enabled_button, "field 'appEnabledButton' and method 'toggleRealTimeService'");
    target.appEnabledButton = Utils.castView(view, R.id.app_enabled_button, "field 'appEnabledButton'", LinearLayout.class);
    appEnabledButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleRealTimeService();
      }
    });
    target.updateImage = Utils.findRequiredViewAsType(source, R.id.update_image, "field 'updateImage'", ImageView.class);
    target.updateProgress = Utils.findRequiredViewAsType(source, R.id.update_progressbar, "field 'updateProgress'", ProgressBar.class);
    target.serviceStatusImage = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_icon, "field 'serviceStatusImage'", ImageView.class);
    target.serviceStatusText = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_text, "field 'serviceStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    StartFragment target = this.target;
    // The target field serves as the bound flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds none of the bound views.
    target.selectScanType = null;
    target.currentScanTypeView = null;
    target.startScanButton = null;
    target.updateButton = null;
    target.scanReportButton = null;
    target.appEnabledButton = null;
    target.updateImage = null;
    target.updateProgress = null;
    target.serviceStatusImage = null;
    target.serviceStatusText = null;

    // The listeners capture target, so removing them stops these views from calling into the
    // fragment after unbinding.
    selectScanTypeView.setOnClickListener(null);
    selectScanTypeView = null;
    startScanButtonView.setOnClickListener(null);
    startScanButtonView = null;
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
    scanReportButtonView.setOnClickListener(null);
    scanReportButtonView = null;
    appEnabledButtonView.setOnClickListener(null);
    appEnabledButtonView = null;
  }
}
