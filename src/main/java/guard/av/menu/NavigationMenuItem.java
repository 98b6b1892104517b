/*
 * A drawer row for one MenuEntry. It inflates a row view or reuses a recycled one, shows the
 * entry's title, and shows or hides an active marker to reflect selection.
 */
package guard.av.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import guard.antivirus.R;

public class NavigationMenuItem implements NavigationItem {
    private MenuEntry menuItem;
    private TextView titleView;
    private View activeMarker;
    private boolean selected = false;

    public NavigationMenuItem(Context context) {
    }

    @Override
    public View createView(LayoutInflater inflater, View view, boolean selected) {

        // A recycled view is reused, so only its title and marker are refreshed.
        if (view == null) {
            view = inflater.inflate(R.layout.navigation_drawer_list_item, null);
        }

        // These fields point at the last view built. setSelected uses activeMarker, so createView
        // must run before any direct setSelected call.
        titleView = (TextView) view.findViewById(R.id.item_title);
        activeMarker = view.findViewById(R.id.active_item_marker);

        titleView.setText(menuItem.title);
        setSelected(selected);

        return view;

    }

    @Override
    public int getViewType() {
        return NavigationAdapter.ItemViewType.TYPE_MENU_ITEM.ordinal();
    }

    @Override
    public MenuEntry getMenuItem() {
        return menuItem;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setMenuItem(MenuEntry menuItem) {
        this.menuItem = menuItem;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;

        if (selected)
            activeMarker.setVisibility(View.VISIBLE);
        else
            activeMarker.setVisibility(View.INVISIBLE);
    }
}
