/*
 * Binds ten views of the summary layout into the fragment's fields, attaches a click handler to
 * each of the five buttons, and reverses both in unbind. ButterKnife.bind creates it from
 * onCreateView, and the fragment calls unbind from onDestroyView.
 */
package guard.av.privacymain;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import guard.antivirus.R;
import guard.av.views.CircularProgressBar;

public class PrivacyMainFragment_ViewBinding implements Unbinder {
    private PrivacyMainFragment target;

    /**
     * Each clickable view is held separately so unbind can remove its listener after the matching
     * fragment field is set to null.
     */
    private View highRiskButtonView;

    private View mediumRiskButtonView;

    private View lowRiskButtonView;

    private View safeAppsButtonView;

    private View allAppsButtonView;

    public PrivacyMainFragment_ViewBinding(final PrivacyMainFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type, so a mismatch with
        // the layout fails here rather than later in updateSummary.
        target.diagram = Utils.findRequiredViewAsType(source, R.id.custom_diagram, "field 'diagram'", CircularProgressBar.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        // findRequiredView and castView split the lookup so the same view can be stored in the
        // field and kept for its listener. The description string names both uses for the error
        // message.
        view = Utils.findRequiredView(source, R.id.high_risk_button, "field 'highRiskButton' and method 'goToHighRisk'");
        target.highRiskButton = Utils.castView(view, R.id.high_risk_button, "field 'highRiskButton'", FrameLayout.class);
        highRiskButtonView = view;
        // Debounced, so a rapid second tap is ignored until the listener re-enables, which avoids
        // opening the high-risk list twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToHighRisk(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.medium_risk_button, "field 'mediumRiskButton' and method 'goToMediumRisk'");
        target.mediumRiskButton = Utils.castView(view, R.id.medium_risk_button, "field 'mediumRiskButton'", FrameLayout.class);
        mediumRiskButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToMediumRisk(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.low_risk_button, "field 'lowRiskButton' and method 'goToLowRisk'");
        target.lowRiskButton = Utils.castView(view, R.id.low_risk_button, "field 'lowRiskButton'", FrameLayout.class);
        lowRiskButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToLowRisk(p0);
            }
        });
        target.highRiskButtonText = Utils.findRequiredViewAsType(source, R.id.high_risk_button_text, "field 'highRiskButtonText'", TextView.class);
        target.mediumRiskButtonText = Utils.findRequiredViewAsType(source, R.id.medium_risk_button_text, "field 'mediumRiskButtonText'", TextView.class);
        target.lowRiskButtonText = Utils.findRequiredViewAsType(source, R.id.low_risk_button_text, "field 'lowRiskButtonText'", TextView.class);
        // The safe and all-apps buttons are TextViews that also act as labels, so updateSummary
        // writes their text while this listener handles taps.
        view = Utils.findRequiredView(source, R.id.safe_apps_button, "field 'safeAppsButton' and method 'goToSafeApps'");
        target.safeAppsButton = Utils.castView(view, R.id.safe_apps_button, "field 'safeAppsButton'", TextView.class);
        safeAppsButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToSafeApps(p0);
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
    }

    @Override
    public void unbind() {
        PrivacyMainFragment target = this.target;
        // A second unbind fails here because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment fields is what lets the null checks in showProgress and
        // hideProgress detect a destroyed view.
        target.diagram = null;
        target.progress = null;
        target.highRiskButton = null;
        target.mediumRiskButton = null;
        target.lowRiskButton = null;
        target.highRiskButtonText = null;
        target.mediumRiskButtonText = null;
        target.lowRiskButtonText = null;
        target.safeAppsButton = null;
        target.allAppsButton = null;

        // The listeners are removed so the views no longer hold the anonymous handlers, which
        // reference the fragment.
        highRiskButtonView.setOnClickListener(null);
        highRiskButtonView = null;
        mediumRiskButtonView.setOnClickListener(null);
        mediumRiskButtonView = null;
        lowRiskButtonView.setOnClickListener(null);
        lowRiskButtonView = null;
        safeAppsButtonView.setOnClickListener(null);
        safeAppsButtonView = null;
        allAppsButtonView.setOnClickListener(null);
        allAppsButtonView = null;
    }
}
