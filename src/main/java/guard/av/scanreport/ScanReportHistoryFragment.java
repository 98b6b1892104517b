package guard.av.scanreport;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import guard.antivirus.AVApplication;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.ReportHistoryAdapter;
import guard.av.scan.ThreatRepository;
import guard.av.scan.ThreatRepositoryImpl;
import guard.av.views.DividerDecoration;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;
import guard.av.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays report of certain scan.
 */
public class ScanReportHistoryFragment extends BaseFragment implements ScanReportView {

    /**
     * Presenter of report fragment.
     */
    private ReportPresenter presenter;

    /**
     * Adapter of threats list.
     */
    private ReportHistoryAdapter adapter;

    @BindView(R.id.report_icon)
    ImageView reportIcon;

    @BindView(R.id.report_first_line)
    TextView reportFirstLine;

    @BindView(R.id.report_second_line)
    TextView reportSecondLine;

    @BindView(R.id.report_third_line)
    TextView reportThirdLine;

    @BindView(R.id.threats_list)
    RecyclerView threatsList;

    /**
     * Used to unbind views when fragment is destroyed.
     */
    private Unbinder unbinder;

    /**
     * Creates new instance of {@link ScanReportHistoryFragment} for the given report.
     */
    public static ScanReportHistoryFragment newInstance(ScanReport item) {
        Bundle args = new Bundle();
        args.putLong("report_id", item.getId());
        ScanReportHistoryFragment fragment = new ScanReportHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when the host activity has been created.
     *
     * @param savedInstanceState - saved instance of previous view state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);
    }

    /**
     * Is called when lastReport is loaded.
     *
     * @param lastReport - contains report data.
     */
    @Override
    public void onReportLoaded(ScanReport lastReport) {
        // Only Resources.NotFoundException is caught below; a null record throws
        // NullPointerException out of this method.
        try {
            String first = "";
            // Values 0 to 3 select a scan-kind prefix; any other value leaves it empty.
            switch (lastReport.getScanType()) {
                case 0:
                    first = getString(R.string.history_scheduled_scan);
                    break;
                case 1:
                    first = getString(R.string.history_on_demand_scan);
                    break;
                case 2:
                    first = getString(R.string.history_real_time_scan);
                    break;
                case 3:
                    first = getString(R.string.history_custom_scan);
                    break;
                default:
                    break;
            }
            // Date and time both come from getLabel().
            String date = ThreadUtils.formatDate(lastReport.getCreatedAt()) +
                    " " + ThreadUtils.formatTime(lastReport.getCreatedAt());
            reportFirstLine.setText(date);
            String second = lastReport.getFileCount() + getString(R.string.files_scanned);
            reportSecondLine.setText(second);
            // Prefix, threat count and text are joined with no separator, for example the on-demand
            // prefix, then 4, then the issues_history string.
            String issues = first + (lastReport.getThreatsFound()) + getString(R.string.issues_history);
            reportThirdLine.setText(issues);
            // Only a positive threat count shows the issues icon; zero or less shows the no-issues icon.
            if (lastReport.getThreatsFound() > 0) {
                reportIcon.setImageDrawable(getActivity().
                        getResources().getDrawable(R.drawable.ic_issues_found));
            } else {
                reportIcon.setImageDrawable(getActivity().
                        getResources().getDrawable(R.drawable.ic_issues_no));
            }
            presenter.loadThreats(lastReport.getId());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets threat items.
     *
     * @param threats - list of threats structures.
     */
    @Override
    public void onThreatsLoaded(List<ThreatItem> threats) {
        adapter.setItems(threats);
    }

    /**
     * Is called when the fragment is created.
     *
     * @param savedInstanceState - saved instance of previous view state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and sets up the threats list.
     *
     * @param inflater           - layout inflater.
     * @param container          - containing {@code View}.
     * @param savedInstanceState - saved instance of previous view state.
     * @return                   - view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_history_report, container, false);

        unbinder = ButterKnife.bind(this, view);
        ThreatRepository repository = new ThreatRepositoryImpl(AVApplication.getInstance());

        presenter = new ReportPresenter(repository, this);

        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable divider = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(divider);

        threatsList.addItemDecoration(dividerDecoration);

        adapter = new ReportHistoryAdapter(getActivity(), new ArrayList<ThreatItem>(0));

        threatsList.setAdapter(adapter);

        // Unlike ScanReportFragment, a report is requested on every view creation, saved state or
        // not.
        presenter.loadShownReport(getArguments());

        return view;
    }

    /**
     * Is called to notify that all references to the views are to be removed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (threatsList != null) {
            threatsList.setAdapter(null);
        }
        // unbind throws if called twice, so it must run once per onCreateView.
        unbinder.unbind();
        
        adapter = null;
    }

    /**
     * Selects the history item in the navigation when fragment is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavigationSelectedItem(4);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onThreatsUpdated() {
        // Reloads the report this screen shows.
        presenter.loadShownReport(getArguments());
    }
    /**
     * {@inheritDoc}
     */

    @Override
    public void showProgress() {

    }
    /**
     * {@inheritDoc}
     */

    @Override
    public void hideProgress() {

    }

}
