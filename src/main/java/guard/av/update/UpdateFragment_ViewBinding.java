/*
 * Binds UpdateFragment's eight view fields by id, wires the two update buttons to
 * updateDefinitions and updateApp, and undoes all of it in unbind, which may run only once.
 */
package guard.av.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  private View updateDefinitionsView;

  private View updateAppView;

  /**
   * Every lookup is required, so a layout missing any of these ids fails at bind time rather than
   * leaving a null field.
   */
  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    View view;
    target.currentDefinitionVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_1, "field 'currentDefinitionVersion'", TextView.class);
    target.definitionUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_1, "field 'definitionUpdateStatus'", TextView.class);
    target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
    target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_update_definitions, "field 'definitionsUpdateButton' and method 'updateDefinitions'");
    target.definitionsUpdateButton = Utils.castView(view, R.id.button_update_definitions, "field 'definitionsUpdateButton'", TextView.class);
    // The raw View is kept apart from the typed field so unbind can still clear its listener after
    // the field is nulled.
    updateDefinitionsView = view;
    // The debouncing listener ignores taps that land before the main thread re-enables it after a
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateDefinitions(v);
      }
    });
    // The local is reused for the second button; updateDefinitionsView already holds the first
    // one.
    view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
    target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
    updateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updateApp(v);
      }
    });
    target.progress1 = Utils.findRequiredViewAsType(source, R.id.progress_bar_1, "field 'progress1'", ProgressBar.class);
    target.progress2 = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'progress2'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    // The target is read into a local first so its fields can be cleared after this.target is
    // nulled; a repeated call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.currentDefinitionVersion = null;
    target.definitionUpdateStatus = null;
    target.currentAppVersion = null;
    target.appUpdateStatus = null;
    target.definitionsUpdateButton = null;
    target.appUpdateButton = null;
    target.progress1 = null;
    target.progress2 = null;

    // Removing the listeners drops the buttons' references to the fragment whose methods they
    // call.
    updateDefinitionsView.setOnClickListener(null);
    updateDefinitionsView = null;
    updateAppView.setOnClickListener(null);
    updateAppView = null;
  }
}
