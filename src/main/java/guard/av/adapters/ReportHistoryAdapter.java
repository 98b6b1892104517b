/*
 * Shows past threats read-only, one row per ThreatItem with display name, summary and action
 * label. There are no checkboxes or click handlers. setItems swaps in a new list and redraws all
 * rows.
 */
package guard.av.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import guard.antivirus.R;
import guard.antivirus.model.ThreatItem;

import java.util.List;

public class ReportHistoryAdapter extends RecyclerView.Adapter<ReportHistoryAdapter.MyViewHolder> {

    public List<ThreatItem> items;
    private Context context;

    public ReportHistoryAdapter(Context context, List<ThreatItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.report_history_single_row_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        ThreatItem item = items.get(i);

        viewHolder.title.setText(item.getDisplayName());
        viewHolder.description.setText(item.buildSummary());
        // The action label is shown for every item, whatever its action code.
        viewHolder.resolvedLabel.setText(item.getActionLabel());
    }

    /**
     * Stores the given list by reference instead of copying it, so later changes to newItems
     * appear at the next notify. The previous list is left unchanged.
     */
    public void setItems(List<ThreatItem> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        @BindView(R.id.file_icon) ImageView icon;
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
