/*
 * Runs a queued, persisted GET request and, once the server's reply is accepted, flags the linked
 * local job record as synchronized. Adding the job first flags that record as unsynchronized.
 * onRun then blocks on a RequestFuture fed through Trace, checks the reply, caches any check
 * errors and marks the record synchronized. A throw from onRun leads to exponential backoff until
 * the retry limit, and a final cancel still marks the record synchronized.
 */
package br.com.solvovia.ilocate.app.controller.task;

import android.util.Log;

import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.JobUpdateRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineJob extends Job {

    /**
     * Shared by all instances: each constructor takes the next value, so ids start at 1; in this
     * class they appear only in log lines.
     */
    private static final AtomicInteger gen = new AtomicInteger();
    private final String mUrl;
    private int id;

    /**
     * Stays null with the one-argument constructor, and then onAdded and updateJob change nothing.
     */
    private Long mJobId = null;

    public OfflineJob(String url) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(1).requireNetwork().persist().groupBy("offline"));
        mUrl = url;
        id = gen.incrementAndGet();
    }

    public OfflineJob(String url, Long jobId) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(1).requireNetwork().persist().groupBy("offline"));
        id = gen.incrementAndGet();
        mUrl = url;
        mJobId = jobId;

    }

    @Override
    public void onAdded() {
        // Flagging false at enqueue time keeps the record unsynchronized until updateJob runs
        // after an accepted reply or a final cancel.
        if (mJobId != null) {
            // ready for sync
            JobsBO.setJobSychronized(false, mJobId);
        }
    }

    @Override
    public void onRun() throws Throwable {
        // One future receives both outcomes; Trace wraps it only to log errors before forwarding
        // them.
        RequestFuture<String> future = RequestFuture.newFuture();
        Trace trace = new Trace(future);

        StringRequest request = new StringRequest(Request.Method.GET, mUrl, trace, trace);
        RequestHelper.shared().postToDefaultQueue(request);

        // Blocks this queue thread until Volley answers; an error response makes get throw, which
        // sends the job to shouldReRunOnThrowable.
        String response = future.get();

        JobUpdateRequest baseRequest = GsonHelper.getInstance().parseString(response, JobUpdateRequest.class);

        // A missing parse, a null or empty code, or the retry code all count as failures. A
        // non-numeric code makes parseInt throw, which also leads to a retry.
        if (baseRequest == null || baseRequest.getCode() == null ||
                baseRequest.getCode().isEmpty() || Integer.parseInt(baseRequest.getCode()) == Constants.REQUEST_RETRY_CODE)
            throw new Exception("Server error");

        if (baseRequest.getData() != null &&
                baseRequest.getData().getCheckErrors() != null) {
            // The timestamp comes from the device clock, so it records when this device received
            // the check errors.
            baseRequest.getData().getCheckErrors()
                    .setLastUpdate(Calendar.getInstance().getTimeInMillis());

            LocalCache.get().updateField(PreferenceKey.ERROR_CHECKS_MESSAGE,
                    baseRequest.getData().getCheckErrors());
        }

        // Reached only when the reply passed the checks above.
        updateJob();


    }

    /**
     * Runs whatever the cancel reason is, so a job dropped after its last attempt still flags its
     * record synchronized.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // called when shouldReRunOnThrowable gives up
        onCancel();
    }

    protected void onCancel() {
        updateJob();
    }

    @Override
    protected int getRetryLimit() {
        // The limit counts runs, so at most 20 attempts happen before onCancel.
        return 20;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every failure is retried: the delay starts at 1000 ms and doubles with runCount, giving
        // about 1 s, 2 s and 4 s for runs 1, 2 and 3.
        Log.e("PEDIDO", "THREAD: " + Thread.currentThread().getName() + String.format(" | OfflineJob.shouldReRunOnThrowable ID #%d", id), throwable);
        // keeping it simple, we'll re-run it when any exception happens but eventually give up
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    /**
     * Marks the job as synchronized
     */
    private void updateJob() {
        if (mJobId != null) {
            JobsBO.setJobSychronized(true, mJobId);
        }
    }

    /**
     * Serves as both Volley listeners, so an error's cause is logged with this job's id before the
     * future sees it.
     */
    private class Trace implements Response.Listener<String>, Response.ErrorListener {
        RequestFuture future;

        Trace(RequestFuture future) {
            this.future = future;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("PEDIDO", "THREAD: " + Thread.currentThread().getName() + String.format(" | OfflineJob.Trace.onErrorResponse ID #%d", id), error.getCause());
            future.onErrorResponse(error);
        }

        @Override
        public void onResponse(String response) {
            future.onResponse(response);
        }
    }


}
