package guard.av.privacydetailslist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.c.d_2;

import guard.antivirus.R;

/**
 * Binds the fragment's views and click handlers. a() undoes every binding.
 */
public class PrivacyDetailsListFragment_ViewBinding implements Unbinder {
  private PrivacyDetailsListFragment target;

  private View goBackView;

  private View uninstallView;

  public PrivacyDetailsListFragment_ViewBinding(final PrivacyDetailsListFragment target,
      View source) {
    this.target = target;

    View view;
    target.icon = d_2.d(source, R.id.details_app_icon, "field 'icon'", ImageView.class);
    // Clickable views are also kept in goBackView and uninstallView, so a() can remove their
    // listeners.
    view = d_2.c(source, R.id.go_back_button, "field 'goBack' and method 'goBack'");
    target.goBack = d_2.b(view, R.id.go_back_button, "field 'goBack'", ImageView.class);
    goBackView = view;
    view.setOnClickListener(new butterknife.c.b_2() {
      @Override
      public void a(View p0) {
        target.goBack(p0);
      }
    });
    target.title = d_2.d(source, R.id.details_app_name, "field 'title'", TextView.class);
    target.noPermissionsWarning = d_2.d(source, R.id.no_permissions_warning, "field 'noPermissionsWarning'", TextView.class);
    target.description = d_2.d(source, R.id.details_app_description, "field 'description'", TextView.class);
    target.permissionsList = d_2.d(source, R.id.app_details_list, "field 'permissionsList'", RecyclerView.class);
    view = d_2.c(source, R.id.uninstall_app, "field 'uninstallButton' and method 'uninstall'");
    target.uninstallButton = d_2.b(view, R.id.uninstall_app, "field 'uninstallButton'", TextView.class);
    uninstallView = view;
    view.setOnClickListener(new butterknife.c.b_2() {
      @Override
      public void a(View p0) {
        target.uninstall(p0);
      }
    });
  }

  @Override
  public void a() {
    PrivacyDetailsListFragment target = this.target;
    // a() may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
