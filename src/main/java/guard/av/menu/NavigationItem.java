/*
 * A navigation row: it builds its view, reports its view type and exposes the MenuEntry it shows.
 */
package guard.av.menu;

import android.view.LayoutInflater;
import android.view.View;

public interface NavigationItem {

    View createView(LayoutInflater inflater, View convertView, boolean selected);

    int getViewType();

    MenuEntry getMenuItem();

    boolean isSelected();
}
