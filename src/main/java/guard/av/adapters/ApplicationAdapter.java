/*
 * Shows AppEntry items in a RecyclerView, one row each with the app's icon and name. Tapping a
 * row's button area hands that entry to the OnAppClickListener given at construction. The list can
 * be swapped with updateItems, which redraws every row.
 */
package guard.av.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import guard.antivirus.R;
import guard.antivirus.model.AppEntry;
import guard.av.privacylist.PrivacyListFragment;

import java.util.List;

public class ApplicationAdapter extends RecyclerView.Adapter<ApplicationAdapter.ApplicationItemHolder> {

    private PrivacyListFragment.OnAppClickListener listener;
    private Context context;
    private List<AppEntry> items;

    /**
     * Stores the list reference as given, so later changes to it appear after a notify call;
     * listener must be non-null before any row is tapped.
     */
    public ApplicationAdapter(Context context, List<AppEntry> items, PrivacyListFragment.OnAppClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ApplicationItemHolder holder, int position) {
        final AppEntry entry = items.get(position);

        holder.appIcon.setImageDrawable(entry.getIcon());
        holder.appListName.setText(entry.getName());

        // The handler captures this position's entry and replaces the one set when the holder was
        // last used, since holders are recycled.
        holder.buttonListApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClick(entry);
            }
        });
    }

    @Override
    public ApplicationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_list_item, parent, false);
        return new ApplicationItemHolder(view);
    }

    /**
     * Swaps in a new list and redraws all rows without diffing.
     */
    public void updateItems(List<AppEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * ButterKnife.bind fills the three fields from the row layout; binding fails if any of those
     * views is missing.
     */
    static class ApplicationItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.button_app)
        LinearLayout buttonListApp;
        @BindView(R.id.app_list_icon)
        ImageView appIcon;
        @BindView(R.id.app_list_name)
        TextView appListName;

        public ApplicationItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
