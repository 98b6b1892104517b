/*
 * Callback-based contract for reading and writing AppEntry records, implemented by the cache, the
 * in-memory store and AppInventory. Results come back through callbacks, so an implementation may
 * answer at once or later.
 */
package guard.av.scan;

import java.util.List;

import guard.antivirus.model.RiskCounts;
import guard.antivirus.model.AppEntry;

public interface TaskRepository {

    interface TasksCallback {
        void onTasks(List<AppEntry> tasks);
    }

    interface TaskCallback {
        void onTask(AppEntry task);
    }

    interface TaskCountsCallback {
        void onCounts(RiskCounts counts);
    }

    void getAllTasks(TasksCallback callback);

    void getCounts(TaskCountsCallback callback);

    void getTask(String key, TaskCallback callback);

    void onTaskAdded(AppEntry task);

    void onClear();


}
