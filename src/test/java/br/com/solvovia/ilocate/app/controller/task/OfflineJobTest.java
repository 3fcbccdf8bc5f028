/*
 * Robolectric tests that run OfflineJob and PhotoJob against a local backend that each test starts
 * and then stops. setUp saves a job list with one entry, and pending() reads that entry's pending
 * count, so each check follows onAdded, onRun and onCancel on that one job. start() runs a job's
 * onRun on its own thread, and outcome() waits for it and returns what it threw, or null. In the
 * photo test the TransferService has to be driven by hand while onRun waits. So start() and
 * outcome() are called apart there, with the service calls between them.
 */
package br.com.solvovia.ilocate.app.controller.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.normemex.module.storage.database.model.S3;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

/**
 * The offline queue's rule: a request the server did not take is run again later, with a growing
 * delay, and the job counts it as pending until it goes through or the queue gives up.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Started before the job list is saved, so every HTTP call a job makes in the test has a
        // server to reach.
        backend = TestServers.startBackend();
        // Seeds a single job with id 7; both tests build their jobs with 7L, so their onAdded and
        // onCancel calls change this entry's pending count.
        SharedPreferencesManager.shared().setJobListRequest(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"jobList\":[{\"id\":7,\"status\":\"ONGOING\"}]}}", JobListRequest.class), null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Reads the pending count of the first and only saved job; a list without entries would throw
     * here instead of returning zero.
     */
    private static int pending() {
        return SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().get(0).getPendingRequests();
    }

    /** The queue runs jobs off the main thread, which delivers Volley's answers. */
    private static Throwable run(final Job job) throws Exception {
        // Null means onRun returned normally; any other value means it threw, which is the queue's
        // sign to run the job again.
        return outcome(start(job));
    }

    /**
     * Returns at once without waiting, so a caller can start services while onRun is still blocked
     * on them.
     */
    private static FutureTask<Void> start(final Job job) {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                job.onRun();
            } catch (Throwable t) {
                // A Callable may throw Exception but not Throwable, so wrapping here also turns an
                // Error from onRun into a failed task rather than a dead thread.
                throw new ExecutionException(t);
            }
            return null;
        });
        new Thread(task).start();
        return task;
    }

    private static Throwable outcome(FutureTask<Void> task) throws Exception {
        // Waits for the task to finish first, so the get below never blocks.
        TestServers.waitUntil(task::isDone);
        try {
            task.get();
            return null;
        } catch (ExecutionException e) {
            // Non-null whenever onRun threw; the tests only check for null or non-null.
            return e.getCause();
        }
    }

    @Test
    public void aFailedRequestIsRetriedWithBackoffAndStaysPendingUntilItGoesThrough() throws Exception {
        // The backend has no such route and answers it with HTTP 404, so this request fails every
        // time it runs.
        OfflineJob failing = new OfflineJob(Constants.URL_HOST() + "api/worker/noSuchRoute", 7L);
        // onAdded raises job 7's pending count from 0 to 1.
        failing.onAdded();
        assertEquals(1, pending());
        assertNotNull("a failed request must throw, so the queue runs it again", run(failing));
        // The failed run does not clear the pending mark; only success or giving up does.
        assertEquals(1, pending());
        // Asks for the retry plan at run count 1 and 3 with a limit of 20; the later attempt must
        // get the longer delay, which is the growing backoff.
        RetryConstraint first = failing.shouldReRunOnThrowable(new Exception(), 1, 20);
        RetryConstraint third = failing.shouldReRunOnThrowable(new Exception(), 3, 20);
        assertTrue(first.shouldRetry());
        assertTrue(third.getNewDelayInMs() > first.getNewDelayInMs());
        assertEquals(20, failing.getRetryLimit());

        // any answer but "1001" (here: an unknown stop) is taken: not retried, and no longer pending
        OfflineJob refused = new OfflineJob(Constants.URL_HOST() + "api/worker/updateJob?jobItemId=1&status=IN_PROGRESS&workerId=101", 7L);
        // Job 7 now has two pending requests: this one and the failing one.
        refused.onAdded();
        assertNull(run(refused));
        // The successful run brings the count from 2 back to 1; the one left is the failing job.
        assertEquals(1, pending());

        // given up: it stops counting as pending
        failing.onCancel(0, new Exception());
        // Cancelling the failing job removes the last pending request, 1 to 0.
        assertEquals(0, pending());
    }

    @Test
    public void aPhotoJobEndsWithItsUploadAndFailsWhenTheUploadFailsSoTheQueueRunsItAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // These bytes are written to the file, and after the upload the backend's stored object
        // must match them byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 7};
        File file = new File(app.getFilesDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // The stored key checked below is built from "entregas" and "900103/photo.png", under the
        // backend's "s3/" prefix.
        PhotoJob job = new PhotoJob(app, new S3(null, "photo.png", file.getAbsolutePath(), "local", "local", "entregas",
                "900103/photo.png"), file.getAbsolutePath(), "photo.png");
        Method context = Job.class.getDeclaredMethod("setApplicationContext", Context.class); // as the queue does
        // setApplicationContext is not public on Job, so it must be made accessible before it is
        // invoked.
        context.setAccessible(true);
        context.invoke(job, app);

        // Runs on its own thread because the upload only moves once the TransferService below is
        // started; waiting here first would never end.
        FutureTask<Void> sent = start(job);
        // Robolectric records the started service but does not run it, so the test builds it from
        // the intent the job sent and delivers a start command itself.
        Intent transfer = TestServers.startedService(TransferService.class);
        TransferService transfers = Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1).get();
        // Null means onRun returned only after the upload had finished.
        assertNull(outcome(sent));
        assertArrayEquals(png, backend.getState().s3Objects.get("s3/entregas/900103/photo.png"));

        backend.stop(); // the network drops
        // The same job is run again on the service instance that already exists, with start id 2
        // for the second command.
        FutureTask<Void> lost = start(job);
        transfers.onStartCommand(TestServers.startedService(TransferService.class), 0, 2);
        // With the server stopped the upload cannot finish, and onRun must throw rather than
        // return.
        assertNotNull("a failed upload must throw, so the queue runs the job again", outcome(lost));
    }
}
