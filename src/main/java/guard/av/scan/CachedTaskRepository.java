/*
 * Process-wide cache of AppEntry records, keyed by package name in insertion order, in front of
 * AppInventory as the remote source and LocalTaskRepository as the local store. getAllTasks serves
 * the map while needsRefresh is false. When needsRefresh is true, it fetches from the remote
 * source, which then replaces both the map and the local store. Otherwise an unbuilt map is filled
 * from the local store. getCounts and getTask read through the same map. needsRefresh starts true
 * and is cleared by cacheAll. Because it is public, setting it to true forces the next getAllTasks
 * to refetch.
 */
package guard.av.scan;

import android.content.Context;
import android.util.Log;

import guard.antivirus.AVApplication;
import guard.antivirus.model.RiskCounts;
import guard.antivirus.model.AppEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachedTaskRepository implements TaskRepository {
    private static CachedTaskRepository instance;
    private static String TAG = "d";
    private TaskRepository localRepo;
    private TaskRepository remoteRepo;
    private Map<String, AppEntry> tasksByKey;
    public static volatile boolean needsRefresh = true;


    private CachedTaskRepository(Context context) {

        localRepo = LocalTaskRepository.getInstance();
        remoteRepo = AppInventory.getInstance();


    }

    public static  CachedTaskRepository getInstance() {

        if (instance == null) {
            Log.i(TAG,"create REPO_INSTANCE ");
            instance = new CachedTaskRepository(AVApplication.getContext());

        }
        Log.i(TAG,"return REPO_INSTANCE");
        return instance;
    }

    /**
     * Returns null both for an absent key and before anything has been cached, and getTask treats
     * both as a miss.
     */
    private AppEntry findCached(String key) {
        if (tasksByKey == null || tasksByKey.isEmpty()) return null;
        return tasksByKey.get(key);
    }

    private void fetchRemote(final TasksCallback callback) {
        Log.e(TAG, "getTasksNew: ");

        remoteRepo.getAllTasks(new TasksCallback() {
            @Override
            public void onTasks(List<AppEntry> tasks) {
                // Duplicates collapse by package name: for remote entries A, B, A', the map holds
                // A' in A's slot followed by B. The local store, however, receives all three
                // entries.
                cacheAll(tasks);
                storeLocal(tasks);
                callback.onTasks(new ArrayList<>(tasksByKey.values()));
            }
        });
    }

    /**
     * The map is cleared before it is refilled, so entries missing from the new list drop out of
     * the cache.
     */
    private void cacheAll(List<AppEntry> tasks) {
        if (tasksByKey == null) {
            tasksByKey = new LinkedHashMap<>();
        }
        tasksByKey.clear();
        for (AppEntry t : tasks) {
            tasksByKey.put(t.getPackageName(), t);
        }
        needsRefresh = false;
    }

    private void storeLocal(List<AppEntry> tasks) {
        localRepo.onClear();
        for (AppEntry t : tasks) {
            localRepo.onTaskAdded(t);
        }
    }

    @Override
    public void getAllTasks(final TasksCallback callback) {

        // Callers always receive a copy, so changing the returned list leaves the map untouched.
        if (tasksByKey != null && !needsRefresh) {
            callback.onTasks(new ArrayList<AppEntry>(tasksByKey.values()));
            return;
        }

        // needsRefresh is checked first. Reaching the else branch means it is false and the map
        // was never built, so the local store fills the map.
        if (needsRefresh) {
            fetchRemote(callback);
        } else {
            localRepo.getAllTasks(new TasksCallback() {
                @Override
                public void onTasks(List<AppEntry> tasks) {
                    cacheAll(tasks);
                    callback.onTasks(new ArrayList<AppEntry>(tasksByKey.values()));
                }
            });
        }
    }

    @Override
    public void getCounts(final TaskCountsCallback callback) {
        getAllTasks(new TasksCallback() {
            @Override
            public void onTasks(List<AppEntry> tasks) {
                // Colors 0 to 3 map to safe, low, medium and high risk. Any other color
                // counts only toward total. For example, colors [0,1,1,5] give total 4, safe 1,
                // low risk 2.
                int lowRisk, safe, mediumRisk, highRisk, total;

                lowRisk = safe = mediumRisk = highRisk = total = 0;

                for (AppEntry t : tasks) {
                    switch (t.getColor()) {
                        case 0:
                            safe++;
                            break;
                        case 1:
                            lowRisk++;
                            break;
                        case 2:
                            mediumRisk++;
                            break;
                        case 3:
                            highRisk++;
                            break;
                    }
                    total++;
                }

                // Argument order is total, safe, lowRisk, mediumRisk, highRisk.
                RiskCounts counts = new RiskCounts(total, safe,
                        lowRisk,
                        mediumRisk,
                        highRisk);

                callback.onCounts(counts);
            }
        });
    }

    /**
     * A miss in the map falls through to the local store, and a hit there is added to the map. A
     * key the local store lacks gets no callback at all.
     */
    @Override
    public void getTask(String key, final TaskCallback callback) {
        AppEntry cached = findCached(key);
        if (cached != null) {
            callback.onTask(cached);
            return;
        }

        localRepo.getTask(key, new TaskCallback() {
            @Override
            public void onTask(AppEntry task) {
                if (tasksByKey == null) {
                    tasksByKey = new LinkedHashMap<>();
                }
                tasksByKey.put(task.getPackageName(),task);
                callback.onTask(task);
            }
        });
    }

    /**
     * Writes to the cache are ignored. The local store is changed only through storeLocal after a
     * remote fetch.
     */
    @Override
    public void onTaskAdded(AppEntry task) {
    }

    @Override
    public void onClear() {
    }


}
