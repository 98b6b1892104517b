/*
 * Shows a privacy summary: a circular diagram of the high-risk share, plus buttons with counts for
 * high, medium and low risk, safe and all apps. Each onResume asks the presenter for the counts.
 * They arrive through showSummary, are stored in summary and are rendered by updateSummary. Each
 * button opens the list screen with its category number, and onDestroyView releases the bound
 * views through the stored unbinder.
 */
package guard.av.privacymain;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.antivirus.model.RiskCounts;
import guard.av.privacylist.PrivacyListFragment;
import guard.av.views.CircularProgressBar;
import guard.av.scan.CachedTaskRepository;

public class PrivacyMainFragment extends BaseFragment implements PrivacyMainView {

    private static final String TAG = PrivacyMainFragment.class.getSimpleName();

    @BindView(R.id.custom_diagram)
    CircularProgressBar diagram;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.high_risk_button)
    FrameLayout highRiskButton;
    @BindView(R.id.medium_risk_button)
    FrameLayout mediumRiskButton;
    @BindView(R.id.low_risk_button)
    FrameLayout lowRiskButton;
    @BindView(R.id.high_risk_button_text)
    TextView highRiskButtonText;
    @BindView(R.id.medium_risk_button_text)
    TextView mediumRiskButtonText;
    @BindView(R.id.low_risk_button_text)
    TextView lowRiskButtonText;
    @BindView(R.id.safe_apps_button)
    TextView safeAppsButton;
    @BindView(R.id.all_apps_button)
    TextView allAppsButton;

    private Unbinder unbinder;
    private RiskCounts summary;
    private PrivacyMainPresenter presenter;


    /**
     * Relative size for the count and risk-level part of each risk button label, so 1.1 draws that
     * part ten percent larger.
     */
    private float textScale = 1.1f;





    public PrivacyMainFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_main, container, false);

        // The returned Unbinder is kept so onDestroyView can release the views.
        unbinder = ButterKnife.bind(this, view);

        presenter = new PrivacyMainPresenter(this, CachedTaskRepository.getInstance());


        // The display size is read here only to log it in density-independent pixels; for example,
        // 1080 pixels wide at density 2.75 logs about 392.7.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float dp  = this.getResources().getDisplayMetrics().density;
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Log.e(TAG, "onCreateView: width: " +  (width / dp)  + ", height: " + (height / dp) );

        return view;
    }


    private void updateSummary() {
        try {
            // Integer percentage of the high-risk count over the total. For example, 3 of 40 gives
            // 300 / 40 = 7, truncated. A total of 0 gives 0.
            diagram.setProgress(summary.getTotal() == 0 ? 0 : (summary.getHighRisk() * 100) / summary.getTotal());
            // The text is the count, a space, the level word, a newline, then the risk_apps
            // string. The span ends one character before the first occurrence of risk_apps' first
            // character, which leaves the newline out. For example, with level "High" and
            // risk_apps "risk apps", "3 High\nrisk apps" has 'r' at index 7, so the span covers
            // indices 0 to 5, "3 High".
            String highRiskText = summary.getHighRisk() + " " + getString(R.string.high) + "\n" + getString(R.string.risk_apps);
            Spannable highRiskSpannable = new SpannableString(highRiskText);
            highRiskSpannable.setSpan(new RelativeSizeSpan(textScale), 0, highRiskText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highRiskButtonText.setText(highRiskSpannable);

            String mediumRiskText = summary.getMediumRisk() + " " + getString(R.string.medium) + "\n" + getString(R.string.risk_apps);
            Spannable mediumRiskSpannable = new SpannableString(mediumRiskText);
            mediumRiskSpannable.setSpan(new RelativeSizeSpan(textScale), 0, mediumRiskText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mediumRiskButtonText.setText(mediumRiskSpannable);

            String lowRiskText = summary.getLowRisk() + " " + getString(R.string.low) + "\n" + getString(R.string.risk_apps);
            Spannable lowRiskSpannable = new SpannableString(lowRiskText);
            lowRiskSpannable.setSpan(new RelativeSizeSpan(textScale), 0, lowRiskText.indexOf(getString(R.string.risk_apps).charAt(0)) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lowRiskButtonText.setText(lowRiskSpannable);

            // The safe and all-apps labels are plain text with no size span.
            String safeAppsText = summary.getSafe() + " " + getString(R.string.safe_apps);
            safeAppsButton.setText(safeAppsText);

            String allAppsText = getString(R.string.see_all) + " " + summary.getTotal() + " " + getString(R.string.installed_apps);
            allAppsButton.setText(allAppsText);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this every bound field is null, so showProgress and hideProgress check progress
        // and do nothing when called later.
        unbinder.unbind();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(5);
        // Reloads on every resume so the counts reflect the repository's latest data.
        presenter.loadSummary();
    }


    //region actions
    @OnClick(R.id.all_apps_button)
    public void goToAllApps(View view) {
        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyListFragment.newInstance(-1));
    }


    /**
     * These category numbers must match the cases in PrivacyListFragment.showApps and the entry
     * colors the list presenter filters on: 3 high, 2 medium, 1 low, 0 safe, -1 all.
     */
    @OnClick(R.id.high_risk_button)
    public void goToHighRisk(View view) {
        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyListFragment.newInstance(3));
    }


    @OnClick(R.id.low_risk_button)
    public void goToLowRisk(View view) {
        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyListFragment.newInstance(1));
    }


    @OnClick(R.id.medium_risk_button)
    public void goToMediumRisk(View view) {
        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyListFragment.newInstance(2));
    }


    @OnClick(R.id.safe_apps_button)
    public void goToSafeApps(View view) {
        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyListFragment.newInstance(0));
    }


    @Override
    public void showSummary(RiskCounts riskCounts) {
        // Stored before rendering so updateSummary reads the latest counts.
        summary = riskCounts;
        updateSummary();
    }

    //endregion actions
}
