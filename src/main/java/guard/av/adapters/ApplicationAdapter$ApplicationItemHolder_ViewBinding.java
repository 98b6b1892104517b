/*
 * Connects the app-list row holder to its views. The constructor looks up each id in the row view
 * and stores the view in the matching holder field, throwing if a view is missing or of the wrong
 * type. unbind nulls those fields and forgets the holder.
 */
package guard.av.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class ApplicationAdapter$ApplicationItemHolder_ViewBinding implements Unbinder {
  private ApplicationAdapter.ApplicationItemHolder target;

  public ApplicationAdapter$ApplicationItemHolder_ViewBinding(ApplicationAdapter.ApplicationItemHolder target,
      View source) {
    this.target = target;

    // The quoted field name only labels the error message if the lookup fails.
    target.buttonListApp = Utils.findRequiredViewAsType(source, R.id.button_app, "field 'buttonListApp'", LinearLayout.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_list_icon, "field 'appIcon'", ImageView.class);
    target.appListName = Utils.findRequiredViewAsType(source, R.id.app_list_name, "field 'appListName'", TextView.class);
  }

  @Override
  public void unbind() {
    ApplicationAdapter.ApplicationItemHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonListApp = null;
    target.appIcon = null;
    target.appListName = null;
  }
}
