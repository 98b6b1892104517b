/*
 * Connects the four view fields of a PermissionItemHolder to the matching views in its row layout,
 * and sets them back to null on unbind.
 */
package guard.av.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class PermissionAdapter$PermissionItemHolder_ViewBinding implements Unbinder {
    private PermissionAdapter.PermissionItemHolder target;

    public PermissionAdapter$PermissionItemHolder_ViewBinding(PermissionAdapter.PermissionItemHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the source view or the view found is not of
        // the given class. The quoted field name is used in that error message.
        target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
        target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_title, "field 'permissionTitle'", TextView.class);
        target.permissionDescription = Utils.findRequiredViewAsType(source, R.id.permission_description, "field 'permissionDescription'", TextView.class);
        target.permissionBackground = Utils.findRequiredViewAsType(source, R.id.permission_background, "field 'permissionBackground'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PermissionAdapter.PermissionItemHolder target = this.target;
        // A binding can be cleared only once: a second call finds target null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so the guard above catches any later call even
        // though the holder is still referenced locally.
        this.target = null;

        target.permissionIcon = null;
        target.permissionTitle = null;
        target.permissionDescription = null;
        target.permissionBackground = null;
    }
}
