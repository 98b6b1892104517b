/*
 * Connects the file row holder to its four views by looking up each id in the row view, throwing
 * if one is missing or of the wrong type. unbind nulls the fields and forgets the holder, so
 * calling it a second time throws IllegalStateException.
 */
package guard.av.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class FileAdapter$FileItemHolder_ViewBinding implements Unbinder {
  private FileAdapter.FileItemHolder target;

  public FileAdapter$FileItemHolder_ViewBinding(FileAdapter.FileItemHolder target, View source) {
    this.target = target;

    // The quoted field name only labels the error message when a lookup fails.
    target.data = Utils.findRequiredViewAsType(source, R.id.file_data, "field 'data'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'name'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_select, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    FileAdapter.FileItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.data = null;
    target.icon = null;
    target.name = null;
    target.checkBox = null;
  }
}
