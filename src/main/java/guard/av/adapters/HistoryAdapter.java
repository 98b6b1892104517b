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
import guard.antivirus.model.AlarmRecord;
import guard.av.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows only AlarmRecords that are not hidden. Check state is stored on each record.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryItemHolder> {

    private static final String TAG = "HistoryAdapter";
    private final HistoryFragment.ReportItemListener listener;
    private Context context;
    private List<AlarmRecord> items;

    /**
     * Copies the non-hidden records into a new list. The caller's list is neither kept nor
     * changed.
     */
    public HistoryAdapter(Context context, List<AlarmRecord> items, HistoryFragment.ReportItemListener listener) {
        this.listener = listener;
        this.context = context;

        int size = items.size();
        List<AlarmRecord> filteredItems = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if (!items.get(i).isEnabled())
                filteredItems.add(items.get(i));
        }

        this.items = filteredItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's own id.
        return items.get(position).getCreatedAt();
    }

    public List<AlarmRecord> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(HistoryItemHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: ");
        final AlarmRecord record = items.get(position);

        holder.date.setText(ThreadUtils.formatDate(record.getLabel()));
        holder.time.setText(ThreadUtils.formatTime(record.getLabel()));
        holder.duration.setText(ThreadUtils.formatDuration(record.getTriggeredAt()));
        // A trailing space is appended after the issue count.
        holder.issues.setText(record.getVolume() + " ");
        holder.checkBox.setChecked(items.get(position).isVibrate());

        holder.checkBox.setTag(items.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check flag lives on the record, so it survives view recycling. The listener
                // is told after the flag flips.
                if (!record.isVibrate()) {
                    record.setVibrate(true);
                    listener.onReportChecked(record);
                } else {
                    record.setVibrate(false);
                    listener.onReportUnchecked(record);
                }
            }
        });

        // Tapping the row area opens the report whatever its check state.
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
     * Applies the same hidden-record filter as the constructor, then redraws all rows. getItems
     * returns this filtered list.
     */
    public void setItems(List<AlarmRecord> items) {
        int size = items.size();
        List<AlarmRecord> filteredItems = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            if (!items.get(i).isEnabled())
                filteredItems.add(items.get(i));
        }

        this.items = filteredItems;
        notifyDataSetChanged();
    }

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
