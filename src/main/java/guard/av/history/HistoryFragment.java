/*
 * Shows stored scan reports in a list bound through ButterKnife, with a HistoryPresenter over a
 * ThreatRepositoryImpl doing the loading and deleting and calling back through the HistoryView
 * methods. On resume it reads the saved history option from the "state_shared_preferences" file:
 * an option of zero or more is passed to deleteReportsOlderThan, otherwise every report loads.
 * Each delete ends in onReportsDeleted, which reloads the list. Row ticks come back through
 * itemListener, and the select-all box and selectingAll keep the header box and rows in step.
 */
package guard.av.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.AVApplication;
import guard.antivirus.BaseFragment;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.HistoryAdapter;
import guard.av.dialog.HistoryOptionsDialog;
import guard.av.scan.ThreatRepositoryImpl;
import guard.av.scanreport.ScanReportHistoryFragment;
import guard.av.views.DividerDecoration;
import guard.antivirus.model.ScanReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists scan reports, lets the user tick rows and delete them, and filters by a history option
 * kept in shared preferences.
 */
public class HistoryFragment extends BaseFragment implements HistoryView, HistoryOptionsDialog.HistoryOptionsListener {
    /**
     * Null before onCreateView and after onDestroyView; showReports and selectAll check for that.
     */
    private HistoryAdapter adapter;
    @BindView(R.id.check_box_select_all)
    CheckBox checkBoxSelectAll;
    @BindView(R.id.reports_list)
    RecyclerView reportsList;
    @BindView(R.id.delete_history)
    LinearLayout deleteSelected;
    @BindView(R.id.change_history)
    LinearLayout changeHistoryOptions;

    /**
     * Created anew in each onCreateView; onResume, onOptionSelected and the delete click use it,
     * so they rely on the view having been created first.
     */
    private HistoryPresenter presenter;
    /**
     * Set by selectAll to the box's state; it lets a single row untick clear the select-all box,
     * and lets an untick of the box clear every row.
     */
    private boolean selectingAll;
    private Unbinder unbinder;

    /**
     * Callbacks that HistoryAdapter gets through itemListener for row taps and tick changes.
     */
    public interface ReportItemListener {
        void openReport(ScanReport alarmRecord);

        void onReportChecked(ScanReport alarmRecord);

        void onReportUnchecked(ScanReport alarmRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void showReports(List<ScanReport> reports) {
        // Reports that arrive after onDestroyView, when adapter is null, are dropped.
        if (adapter != null) adapter.setItems(reports);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        // Binding fills the @BindView fields and click handlers; the returned Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        presenter = new HistoryPresenter(new ThreatRepositoryImpl(AVApplication.getInstance()), this);
        reportsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(drawable);
        reportsList.addItemDecoration(dividerDecoration);
        // Starts empty; rows come from showReports after onResume asks the presenter to load or
        // prune.
        adapter = new HistoryAdapter(getActivity(), new ArrayList<>(0), itemListener);
        reportsList.setAdapter(adapter);
        // Every change of the box, from a tap or from setChecked in code, goes through selectAll.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selectAll(isChecked);
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached while reportsList is still bound; unbind then nulls the view
        // fields, and adapter is nulled so late presenter results are ignored.
        if (reportsList != null) {
            reportsList.setAdapter(null);
        }
        unbinder.unbind();
        adapter = null;
    }

    /**
     * openReport casts the host activity to MainActivity to reach its navigator, so another host
     * would throw ClassCastException.
     */
    ReportItemListener itemListener = new ReportItemListener() {
        @Override
        public void openReport(ScanReport alarmRecord) {
            ((MainActivity)getActivity()).getNavigator().showFragment(ScanReportHistoryFragment.newInstance(alarmRecord));
        }

        @Override
        public void onReportChecked(ScanReport alarmRecord) {
        }

        @Override
        public void onReportUnchecked(ScanReport alarmRecord)
        {
            // The flag is cleared before setChecked(false), so the box listener reaches selectAll
            // with selectingAll false and the other rows stay ticked: unticking one of three rows
            // leaves two ticked and the header box empty.
            if (selectingAll) {
                selectingAll = false;
                checkBoxSelectAll.setChecked(false);
            }
        }
    };

    /**
     * Ticking sets every row through setChecked(true). Unticking clears the rows only when
     * selectingAll is set.
     */
    public void selectAll(boolean isChecked)
    {
        // Returns early when no adapter exists, such as before onCreateView or after
        // onDestroyView.
        if (adapter == null) return;
        List<ScanReport> scanItems = adapter.getItems();
        if (isChecked)
        {
            // The ScanReport objects are changed in place; notifyDataSetChanged below redraws the
            // rows from them.
            for (int i = 0; i < scanItems.size(); ++i) {
                scanItems.get(i).setChecked(true);
            }
        } else if (selectingAll){
            for (int i = 0; i < scanItems.size(); ++i) {
                scanItems.get(i).setChecked(false);
            }
        }
        // Example: ticking sets the flag true, so unticking the box by hand next clears all rows;
        // after a row untick has reset it, the box untick leaves rows alone.
        selectingAll = isChecked;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(4);
        // getSavedOption returns -1 when nothing is stored, so all reports load; a saved 7 goes to
        // deleteReportsOlderThan(7), whose callback reloads through onReportsDeleted.
        int savedOption = getSavedOption();
        if (savedOption > -1) {
            presenter.deleteReportsOlderThan(savedOption);
        } else presenter.loadAllReports();
    }

    @OnClick(R.id.delete_history)
    public void deleteSelected(@SuppressWarnings("unused") View view) {
        // Hands the whole adapter list, with each item's checked state, to the presenter.
        presenter.deleteReports(adapter.getItems());
    }

    @Override
    public void onReportsDeleted(int count) {
        // The screen may have been left before the delete finished; its views are unbound then.
        if (checkBoxSelectAll != null) checkBoxSelectAll.setChecked(false);
        presenter.loadAllReports();
    }

    @Override
    public void onOptionSelected(int option) {
        // Same file and key as getSavedOption, so the choice is read back on the next onResume.
        SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("current_history_option", option);
        // commit writes synchronously, so the value is stored before the prune starts.
        editor.commit();
        // A negative option is saved but prunes nothing and triggers no reload here.
        if (option > -1) {
            presenter.deleteReportsOlderThan(option);
        }
    }

    @OnClick(R.id.change_history)
    public void openSelectDialog() {
        // Passing this fragment as the listener brings the choice back through onOptionSelected.
        final Dialog historyOptionsDialog = new HistoryOptionsDialog(getActivity(), this);
        historyOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        historyOptionsDialog.show();
    }

    @Override
    public int getSavedOption() {
        SharedPreferences prefs = AVApplication.getInstance().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        return prefs.getInt("current_history_option", -1);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

}
