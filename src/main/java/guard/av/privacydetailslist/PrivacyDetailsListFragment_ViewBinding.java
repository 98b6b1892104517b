/*
 * Connects PrivacyDetailsListFragment to its inflated layout. The constructor finds each required
 * view by id, assigns it to the fragment's fields, and wraps goBack and uninstall in click
 * listeners. The target and the two clickable views are kept so unbind can clear the fragment's
 * fields and detach the listeners once the view goes away.
 */
package guard.av.privacydetailslist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

/**
 * Binds the fragment's views and click handlers. unbind() undoes every binding.
 */
public class PrivacyDetailsListFragment_ViewBinding implements Unbinder {
  private PrivacyDetailsListFragment target;

  private View goBackView;

  private View uninstallView;

  public PrivacyDetailsListFragment_ViewBinding(final PrivacyDetailsListFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class fails here at bind time with a message naming the
    // field, rather than later on first use.
    target.icon = Utils.findRequiredViewAsType(source, R.id.details_app_icon, "field 'icon'", ImageView.class);
    // Clickable views are also kept in goBackView and uninstallView, so unbind() can remove their
    // listeners.
    view = Utils.findRequiredView(source, R.id.go_back_button, "field 'goBack' and method 'goBack'");
    target.goBack = Utils.castView(view, R.id.go_back_button, "field 'goBack'", ImageView.class);
    goBackView = view;
    // The debouncing wrapper filters out rapid repeat taps before calling the fragment's handler.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.details_app_name, "field 'title'", TextView.class);
    target.noPermissionsWarning = Utils.findRequiredViewAsType(source, R.id.no_permissions_warning, "field 'noPermissionsWarning'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.details_app_description, "field 'description'", TextView.class);
    target.permissionsList = Utils.findRequiredViewAsType(source, R.id.app_details_list, "field 'permissionsList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.uninstall_app, "field 'uninstallButton' and method 'uninstall'");
    target.uninstallButton = Utils.castView(view, R.id.uninstall_app, "field 'uninstallButton'", TextView.class);
    uninstallView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uninstall(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyDetailsListFragment target = this.target;
    // unbind() may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.icon = null;
    target.goBack = null;
    target.title = null;
    target.noPermissionsWarning = null;
    target.description = null;
    target.permissionsList = null;
    target.uninstallButton = null;

    goBackView.setOnClickListener(null);
    goBackView = null;
    uninstallView.setOnClickListener(null);
    uninstallView = null;
  }
}
