/*
 * Feeds NavigationItem rows to a list view. Each item builds its own row view. The row at
 * selectedPosition is told it is selected, and changing that position redraws every row.
 */
package guard.av.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    /**
     * The ordinals are the view type numbers. getViewTypeCount returns the number of constants, so
     * each getItemViewType value must be one of these ordinals.
     */
    public enum ItemViewType {
        TYPE_HEADER,
        TYPE_MENU_ITEM
    }

    private List<NavigationItem> items;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * The first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public NavigationAdapter(Context context, List<NavigationItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws all rows so the old highlight clears and the new one shows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        boolean selected = (position == selectedPosition);
        return items.get(position).createView(inflater, view, selected);
    }

    @Override
    public int getViewTypeCount() {
        return ItemViewType.values().length;
    }
}
