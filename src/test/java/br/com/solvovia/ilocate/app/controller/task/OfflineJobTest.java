package br.com.solvovia.ilocate.app.controller.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.birbit.android.jobqueue.RetryConstraint;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        backend = TestServers.startBackend();
        SharedPreferencesManager.shared().setJobListRequest(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"jobList\":[{\"id\":7,\"status\":\"ONGOING\"}]}}", JobListRequest.class), null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static int pending() {
        return SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().get(0).getPendingRequests();
    }

    /** The queue runs jobs off the main thread, which delivers Volley's answers. */
    private static Throwable run(final OfflineJob job) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                job.onRun();
            } catch (Throwable t) {
                throw new ExecutionException(t);
            }
            return null;
        });
        new Thread(task).start();
        TestServers.waitUntil(task::isDone);
        try {
            task.get();
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void aFailedRequestIsRetriedWithBackoffAndStaysPendingUntilItGoesThrough() throws Exception {
        OfflineJob failing = new OfflineJob(Constants.URL_HOST() + "api/worker/noSuchRoute", 7L);
        failing.onAdded();
        assertEquals(1, pending());
        assertNotNull("a failed request must throw, so the queue runs it again", run(failing));
        assertEquals(1, pending());
        RetryConstraint first = failing.shouldReRunOnThrowable(new Exception(), 1, 20);
        RetryConstraint third = failing.shouldReRunOnThrowable(new Exception(), 3, 20);
        assertTrue(first.shouldRetry());
        assertTrue(third.getNewDelayInMs() > first.getNewDelayInMs());
        assertEquals(20, failing.getRetryLimit());

        // any answer but "1001" (here: an unknown stop) is taken: not retried, and no longer pending
        OfflineJob refused = new OfflineJob(Constants.URL_HOST() + "api/worker/updateJob?jobItemId=1&status=IN_PROGRESS&workerId=101", 7L);
        refused.onAdded();
        assertNull(run(refused));
        assertEquals(1, pending());

        // given up: it stops counting as pending
        failing.onCancel(0, new Exception());
        assertEquals(0, pending());
    }
}
