/*
 * Binds the list fragment's layout views into its fields, wires two click handlers, and undoes
 * both in unbind. ButterKnife.bind creates this class for the fragment, and the constructor runs
 * once per inflated view.
 */
package guard.av.privacylist;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;

public class PrivacyListFragment_ViewBinding implements Unbinder {
    private PrivacyListFragment target;

    /**
     * The clicked views are kept here so unbind can detach their listeners after the fragment's
     * fields are cleared.
     */
    private View allAppsButtonView;

    private View goBackView;

    public PrivacyListFragment_ViewBinding(final PrivacyListFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout change fails at bind time.
        target.title = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.page_description, "field 'description'", TextView.class);
        view = Utils.findRequiredView(source, R.id.go_back_button, "field 'goBack' and method 'goBack'");
        target.goBack = Utils.castView(view, R.id.go_back_button, "field 'goBack'", ImageView.class);
        goBackView = view;
        // The debouncing listener ignores a repeated click that arrives before it re-enables, so a
        // quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goBack(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.all_apps_button, "field 'allAppsButton' and method 'goToAllApps'");
        target.allAppsButton = Utils.castView(view, R.id.all_apps_button, "field 'allAppsButton'", TextView.class);
        allAppsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToAllApps(p0);
            }
        });
        target.appsList = Utils.findRequiredViewAsType(source, R.id.apps_list, "field 'appsList'", RecyclerView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        PrivacyListFragment target = this.target;
        // Clearing target first makes a second call fail with this exception instead of touching
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.description = null;
        target.goBack = null;
        target.allAppsButton = null;
        target.appsList = null;
        target.progress = null;

        goBackView.setOnClickListener(null);
        goBackView = null;
        allAppsButtonView.setOnClickListener(null);
        allAppsButtonView = null;
    }
}
