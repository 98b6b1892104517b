/*
 * Loads every app entry from the repository and keeps those whose color matches the requested
 * category. It then sorts the result and hands it to the view, between calls to showProgress and
 * hideProgress.
 */
package guard.av.privacylist;

import android.util.Log;

import guard.antivirus.model.AppEntry;
import guard.av.scan.TaskRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrivacyListPresenter {

    private static final String TAG = "b";
    private PrivacyListView view;
    private TaskRepository repository;


    public PrivacyListPresenter(PrivacyListView view, TaskRepository repository) {
        this.view = view;
        this.repository = repository;
    }


    /**
     * For -1 the repository's own list is returned unfiltered, so the sort in loadApps reorders
     * that same list object. Any other value, including one that no entry has, yields a new list,
     * possibly empty.
     */
    private List<AppEntry> filterByCategory(int category, List<AppEntry> entries) {
        List<AppEntry> filteredEntries = new ArrayList<>();
        if (category == -1) {
            return entries;
        }
        for (AppEntry entry : entries) {
            if (entry.getColor() == category) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }


    public void loadApps(final int category) {
        Log.e(TAG, "getApplicationList: ");
        view.showProgress();

        repository.getAllTasks(new TaskRepository.TasksCallback() {
            @Override
            public void onTasks(List<AppEntry> entries) {

                List<AppEntry> list = filterByCategory(category, entries);
                // Uses AppEntry's natural ordering, which this call requires AppEntry to
                // implement.
                Collections.sort(list);

                view.hideProgress();
                view.showApps(list);
            }

        });
    }


}
