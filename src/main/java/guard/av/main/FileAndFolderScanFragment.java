/*
 * Lets the user walk a folder tree, pick entries and start a scan. The fragment asks the main view
 * to open folders and to load or save a BrowseState, and it learns results through
 * onEntriesLoaded, onBrowseStateLoaded, showLoading and hideLoading. Two pieces of state are
 * shared by all of these. scanState holds the folder stack, whose top is the folder on screen, and
 * the selected items, which are rewritten and saved after each selection change. The idle flag
 * blocks entering folders, going back and scanning while a load runs.
 */
package guard.av.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import guard.antivirus.AVApplication;
import guard.antivirus.AdConfig;
import guard.antivirus.MainActivity;
import guard.antivirus.R;
import guard.av.adapters.FileAdapter;
import guard.antivirus.model.BrowserEntry;
import guard.antivirus.model.BrowseState;
import guard.av.scanprogress.ScanProgressFragment;
import guard.av.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileAndFolderScanFragment extends DefaultMainFragment {

    /**
     * True only after the select-all box ticked every entry. Folder changes and single toggles
     * reset it, and setAllSelected(false) only unticks items while it is true.
     */
    private boolean allSelected;
    /**
     * Handed to FileAdapter, so row taps from the list come back through these three callbacks.
     */
    ScanListener listener = new ScanListener() {

        @Override
        public void onFolderEntered(BrowserEntry folder) {

            // Only directories are entered, and only when no load is running. The folder is pushed
            // before openFolder, so the stack top always matches the folder being opened.
            if (folder.isDirectory() && idle) {
                scanState.getFolderStack().push(folder);
                // Drops the saved picks and unticks the adapter rows so that the old folder's
                // selection does not carry over into the new one.
                scanState.getItems().clear();
                allSelected = false;
                checkBoxSelectAll.setChecked(false);
                clearSelection();
                getMainView().openFolder(folder);
            }

        }

        @Override
        public void onSelectionChanged(BrowserEntry uri) {
            refreshState();
        }

        @Override
        public void onItemToggled(BrowserEntry item) {

            if (allSelected) {
                // allSelected is cleared before setChecked(false). The checkbox listener then
                // calls setAllSelected(false) with the flag already false, so the rows the user
                // still has ticked stay ticked.
                allSelected = false;
                checkBoxSelectAll.setChecked(false);
            }
            refreshState();

        }
    };
    @BindView(R.id.check_box_select_all)
    CheckBox checkBoxSelectAll;
    @BindView(R.id.file_list)
    RecyclerView fileList;
    @BindView(R.id.scan_button)
    TextView scanButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private Unbinder binding;
    private FileAdapter adapter;
    /**
     * Replaced as a whole by onBrowseStateLoaded rather than edited in place.
     */
    private volatile BrowseState scanState = new BrowseState(new Stack<BrowserEntry>(), new ArrayList<BrowserEntry>());
    private boolean idle = true;

    /**
     * Unticks every entry currently held by the adapter and redraws the list.
     */
    private void clearSelection() {

        if (adapter != null) {

            List<BrowserEntry> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(false);
            }

        }

        adapter.notifyDataSetChanged();
    }

    public static FileAndFolderScanFragment newInstance() {
        return new FileAndFolderScanFragment();
    }

    /**
     * Copies the adapter's selected entries into scanState, then hands the whole state to the main
     * view. Any exception is printed and swallowed, so a failed save leaves the screen usable.
     */
    private void saveScanState() {
        try {
            scanState.setItems(adapter.getSelectedItems());
            getMainView().saveBrowseState(scanState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common path for every selection change; at present it only saves.
     */
    private void refreshState() {
        saveScanState();
    }

    /**
     * Returns false only when idle with at most one folder on the stack. While loading it returns
     * true without moving. Example: with the stack [root, A, B] it pops B, opens A, unticks
     * select-all and returns true.
     */
    @Override
    public boolean canLeave() {

        if (idle) {

            if (scanState.getFolderStack().size() > 1) {

                // The size check guarantees at least two entries, so peek after pop still finds
                // the parent.
                scanState.getFolderStack().pop();
                getMainView().openFolder(scanState.getFolderStack().peek());
                allSelected = false;
                checkBoxSelectAll.setChecked(false);
                return true;

            } else {
                return false;
            }

        } else {
            return true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_file_and_folder_scan, container, false);

        // Fills the @BindView fields and wires the scan button. The Unbinder is kept for
        // onDestroyView.
        binding = ButterKnife.bind(this, root);

        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);

        DividerDecoration deco = new DividerDecoration(dividerDrawable);
        fileList.addItemDecoration(deco);

        // Starts empty; real entries arrive in onEntriesLoaded.
        adapter = new FileAdapter(new ArrayList<BrowserEntry>(0), listener, getActivity());
        fileList.setAdapter(adapter);

        // Also fires on the programmatic setChecked calls when they change the state, so every
        // change of the box goes through setAllSelected.
        checkBoxSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllSelected(b);
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        if (fileList != null) {
            // Detaches the adapter before unbind nulls the view fields.
            fileList.setAdapter(null);
        }
        binding.unbind();
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        // Set false here and back to true by hideLoading or onEntriesLoaded.
        idle = false;
        // progressBar is null once the bindings are cleared.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        idle = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Each resume reloads the saved state; the result arrives in onBrowseStateLoaded.
            getMainView().loadBrowseState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntriesLoaded(List<BrowserEntry> entries) {

        adapter.setItems(entries);
        // Re-ticks entries from the saved selection, then saves again so the stored list matches
        // what the adapter reports.
        adapter.markSelected(scanState.getItems());

        refreshState();

        // Marks the load finished even if hideLoading is never called.
        idle = true;
        if (checkBoxSelectAll != null) {
            // An empty folder disables select-all.
            if (entries.size() == 0)
                checkBoxSelectAll.setEnabled(false);
            else
                checkBoxSelectAll.setEnabled(true);
        }

    }

    /**
     * True ticks every entry. False unticks them only if select-all had ticked them, so unchecking
     * after a manual toggle keeps the picks. Does nothing before onCreateView creates the adapter.
     */
    public void setAllSelected(boolean selected) {

        if (adapter != null) {

            List<BrowserEntry> items = adapter.getItems();

            if (selected) {

                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(true);
                }

            } else if (allSelected) {

                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(false);
                }

            }

            allSelected = selected;
            adapter.notifyDataSetChanged();
            refreshState();
        }

    }

    @Override
    public void onBrowseStateLoaded(BrowseState value) {

        scanState = value;
        // java.util.Stack.peek throws on an empty stack, so a loaded state must hold at least one
        // folder.
        getMainView().openFolder(scanState.getFolderStack().peek());

    }

    @OnClick(R.id.scan_button)
    public void startScan() {

        // Taps are ignored while a load runs. When ads are enabled or the license is valid, the
        // scan is started; otherwise a trial-expired toast is shown.
        if (idle) {

            if (AdConfig.adsEnabled) {
                // The static flag is set before navigating, so the progress screen sees the
                // request when it opens.
                ScanProgressFragment.scanRequested = true;
                ((MainActivity) getActivity()).getNavigator().navigateTo(ScanProgressFragment.newInstance(3));
            } else if (AVApplication.hasValidLicense()) {
                ScanProgressFragment.scanRequested = true;
                ((MainActivity) getActivity()).getNavigator().navigateTo(ScanProgressFragment.newInstance(3));
            } else {
                Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Row callbacks from FileAdapter: entering a folder, a selection change and a single item
     * toggle.
     */
    public interface ScanListener {
        void onFolderEntered(BrowserEntry e);

        void onSelectionChanged(BrowserEntry uri);

        void onItemToggled(BrowserEntry e);
    }

}
