/*
 * Drives one stop of a job through check-in or checkout, keeping the run's state in one shared
 * instance. start records the stop, protocol, job and listener. A check-in changes the status at
 * once. A checkout may open CheckoutActivity, whose result returns through the static
 * onActivityResult, and then passes through the delivery-result and problem dialogs before
 * complete. Each server change is a URL handed to the offline job queue with the job's id. Each
 * local change is kept by saving the cached job list again, so onActivityResult and the dialog
 * callbacks depend on an earlier start.
 */
package br.com.solvovia.ilocate.app.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import br.com.normemex.module.storage.database.model.S3;
import br.com.solvovia.ilocate.app.application.NormemexApplication;

import br.com.solvovia.ilocate.app.application.JobManagerHolder;
import br.com.solvovia.ilocate.app.controller.activity.CheckoutActivity;
import br.com.solvovia.ilocate.app.controller.fragment.DeliveryResultDialogFragment;
import br.com.solvovia.ilocate.app.controller.fragment.ProblemsDialogFragment;
import br.com.solvovia.ilocate.app.controller.task.OfflineJob;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.CheckoutProtocol;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.model.Protocol;
import br.com.solvovia.ilocate.app.model.ServiceConfigs;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.LocationHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

/**
 * Walks one stop through check-in and checkout. Every change is stored in the cached job list and
 * sent to the server through the offline queue, so it survives a missing network.
 */
public class ValidationBO {

    /**
     * Callbacks to the screen that began the flow: RefreshJob after a check-in, OnJobItemCompleted
     * after complete.
     */
    public interface ValidationListener {
        void OnJobItemCompleted();

        void RefreshJob(Job job);
    }

    /**
     * Request code that startActivityForResult uses for CheckoutActivity and that onActivityResult
     * checks; results with any other code are ignored.
     */
    static final int REQUEST_CHECKOUT = 4101;

    /**
     * Only one instance exists, and its fields describe the stop being processed, so starting
     * another stop before the first completes replaces the first one's state.
     */
    private static ValidationBO instance;

    private Activity mActivity;
    private JobItem mJobItem;
    private Protocol mProtocol;
    private Job mJob;
    private ValidationListener mListener;
    private DialogFragment mDialog;

    /**
     * Creates the instance once and rebinds it to the given context on every call; the context
     * must be an Activity or the cast throws, and show additionally needs a FragmentActivity.
     */
    public static ValidationBO getInstance(Context context) {
        if (instance == null) {
            instance = new ValidationBO();
        }
        instance.mActivity = (Activity) context;
        return instance;
    }

