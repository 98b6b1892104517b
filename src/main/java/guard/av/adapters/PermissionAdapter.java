/*
 * Binds a list of PermissionEntry items to rows of one layout. Each row is drawn either as a
 * centred grey section header or as an app row with icon, label and description. Every row uses
 * the same holder type, so onBindViewHolder sets each property the other branch may have changed,
 * and a recycled holder shows nothing left over. The list is held by reference and replaced with
 * setItems.
 */
package guard.av.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import guard.antivirus.R;
import guard.antivirus.model.PermissionEntry;

import java.util.List;

/**
 * Lists apps together with permission section headers. Header rows are PermissionEntry entries whose
 * protection level is -1 or -2, so items must hold those markers wherever a header should appear.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionItemHolder> {

    private Context context;
    private List<PermissionEntry> items;

    public PermissionAdapter(Context context, List<PermissionEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PermissionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so the row's layout parameters are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_details_list_item, parent, false);
        return new PermissionItemHolder(v);

    }

    @Override
    public void onBindViewHolder(PermissionItemHolder viewHolder, int i) {
        PermissionEntry app = items.get(i);

        // Orders -1 and -2 mark section headers for normal and dangerous permissions
        if (app.getProtectionLevel() == -1) {
            String text = context.getResources().getString(R.string.normal_permissions);
            // The leading and trailing line breaks pad the header text vertically inside the row.
            viewHolder.permissionTitle.setText("\r\n" + text + "\n");
            viewHolder.permissionTitle.setTextSize(18);
            viewHolder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Header rows have no icon or description, so both use GONE and take no space, rather
            // than INVISIBLE.
            viewHolder.permissionDescription.setVisibility(View.GONE);
            viewHolder.permissionIcon.setVisibility(View.GONE);
            viewHolder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayButton));
        } else if (app.getProtectionLevel() == -2) {
            String text = context.getResources().getString(R.string.dangerous_permissions);
            viewHolder.permissionTitle.setText("\r\n" + text + "\n");
            viewHolder.permissionTitle.setTextSize(18);
            viewHolder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            viewHolder.permissionDescription.setVisibility(View.GONE);
            viewHolder.permissionIcon.setVisibility(View.GONE);
            viewHolder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrayButton));
        } else {
            // A null icon clears the image so a recycled holder does not keep an earlier app's
            // icon. loadIcon is called once for the test and again to set the image.
            if (app.loadIcon(context) != null) {
                viewHolder.permissionIcon.setImageDrawable(app.loadIcon(context));
            } else {
                viewHolder.permissionIcon.setImageDrawable(null);
            }

            // The size, alignment, visibility and background set below undo what either header
            // branch set on a holder last used for a header.
            viewHolder.permissionTitle.setTextSize(14);
            viewHolder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            viewHolder.permissionDescription.setVisibility(View.VISIBLE);
            viewHolder.permissionTitle.setText(app.loadLabel(context));
            viewHolder.permissionDescription.setText(app.getDescription());
            viewHolder.permissionIcon.setVisibility(View.VISIBLE);
            // Colour 0 is fully transparent, which removes the grey header background.
            viewHolder.permissionBackground.setBackgroundColor(0);
        }
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must notify
     * the adapter before the new list is shown.
     */
    public void setItems(List<PermissionEntry> items) {
        this.items = items;
    }

    static class PermissionItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.permission_icon) ImageView permissionIcon;
        @BindView(R.id.permission_title) TextView permissionTitle;
        @BindView(R.id.permission_description) TextView permissionDescription;
        @BindView(R.id.permission_background) LinearLayout permissionBackground;

        public PermissionItemHolder(View itemView) {
            super(itemView);
            // Fills the four @BindView fields through
            // PermissionAdapter$PermissionItemHolder_ViewBinding. It must run before
            // onBindViewHolder reads those fields.
            ButterKnife.bind(this, itemView);
        }
    }
}
