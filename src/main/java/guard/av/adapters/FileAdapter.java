/*
 * Drives a RecyclerView of BrowserEntry rows for choosing files and folders. Each row shows a
 * resource icon or an image thumbnail, the display name and a checkbox. Selection is a flag on the
 * entries, which getSelectedItems reads and markSelected rewrites. Clicks go to the ScanListener:
 * checking an entry calls onSelectionChanged, unchecking calls onItemToggled, and tapping the
 * row's data area calls onFolderEntered.
 */
package guard.av.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import guard.antivirus.R;
import guard.av.main.FileAndFolderScanFragment;
import guard.antivirus.model.BrowserEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists BrowserEntry rows with icon, name and a selection checkbox. Selection state lives on each
 * entry.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileItemHolder> {

    /**
     * Receives every checkbox and row tap; it must be non-null before the first click.
     */
    private final FileAndFolderScanFragment.ScanListener listener;
    private List<BrowserEntry> items;
    private Context context;

    public FileAdapter(List<BrowserEntry> items, FileAndFolderScanFragment.ScanListener listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<BrowserEntry> getItems() {
        return items;
    }

    /**
     * Builds a new list of the flagged entries in display order, empty when none is selected; the
     * entries themselves are shared, not copied.
     */
    public List<BrowserEntry> getSelectedItems() {
        List<BrowserEntry> selectedItems = new ArrayList<>();

        for (BrowserEntry item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    @Override
    public void onBindViewHolder(FileItemHolder holder, int position) {
        // entry is final, so the click handlers below act on this position's item and not on a
        // later one bound into the same recycled holder.
        final BrowserEntry entry = items.get(position);
        holder.name.setText(entry.getDisplayName());

        // icon id 1 marks an image: show a thumbnail of the file itself
        if (entry.getIconResId() != BrowserEntry.ICON_THUMBNAIL) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(entry.getIconResId()));
        } else {
            RequestCreator picasso = Picasso.with(context).load("file://" + entry.getPath());
            picasso.resize(30, 30);
            picasso.centerCrop();
            picasso.into(holder.icon);
        }

        // The checkbox is set from the entry on every bind, because a recycled holder keeps its
        // old state.
        holder.checkBox.setChecked(entry.isSelected());
        holder.checkBox.setTag(items.get(position));
        // Flips the entry's flag first and then tells the listener, so the listener sees the new
        // value.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!entry.isSelected()) {
                    entry.setSelected(true);
                    listener.onSelectionChanged(entry);
                } else {
                    entry.setSelected(false);
                    listener.onItemToggled(entry);
                }
            }
        });

        holder.data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderEntered(entry);
            }
        });
    }

    @Override
    public FileItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.file_and_folder_single_row, parent, false);
        return new FileItemHolder(view);
    }

    /**
     * Replaces the list and redraws; selection flags come along with the new entries.
     */
    public void setItems(List<BrowserEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears every flag, then sets it on entries whose path equals any selected path; e.g. items
     * /a, /b, /c with selected [/c] leave only /c flagged. This takes items times selectedItems
     * comparisons, and selected paths absent from items are ignored.
     */
    public void markSelected(List<BrowserEntry> selectedItems) {
        for (BrowserEntry entry : items) {
            entry.setSelected(false);

            for (BrowserEntry selectedItem : selectedItems) {
                if (entry.getPath().equals(selectedItem.getPath()))
                    entry.setSelected(true);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills the four fields from the row layout.
     */
    static class FileItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.file_data)
        LinearLayout data;
        @BindView(R.id.file_icon)
        ImageView icon;
        @BindView(R.id.file_name)
        TextView name;
        @BindView(R.id.check_box_select)
        CheckBox checkBox;

        public FileItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
