package guard.av.scan;

import android.content.Context;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Used by CachedTaskRepository as its local store, which is cleared and refilled after each remote
 * fetch. Held in memory; like the cache, it answers at once on the caller's thread.
 */
public class LocalTaskRepository implements TaskRepository{
    private static LocalTaskRepository instance;
    private static String TAG = "e";
    private final List<AppEntry> tasks = new ArrayList<>();


    private LocalTaskRepository(Context context) {

    }

    /**
     * Created on first call. The constructor does not keep the context it receives.
     */
    public static  LocalTaskRepository getInstance() {

        if (instance == null) {
            Log.i(TAG,"create REPO_INSTANCE ");
            instance = new LocalTaskRepository(AVApplication.getContext());

        }
        Log.i(TAG,"return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void getAllTasks(TasksCallback callback) {
        callback.onTasks(new ArrayList<>(tasks));
    }

    @Override
    public void getCounts(TaskCountsCallback callback) {

    }

    /**
     * key is a package name. On a miss the callback is not called, because CachedTaskRepository
     * would dereference a null task.
     */
    @Override
    public void getTask(String key, TaskCallback callback) {
        for (AppEntry task : tasks) {
            if (task.getPackageName().equals(key)) {
                callback.onTask(task);
                return;
            }
        }
    }

    @Override
    public void onTaskAdded(AppEntry task) {
        tasks.add(task);
    }

    @Override
    public void onClear() {
        tasks.clear();
    }
}
