/*
 * Lists scan reports in a RecyclerView, one row each with date, time, duration, threat count and a
 * checkbox. The constructor and setItems copy only records whose isDeleted() is false into a new
 * list. Positions and getItems therefore refer to that filtered list, not the caller's. Checking
 * or unchecking a row flips the record's checked flag and reports it to the ReportItemListener,
 * and tapping the row calls openReport.
 */
package guard.av.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import guard.antivirus.R;
import guard.av.history.HistoryFragment;
import guard.antivirus.model.ScanReport;
import guard.av.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only ScanReports that are not hidden. Check state is stored on each record.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemHolder> {

    private static final String TAG = "HistoryAdapter";
    private final HistoryFragment.ReportItemListener listener;
    private Context context;
    private List<ScanReport> items;

    /**
     * items must be non-null; deleted records are dropped here, e.g. three records with the middle
     * one deleted give a two-row list.
     */
    public HistoryAdapter(Context context, List<ScanReport> items, HistoryFragment.ReportItemListener listener) {
        this.listener = listener;
        this.context = context;

        int size = items.size();
        List<ScanReport> filteredItems = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if (!items.get(i).isDeleted())
                filteredItems.add(items.get(i));
        }

        this.items = filteredItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the record id as the row id, which matters only when stable ids are enabled on the
     * adapter.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Returns the filtered list the adapter holds; changes to it appear after a notify call.
     */
    public List<ScanReport> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(HistoryItemHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: ");
        final ScanReport record = items.get(position);

        holder.date.setText(ThreadUtils.formatDate(record.getCreatedAt()));
        holder.time.setText(ThreadUtils.formatTime(record.getCreatedAt()));
        holder.duration.setText(ThreadUtils.formatDuration(record.getScanDuration()));
        // Concatenation turns the count into text, so the CharSequence overload runs instead of
        // setText(int), which would read the number as a resource id.
        holder.issues.setText(record.getThreatsFound() + " ");
        // Check state is restored from the record on every bind, because holders are recycled.
        holder.checkBox.setChecked(items.get(position).isChecked());

        holder.checkBox.setTag(items.get(position));
        // Flips the record's flag before notifying, so the listener sees the new state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!record.isChecked()) {
                    record.setChecked(true);
                    listener.onReportChecked(record);
                } else {
                    record.setChecked(false);
                    listener.onReportUnchecked(record);
                }
            }
        });

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openReport(record);
            }
        });
    }

    @Override
    public HistoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_single_row_layout, parent, false);
        return new HistoryItemHolder(view);
    }

    /**
     * Filters out deleted records as the constructor does, then redraws every row.
     */
    public void setItems(List<ScanReport> items) {
        int size = items.size();
        List<ScanReport> filteredItems = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if (!items.get(i).isDeleted())
                filteredItems.add(items.get(i));
        }

        this.items = filteredItems;
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills the six fields from the history row layout.
     */
    static class HistoryItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.clickableArea)
        LinearLayout clickArea;

        @BindView(R.id.scan_date)
        TextView date;

        @BindView(R.id.scan_time)
        TextView time;

        @BindView(R.id.scan_duration)
        TextView duration;

        @BindView(R.id.issues)
        TextView issues;

        @BindView(R.id.check_box_delete)
        CheckBox checkBox;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
