/*
 * Shows the threats of a scan report, one row per ThreatItem with its name and summary. Rows whose
 * action code is 5 show a checkbox that flips the item's selected flag, and getSelectedItems later
 * collects the flagged items. Other rows show the action label instead. updateItems refills the
 * same list object and redraws every row.
 */
package guard.av.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import guard.antivirus.R;
import guard.antivirus.model.ThreatItem;
import guard.av.scanreport.ScanReportFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.MyViewHolder> {

    /**
     * Holds the list passed to the constructor. Because updateItems changes it in place, the
     * caller's list changes as well.
     */
    public List<ThreatItem> items;
    private Context context;

    public ReportAdapter(Context context, List<ThreatItem> items, ScanReportFragment.ThreatListener listener) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ThreatItem> getSelectedItems() {
        // Keeps the order of items, and returns an empty list when nothing is selected.
        List<ThreatItem> select = new ArrayList<>();
        for (ThreatItem item : items) {
            if (item.isSelected()) {
                select.add(item);
            }
        }

        return select;
    }

    // This is used to update the list with newer items
    public void updateItems(List<ThreatItem> updatedItems) {
        // If updatedItems is this same list, clear() empties it before addAll runs, and the
        // adapter is left with no items.
        items.clear();
        items.addAll(updatedItems);

        for (ThreatItem item : updatedItems) {

        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.report_single_row_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        ThreatItem item = items.get(i);
        // Holders are never recycled, so each row keeps its own views and click listener. The cost
        // is a new holder for each row that is bound.
        viewHolder.setIsRecyclable(false);
        viewHolder.title.setText(item.getDisplayName());
        viewHolder.description.setText(item.buildSummary());
        // Only action code 5 gets a checkbox; every other code shows its label in the same place.
        if (item.getAction() == 5) {
            viewHolder.resolvedLabel.setVisibility(View.INVISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The box is set from the model flag, so a redrawn row shows the current selection.
            viewHolder.checkBox.setChecked(item.isSelected());
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the model flag on each click while the CheckBox toggles its own
                    // checked state. Both started equal above, so they stay in step, and
                    // getSelectedItems reads the flag.
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }

                }
            });
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            viewHolder.resolvedLabel.setVisibility(View.VISIBLE);
            viewHolder.resolvedLabel.setText(item.getActionLabel());
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        @BindView(R.id.check_box_resolve) CheckBox checkBox;
        @BindView(R.id.threat_title) TextView title;
        @BindView(R.id.threat_description) TextView description;
        @BindView(R.id.resolved_label) TextView resolvedLabel;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Keeps the row's root view.
            view = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
