package guard.av.scan;

import android.content.Context;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.model.AppEntry;

/**
 * Used by CachedTaskRepository as its local store, which is cleared and refilled after each remote
 * fetch.
 */
public class LocalTaskRepository implements TaskRepository{
    private static LocalTaskRepository instance;
    private static String TAG = "e";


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

    }

    @Override
    public void getCounts(TaskCountsCallback callback) {

    }

    @Override
    public void getTask(String key, TaskCallback callback) {

    }

    @Override
    public void onTaskAdded(AppEntry task) {

    }

    @Override
    public void onClear() {

    }
}
