package br.com.solvovia.ilocate.app.controller.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.solvovia.ilocate.app.util.Constants;
import br.com.normemex.module.s3.S3Manager;
import br.com.normemex.module.s3.listener.OnS3UploadListener;
import br.com.normemex.module.storage.database.model.S3;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads one file to S3 with the credentials carried by the S3 record. Jobs in the "file" group
 * run one at a time.
 */
public class PhotoJob extends Job {


    final String mImagePath;
    private final String mFileName;
    String mUrl = Constants.URL_UPLOAD_PHOTO + "?api_key=" + Constants.API_KEY;
    // the job is persisted (serialized), so it keeps no Context; the queue hands one to onRun
    final S3 s3;
    private transient Context mContext;

    public PhotoJob(Context context, S3 s3, String imagePath, String fileName) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(1).requireNetwork().persist().groupBy("file"));
        mContext = context;
        mImagePath = imagePath;
        mFileName = fileName;
        this.s3 = s3;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        S3Manager s3Manager = new S3Manager();
        OnS3UploadListener listener;
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] failed = {false};

        listener = new OnS3UploadListener() {
            @Override
            public void onStarted() {
            }
            @Override
            public void onFailed() {
                failed[0] = true;
                done.countDown();
            }

            @Override
            public void onSuccess() {
                done.countDown();
            }
        };

        // This run waits for the upload outcome: a failed upload throws, so the queue runs the
        // job again.
        s3Manager.upload(getApplicationContext(), s3.getToken(), s3.getSecret(), s3.getBucket(), s3.getPath(), new File(mImagePath), listener);
        done.await();
        if (failed[0]) {
            throw new Exception("Upload failed");
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {
        // called when a job is cancelled permanently.
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Blocks the job thread for 2 s before every rerun. This acts as a fixed delay, in place
        // of a backoff.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        // After 10 runs the queue gives up, and onCancel does nothing.
        return 10;
    }

    /**
     * Same 2 s pause as the override above, always asking for a rerun.
     */
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

}
