package br.com.solvovia.ilocate.app.application;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * The app's one job queue (birbit): persisted jobs survive a restart.
 */
public final class JobManagerHolder {

    private static JobManager jobManager;
    private static Context owner;

    private JobManagerHolder() {
    }

    public static synchronized JobManager get(Context context) {
        // one queue per application object (a host that makes a new one gets a new queue)
        if (jobManager == null || owner != context.getApplicationContext()) {
            if (jobManager != null) {
                jobManager.stop();
            }
            owner = context.getApplicationContext();
            jobManager = new JobManager(new Configuration.Builder(owner).build());
        }
        return jobManager;
    }
}
