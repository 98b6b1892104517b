package guard.av.alarm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import engine.core.EngineManager;
import engine.core.UpdateListener;

import guard.antivirus.AVApplication;
import guard.av.utilities.ThreadUtils;

/**
 * Update the scan database in a job service
 */

public class UpdateDbJobService extends JobService {

    static final String TAG = UpdateDbJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters job) {

        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                EngineManager.getInstance().update(new UpdateListener() {

                    @Override
                    public void onProgress(String msg, int progress, int total) {
                        // progress and total are ignored
                    }

                    @Override
                    public void onFinished(Exception err) {
                        Log.i(TAG, "onCompleted: ");
                        // Asks for a retry only when the update failed.
                        UpdateDbJobService.this.jobFinished(job, err != null);
                        EngineManager.getInstance().initialize(AVApplication.getAppContext());

                    }
                });
            }
        });

        // The update keeps running on the background thread until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.e(TAG, "onStopJob: called");
        // Returning true asks for the job to be rescheduled when it is stopped early.
        return true;
    }
}