    /**
     * isStartStep: the stop is checked in (it becomes IN_PROGRESS); otherwise it is checked out.
     * The protocol (checkout fields, delivery result) covers the first stop only when it says so.
     * When the config asks for location validation, the check-in needs the newest fix within its
     * radius of the stop.
     */
    public void start(JobItem jobItem, Protocol protocol, boolean isStartStep, Job job, ValidationListener listener) {
        mJobItem = jobItem;
        mProtocol = protocol;
        mJob = job;
        mListener = listener;
        if (isStartStep) {
            ServiceConfigs configs = serviceConfigs();
            // A missing config, or a validation flag that is false or null, lets check-in go ahead
            // without a position check; with a radius of 100 and a distance of 120 m only the
            // toast appears, and nothing is sent or saved.
            if (configs != null && isTrue(configs.getNEED_LOCATION_VALIDATION())
                    && !nearStop(jobItem, configs.getGPS_VALIDATION_RADIUS())) {
                Toast.makeText(mActivity, configs.getLocationValidationErrorMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            jobItem.setStatus(JobItem.STATUS_ON_SITE);
            // Remembers the stop in progress; complete sets it back to null.
            SharedPreferencesManager.shared().setLastJobItemStarted(jobItem.getId());
            send(RequestHelper.buildUpdateJobUrl(jobItem.getId().toString(), JobItem.STATUS_ON_SITE, workerId()));
            // Saved after the request is queued, so RefreshJob sees the new status.
            store();
            listener.RefreshJob(job);
        } else if (needsCheckout(protocol) && (jobItem.getIndex() > 0 || isTrue(protocol.getIncludesFirstJobItem()))) {
            Intent intent = new Intent(mActivity, CheckoutActivity.class);
            intent.putExtra("br.com.solvovia.ilocate.app.EXTRA_JOB", job);
            mActivity.startActivityForResult(intent, REQUEST_CHECKOUT);
        } else {
            askDeliveryResult();
        }
    }

    /** The screen left: a result dialog still open is closed. */
    public void finish() {
        // Allowing state loss keeps this from throwing after the activity state is saved.
        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
            mDialog = null;
        }
    }

    /**
     * The hosting activity must forward its result here; the method works on the shared instance
     * and so relies on the stop and job from the last start. A cancelled checkout, or one with no
     * data, returns without changing anything.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHECKOUT || resultCode != Activity.RESULT_OK || instance == null || data == null) {
            return;
        }
        CheckoutProtocol protocol = (CheckoutProtocol) data.getSerializableExtra("checkout_protocol");
        // Without a protocol, no request or upload is made, but the flow still moves on to the
        // delivery result.
        if (protocol != null) {
            String itemId = instance.mJobItem.getId().toString();
            instance.send(RequestHelper.buildSetReceiverProtocolUrl(itemId,
                    protocol.getName(), protocol.getDocument(), protocol.getInvoice()));
            if (protocol.getSignaturePath() != null) {
                // Files are keyed by the item id; item 57 gives 57/signature.png and 57/photo.png.
                instance.upload(protocol.getSignaturePath(), itemId + "/signature.png");
            }
            if (protocol.getPhotoPath() != null) {
                instance.upload(protocol.getPhotoPath(), itemId + "/photo.png");
                // The photo flag is set locally here but only reaches the cached list when
                // complete calls store.
                instance.mJobItem.setHasPhoto();
                instance.send(RequestHelper.buildSetHasPhotoUrl(itemId));
            }
        }
        instance.askDeliveryResult();
    }

    /** True when the protocol asks for any field of the checkout screen. */
    public static boolean needsCheckout(Protocol protocol) {
        // Null flags count as false; a protocol with only getNeedsPhoto true returns true.
        return protocol != null && (isTrue(protocol.getNeedsName()) || isTrue(protocol.getNeedsDocument())
                || isTrue(protocol.getNeedsInvoice()) || isTrue(protocol.getNeedsSignature()) || isTrue(protocol.getNeedsPhoto()));
    }

    /**
     * Null when the cached config or its data is absent, which start treats as no location
     * validation.
     */
    private static ServiceConfigs serviceConfigs() {
        AppConfigsRequest appConfigs = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        return appConfigs != null && appConfigs.getData() != null ? appConfigs.getData().getServiceConfigs() : null;
    }

    /** The newest fix is at most radius metres from the stop (false without a fix or the stop's lat/lon). */
    private boolean nearStop(JobItem jobItem, Integer radius) {
        if (jobItem.getLat() == null || jobItem.getLon() == null) {
            return false;
        }
        Location stop = new Location("stop");
        stop.setLatitude(jobItem.getLat());
        stop.setLongitude(jobItem.getLon());
        // A null distance, meaning no fix is known, fails the check.
        Float distance = LocationHelper.getCurrentDistanceTo(stop, mActivity);
        // A null radius also fails, so a config that asks for validation without a radius blocks
        // every check-in.
        return distance != null && radius != null && distance <= radius;
    }

    private static boolean isTrue(Boolean flag) {
        return flag != null && flag;
    }

    private void askDeliveryResult() {
        // Uses the same first-stop rule as the checkout screen in start.
        if (mProtocol != null && isTrue(mProtocol.getNeedsSuccessConfirmation())
                && (mJobItem.getIndex() > 0 || isTrue(mProtocol.getIncludesFirstJobItem()))) {
            mDialog = DeliveryResultDialogFragment.newInstance(new DeliveryResultDialogFragment.DeliveryResultListener() {
                @Override
                public void onPositiveResult() {
                    // Cleared before completing, so finish no longer dismisses this dialog.
                    mDialog = null;
                    complete(true);
                }

                @Override
                public void onNegativeResult() {
                    // The stop stays unfinished until a problem is picked; the problems dialog
                    // replaces mDialog.
                    askProblem();
                }
            });
            show("delivery_result");
        } else {
            complete(null);
        }
    }

    /** A failed delivery is completed once its problem is picked and reported. */
    private void askProblem() {
        mDialog = ProblemsDialogFragment.newInstance(new ProblemsDialogFragment.ProblemListener() {
            @Override
            public void onProblemPicked(String code) {
                mDialog = null;
                send(RequestHelper.buildReportProblemUrl(workerId(), mJobItem.getId().toString(), code));
                complete(false);
            }
        });
        show("problems");
    }

    /**
     * Requires mActivity to be a FragmentActivity; committing with state loss avoids an exception
     * when the state is already saved.
     */
    private void show(String tag) {
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(mDialog, tag).commitAllowingStateLoss();
    }

    /** success is null when the protocol asks no delivery result. */
    private void complete(Boolean success) {
        // The delivery status is queued before the completion status; with null, only the
        // completion is sent.
        if (success != null) {
            mJobItem.setDeliverySuccess(success);
            send(RequestHelper.buildSetDeliveryStatusUrl(mJobItem.getId().toString(), success));
        }
        mJobItem.setStatus(JobItem.STATUS_COMPLETED);
        mJobItem.setFinishDate(new Date());
        SharedPreferencesManager.shared().setLastJobItemStarted(null);
        send(RequestHelper.buildUpdateJobUrl(mJobItem.getId().toString(), JobItem.STATUS_COMPLETED, workerId()));
        store();
        // Notifies the listener given to the last start.
        mListener.OnJobItemCompleted();
    }

    /** Queued on the application's upload queue (memory and database); S3UploadService sends it. */
    private void upload(String path, String key) {
        // Only the file name comes from the path; the storage key is chosen by the caller.
        File file = new File(path);
        ((NormemexApplication) mActivity.getApplication()).add(new S3(null, file.getName(), path,
                Constants.S3_TOKEN, Constants.S3_SECRET, Constants.S3_BUCKET, key));
    }

    private void send(String url) {
        // Each request wraps the URL and the job id in an OfflineJob added in the background, so
        // the call returns without waiting for the network.
        JobManagerHolder.get(mActivity).addJobInBackground(new OfflineJob(url, mJob.getId()));
    }

    /** The job is an entry of the cached list, so saving the list keeps the new statuses. */
    private void store() {
        SharedPreferencesManager.shared().updateJobListRequest(SharedPreferencesManager.shared().getJobListRequest());
    }

    private static String workerId() {
        // Requires a logged-in worker, because the login bean, its data and the worker id are used
        // without checks.
        return SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
    }
}
