package guard.av.alarm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import e.a.d_2;
import e.a.f_2;

import guard.antivirus.AVApplication;
import guard.av.utilities.ThreadUtils;

/**
 * Update the scan database in a job service
 */

public class UpdateDbJobService extends JobService {

    static final String TAG = UpdateDbJobService.class.getSimpleName();

    @Override
    public boolean b(final JobParameters job) {

        ThreadUtils.background.execute(new Runnable() {
            @Override
            public void run() {
                d_2.e().w(new f_2() {

                    @Override
                    public void b(String msg, int progress, int total) {
                        // progress and total are ignored
                    }

                    @Override
                    public void a(Exception err) {
                        Log.i(TAG, "onCompleted: ");
                        // Passes true for rescheduling when the update callback reports
                        // completion.
                        UpdateDbJobService.this.jobFinished(job, true);
                        d_2.e().k(AVApplication.getAppContext());

                    }
                });
            }
        });

        // Returns false even though the update keeps running on the background thread.
        return false;
    }

    @Override
    public boolean c(JobParameters job) {
        Log.e(TAG, "onStopJob: called");
        // Returning true asks for the job to be rescheduled when it is stopped early.
        return true;
    }
}
