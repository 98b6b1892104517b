package guard.av.scan;

import java.util.List;

import guard.antivirus.model.AlarmSlot;
import guard.antivirus.model.AppEntry;

/**
 * Callback-based store of AppEntry items. getTask looks up by key, while onTaskAdded and onClear
 * write.
 */
public interface TaskRepository {

    interface TasksCallback {
        void onTasks(List<AppEntry> tasks);
    }

    interface TaskCallback {
        void onTask(AppEntry task);
    }

    interface TaskCountsCallback {
        void onCounts(AlarmSlot counts);
    }

    void getAllTasks(TasksCallback callback);

    void getCounts(TaskCountsCallback callback);

    void getTask(String key, TaskCallback callback);

    void onTaskAdded(AppEntry task);

    void onClear();


}
