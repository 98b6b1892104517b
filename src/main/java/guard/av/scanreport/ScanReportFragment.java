package guard.av.scanreport;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.ReportAdapter;
import guard.av.scan.ThreatRepository;
import guard.av.scan.ThreatRepositoryImpl;
import guard.av.main.MainFragment;
import guard.av.scanprogress.ScanProgressFragment;
import guard.av.views.DividerDecoration;
import guard.antivirus.model.ScanReport;
import guard.antivirus.model.ThreatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays report of scan.
 */
public class ScanReportFragment extends BaseFragment implements ScanReportView {

    /**
     * Presenter of report fragment.
     */
    private ReportPresenter presenter;

    /**
     * Null until a report is delivered; updateReportView treats null as no data.
     */
    private ScanReport lastReport;

    /**
     * Collection of items for threats list.
     */
    private List<ThreatItem> threats = new ArrayList<>(0);

    /**
     * Adapter of threats list.
     */
    private ReportAdapter adapter;

    @BindView(R.id.last_present)
    LinearLayout lastPresent;

    @BindView(R.id.last_present_no_issues)
    LinearLayout lastPresentNoIssues;

    @BindView(R.id.error_message)
    TextView errorMsg;

    @BindView(R.id.report_icon)
    ImageView reportIcon;

    @BindView(R.id.report_first_line)
    TextView reportFirstLine;

    @BindView(R.id.report_second_line)
    TextView reportSecondLine;

    @BindView(R.id.report_second_line_no_issues)
    TextView secondLineNoIssues;

    @BindView(R.id.report_third_line)
    TextView reportThirdLine;

    @BindView(R.id.threats_list)
    RecyclerView threatsList;

    @BindView(R.id.ignore_delete_buttons)
    LinearLayout deleteIgnoreButtons;

    @BindView(R.id.back_to_main)
    TextView backToMain;

    /**
     * Used to unbind views when fragment is destroyed.
     */
    private Unbinder unbinder;

    /**
     * Updating all report information.
     */

    private void updateReportView() {
        // Every panel is hidden first so exactly one of the four states below ends up visible.
        try {
            errorMsg.setVisibility(View.GONE);
            lastPresent.setVisibility(View.GONE);
            lastPresentNoIssues.setVisibility(View.GONE);
            deleteIgnoreButtons.setVisibility(View.GONE);
            backToMain.setVisibility(View.GONE);

            if (lastReport == null) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.no_data_available);
            } else if (lastReport.isDeleted()) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.last_report_deleted);
            } else if (lastReport.getThreatsFound() == 0) {
                lastPresentNoIssues.setVisibility(View.VISIBLE);
                // Count and text are joined directly, for example 120 followed by the
                // files_scanned string.
                String second = (lastReport.getFileCount()) + getString(R.string.files_scanned);
                secondLineNoIssues.setText(second);
                backToMain.setVisibility(View.VISIBLE);
            } else {
                lastPresent.setVisibility(View.VISIBLE);
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
                String first = (lastReport.getThreatsFound()) + getString(R.string.issues_found);
                String second = (lastReport.getFileCount()) + getString(R.string.files_scanned);
                String third = getString(R.string.you_are_in_danger);
                reportFirstLine.setText(first);
                reportSecondLine.setText(second);
                reportThirdLine.setText(third);
                // When getThreatsDeleted() plus getThreatsIgnored() equals getThreatsFound(), only the back button shows;
                // otherwise delete and ignore show. For example, 5 found with 3 and 2 gives 0.
                if (lastReport.getThreatsFound() - (lastReport.getThreatsDeleted() +
                        lastReport.getThreatsIgnored()) == 0) {
                    backToMain.setVisibility(View.VISIBLE);
                } else {
                    deleteIgnoreButtons.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener for threat item selection callbacks.
     */
    ThreatListener reportListener = new ThreatListener() {
    };

    /**
     * Creates new instance of {@link ScanReportFragment}.
     */
    public static ScanReportFragment newInstance() {
        return new ScanReportFragment();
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
        try {
            // Stored before requesting threats so onThreatsLoaded draws this record. A null record
            // makes getId throw, and the catch draws the no-data state.
            this.lastReport = lastReport;

            presenter.loadThreats(lastReport.getId());
        } catch (Exception e) {
            updateReportView();
        }
    }

    /**
     * Is called when threats are loaded.
     *
     * @param threats - list if threats structures.
     */
    @Override
    public void onThreatsLoaded(List<ThreatItem> threats) {
        try {
            // Adapter errors are only logged; the summary below is drawn either way.
            adapter.updateItems(threats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateReportView();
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
     * Is called when Fragment is displayed first time.
     *
     * @param inflater           - layout inflater.
     * @param container          - containing {@code View}.
     * @param savedInstanceState - saved instance of previous view state.
     * @return                   - view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan_report, container, false);

        unbinder = ButterKnife.bind(this, view);

        ThreatRepository repository = new ThreatRepositoryImpl(getActivity());

        presenter = new ReportPresenter(repository, this);

        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable divider = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);

        DividerDecoration dividerDecoration = new DividerDecoration(divider);

        threatsList.addItemDecoration(dividerDecoration);

        // The adapter receives the threats list, empty at this point.
        adapter = new ReportAdapter(getActivity(), threats, reportListener);

        threatsList.setAdapter(adapter);

        // A fresh view loads a report. With saved state nothing is loaded and the current
        // lastReport is drawn, with null giving the no-data message.
        if (savedInstanceState == null) {
            // newInstance sets no arguments, so instances it creates load the latest report.
            presenter.loadShownReport(getArguments());
        } else {
            updateReportView();
        }

        return view;
    }

    /**
     * Used to unbind Views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    /**
     * Called when user returns to this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).setNavigationSelectedItem(3);
    }

    /**
     * Deletes selected threats.
     *
     * @param view - clickable view.
     */

    @OnClick(R.id.delete_threats)
    public void deleteSelectedThreats(View view) {
        // An empty selection still reaches the presenter as an empty list.
        List<ThreatItem> items = adapter.getSelectedItems();

        for (ThreatItem item : items) {
            // Each item must offer at least two allowed actions; delete applies index 1, ignore
            // index 0.
            item.setAction(item.getAllowedActions()[1]);
        }

        presenter.resolveThreats(items);
    }

    /**
     * Returns user to main fragment.
     */
    @OnClick(R.id.back_to_main)
    public void goToLastReport() {
        // Raises the flag ScanProgressFragment reads when its view is created, so the next
        // progress screen starts a scan.
        ScanProgressFragment.scanRequested = true;

        ((MainActivity) getActivity()).getNavigator().showFragment(MainFragment.newInstance(),
                "MainFragment", true, 1, 1);
    }

    /**
     * Ignores selected threats.
     *
     * @param view -  clickable view.
     */
    @OnClick(R.id.ignore_threats)
    public void ignoreSelectedThreats(View view) {
        List<ThreatItem> items = adapter.getSelectedItems();

        for (ThreatItem item : items) {
            item.setAction(item.getAllowedActions()[0]);
        }

        presenter.resolveThreats(items);
    }

    /**
     * Reloads report.
     */
    @Override
    public void onThreatsUpdated() {
        // Reloads the report this screen shows.
        presenter.loadShownReport(getArguments());
    }

    /**
     * Interface for callback of threat items selection.
     */
    public interface ThreatListener {
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

}
