package br.com.solvovia.ilocate.app.application;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;

/**
 * The app's one job queue (birbit): persisted jobs survive a restart.
 */
public final class JobManagerHolder {

    private static JobManager jobManager;

    private JobManagerHolder() {
    }

    public static synchronized JobManager get(Context context) {
        if (jobManager == null) {
            jobManager = new JobManager(new Configuration.Builder(context.getApplicationContext()).build());
        }
        return jobManager;
    }
}
