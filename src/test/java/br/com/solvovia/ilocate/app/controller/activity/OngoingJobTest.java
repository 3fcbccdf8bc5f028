/*
 * Drives an accepted two-stop job through the ongoing-job screen, the checkout screen and the
 * delivery-result and problem fragments against a local backend, then checks the job and stop
 * states the backend keeps. Each test starts the backend and stores a worker 101 login.
 * acceptedJob posts a job, assigns and accepts it for that worker and stores the job list, and
 * screen opens OngoingJobActivity for the job id. Long clicks on the main button step a stop
 * through check-in and completion; backend state is polled with waitUntil because the requests
 * finish asynchronously. Other tests cover the signature and photo upload queue, GPS radius
 * checks, order swaps, menu dialing, routing, and protocol and stop-order rules.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.time.Duration;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.normemex.module.storage.database.DatabaseManager;
import br.com.normemex.module.storage.database.model.S3;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.business.ValidationBO;
import br.com.solvovia.ilocate.app.controller.adapter.OngoingJobAdapter;
import br.com.solvovia.ilocate.app.controller.fragment.CheckoutFragment;
import br.com.solvovia.ilocate.app.controller.service.S3UploadService;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingProxy;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingQueue;
import br.com.solvovia.ilocate.app.model.CheckoutProtocol;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.Protocol;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import br.com.solvovia.ilocate.app.view.PhotoButtonListener;
import localbackend.Backend;

/**
 * Working an accepted job (J14-J16, J20-J23) against the local backend, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class OngoingJobTest {

    /** Two stops; the protocol asks the receiver's name and the delivery result (not on the pickup). */
    private static final String JOB = "{\"title\":\"Entrega teste\",\"orderedDelivery\":true,\"preAllocated\":false,"
            + "\"client\":{\"name\":\"Loja\",\"company\":{\"id\":1,\"name\":\"Loja\",\"protocol\":{\"id\":1,"
            + "\"needsName\":true,\"needsSignature\":true,\"needsSuccessConfirmation\":true,\"includesFirstJobItem\":false}}},"
            + "\"jobItemList\":[{\"title\":\"Coleta\",\"geoAddress\":\"Rua A, 1\",\"order\":{\"id\":80001,\"externalId\":\"P-1\"}},"
            + "{\"title\":\"Entrega\",\"geoAddress\":\"Rua B, 2\",\"order\":{\"id\":80002,\"externalId\":\"P-2\"}}]}";

    /**
     * Tests read backend.getState() directly to see what the app sent, rather than asking the app.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        // Worker 101 with these flags off is the login most tests run under; the menu test stores
        // its own login with a base phone.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João\",\"RESTRICTED_MODE\":false,"
                        + "\"DISPATCHER_COL_ENTREGA\":false,\"workerDiskCook\":false}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Job acceptedJob() throws Exception {
        return acceptedJob(JOB);
    }

    /** The job is offered to the worker (as the MQTT offer would), accepted, and the app stores the job list. */
    private Job acceptedJob(String json) throws Exception {
        TestServers.http(backend, "POST", "admin/job", json);
        // The job just posted is taken as the last one in the backend's list, and workerId is set
        // on that stored object in place before the accept call.
        JsonObject created = backend.getState().jobs.get(backend.getState().jobs.size() - 1);
        created.addProperty("workerId", 101);
        long id = created.get("id").getAsLong();
        TestServers.http(backend, "GET", "api/worker/acceptJobWithWorker?jobId=" + id + "&workerId=101", null);
        JobListRequest jobs = GsonHelper.getInstance().parseString(
                TestServers.http(backend, "GET", "api/worker/jobList?workerId=101", null), JobListRequest.class);
        // The list fetched back is stored as the app's own job list, since screen() passes only
        // the job id and the screen looks the job up there.
        SharedPreferencesManager.shared().setJobListRequest(jobs, null);
        for (Job job : jobs.getData().getJobList()) {
            if (job.getId() == id) {
                return job;
            }
        }
        // Fails when the accepted job is absent from the worker's list.
        throw new AssertionError("job not listed");
    }

    /**
     * Finds a stop by its position within the backend's copy of the job; returns null when no job
     * has that id.
     */
    private JsonObject backendItem(long jobId, int index) {
        for (JsonObject job : backend.getState().jobs) {
            if (job.get("id").getAsLong() == jobId) {
                return job.getAsJsonArray("jobItemList").get(index).getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Status of the whole job, as distinct from the stop statuses read through backendItem.
     */
    private String backendStatus(long jobId) {
        for (JsonObject job : backend.getState().jobs) {
            if (job.get("id").getAsLong() == jobId) {
                return job.get("status").getAsString();
            }
        }
        return null;
    }

    private static String status(JsonObject item) {
        return item.get("status").getAsString();
    }

    /** The pickup is checked in and completed (the protocol leaves the first stop out), then the delivery checked in. */
    private void checkInTheDelivery(FragmentActivity screen, long id) throws Exception {
        screen.findViewById(R.id.button).performLongClick();
        // Each long click waits for the backend before the next, since the button's next step
        // follows from the state the previous one reached.
        TestServers.waitUntil(() -> "IN_PROGRESS".equals(status(backendItem(id, 0))));
        screen.findViewById(R.id.button).performLongClick();
        TestServers.waitUntil(() -> "COMPLETED".equals(status(backendItem(id, 0))));
        screen.findViewById(R.id.button).performLongClick();
        TestServers.waitUntil(() -> "IN_PROGRESS".equals(status(backendItem(id, 1))));
    }

    @Test
    public void aJobIsWorkedFromCheckInToCompletedWithCheckoutAndResult() throws Exception {
        final Job job = acceptedJob();
        final long id = job.getId();
        final FragmentActivity screen = screen(id);
        // Both stops are listed, the pickup included, even though the protocol leaves the pickup
        // out of the checkout.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.ongoing_job_fragment)).getAdapter().getItemCount());

        checkInTheDelivery(screen, id);
        // the stop under way is recorded, and a track sent meanwhile carries it
        assertEquals(job.getJobItemList().get(1).getId(), new TrackingProxy(null).translate(null).getStartedJobItem());
        // delivery: the checkout screen, then the delivery result
        screen.findViewById(R.id.button).performLongClick();
        // For the delivery the long click starts the checkout for a result instead of updating the
        // stop.
        Intent checkoutIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CheckoutActivity.class.getName(), checkoutIntent.getComponent().getClassName());
        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
        ((EditText) checkout.findViewById(R.id.receiver_name)).setText("Maria Souza");
        View signature = checkout.findViewById(R.id.signature);
        // A down event then an up event draw one stroke on the signature view, so there is a
        // signature to send.
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 30, 0));
        // Send is a long click; the checkout finishes only when the name and signature the
        // protocol asks for are filled.
        checkout.findViewById(R.id.sendButton).performLongClick();
        assertTrue(checkout.isFinishing());
        // The checkout's result is handed back to the ongoing screen by hand, because the two
        // activities were built separately.
        shadowOf(screen).receiveResult(checkoutIntent, Activity.RESULT_OK, shadowOf(checkout).getResultIntent());
        // The result opens the delivery-result fragment, whose positive button reports a
        // successful delivery.
        TestServers.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("delivery_result") != null);
        screen.getSupportFragmentManager().findFragmentByTag("delivery_result").getView()
                .findViewById(R.id.positive_button).performLongClick();

        // The job turns COMPLETED once its last stop is done, and the stop's receiver name and
        // success flag reach the backend.
        TestServers.waitUntil(() -> "COMPLETED".equals(backendStatus(id)));
        JsonObject delivered = backendItem(id, 1);
        assertEquals("Maria Souza", delivered.getAsJsonObject("receiverProtocol").get("name").getAsString());
        assertTrue(delivered.get("deliverySuccess").getAsBoolean());
        assertFalse(((NormemexApplication) RuntimeEnvironment.getApplication()).isEmpty());
        // The signature is queued on the application under a path made of the delivered stop's id
        // followed by signature.png.
        assertEquals(delivered.get("id").getAsLong() + "/signature.png",
                ((NormemexApplication) RuntimeEnvironment.getApplication()).get(0).getPath());
        assertTrue(screen.isFinishing());
        // Finishing the job clears the stored started stop, and the stored job list shows the job
        // completed as well.
        assertNull(SharedPreferencesManager.shared().getLastJobItemStarted());
        assertEquals("COMPLETED", SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().stream()
                .filter(j -> j.getId() == id).findFirst().get().getStatus());
    }

    /**
     * Opens the screen the way the job list does, with the job id as the extra; the job must
     * already be in the stored job list.
     */
    private static FragmentActivity screen(long jobId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OngoingJobActivity.class)
                .putExtra(Constants.EXTRA_JOB, jobId);
        return Robolectric.buildActivity(OngoingJobActivity.class, intent).setup().get();
    }

    /** The camera writes its picture where the checkout asked; the checkout then sends. The photo sent. */
    private static String photographedAndSent(Activity checkout) throws Exception {
        checkout.findViewById(R.id.photo_button).performClick();
        Intent capture = shadowOf(checkout).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(new File(checkout.getExternalFilesDir("Camera"),
                PhotoButtonListener.getTempFile().getLastPathSegment()))) {
            // A few bytes are enough; only the file's presence and path matter here.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(checkout).receiveResult(capture, Activity.RESULT_OK, null);
        checkout.findViewById(R.id.sendButton).performLongClick();
        assertTrue(checkout.isFinishing());
        return ((CheckoutProtocol) shadowOf(checkout).getResultIntent().getSerializableExtra("checkout_protocol")).getPhotoPath();
    }

    @Test
    public void aCheckoutThatNeedsAPhotoIsRefusedUntilItsOwnPhotoIsTaken() throws Exception {
        TestServers.installCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class).putExtra(Constants.EXTRA_JOB,
                acceptedJob(JOB.replace("\"needsName\":true,\"needsSignature\":true,", "\"needsPhoto\":true,")));
        // The first checkout for the stop takes and sends a photo; its path is kept to compare
        // with the next checkout's.
        String previousStop = photographedAndSent(Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get());

        Activity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        checkout.findViewById(R.id.sendButton).performLongClick();
        // A second checkout for the same stop starts with no photo of its own, so sending is
        // refused with the missing-fields toast and the screen stays open.
        assertFalse(checkout.isFinishing());
        assertEquals(checkout.getString(R.string.checkout_missing_fields), ShadowToast.getTextOfLatestToast());
        // The photo it then takes gets a path different from the first, so an earlier stop's photo
        // is not sent again.
        assertNotEquals(previousStop, photographedAndSent(checkout));
    }

    @Test
    public void aCheckInIsRefusedFartherFromTheStopThanTheConfigsRadiusWhenTheConfigAsks() throws Exception {
        // Only the pickup gets coordinates; the delivery has none.
        final long id = acceptedJob(JOB.replace("\"title\":\"Coleta\",", "\"title\":\"Coleta\",\"lat\":-23.5489,\"lon\":-46.6388,")).getId();
        // The config turns validation on with a radius of 300, which lies between the two fixes
        // below, and supplies the text of the refusal toast.
        TestServers.appConfigs(backend, "{\"NEED_LOCATION_VALIDATION\":true,\"GPS_VALIDATION_RADIUS\":300,"
                + "\"locationValidationErrorMessage\":\"Chegue ao ponto para continuar.\"}");
        try {
            FragmentActivity screen = screen(id);
            Button button = screen.findViewById(R.id.button);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-23.5505); // about 600 m away
            fix.setLongitude(-46.6333);
            // The fix is fed to the tracking queue directly; the check-in is expected to measure
            // from the last fix it received.
            TrackingQueue.getInstance().onLocationChanged(fix);
            button.performLongClick();
            assertEquals("Chegue ao ponto para continuar.", ShadowToast.getTextOfLatestToast());
            // After the refusal the button still offers check-in of stop 1, so nothing changed.
            assertEquals(screen.getString(R.string.job_item_do_checkin, 1), button.getText().toString());

            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-23.5490); // about 15 m away
            fix.setLongitude(-46.6389);
            TrackingQueue.getInstance().onLocationChanged(fix);
            button.performLongClick();
            // Accepted, the button moves on to completing stop 1.
            assertEquals(screen.getString(R.string.job_item_do_complete, 1), button.getText().toString());
            TestServers.waitUntil(() -> "IN_PROGRESS".equals(status(backendItem(id, 0))));
        } finally {
            // Clearing the config in finally keeps the radius check from reaching later tests even
            // when an assertion fails.
            LocalCache.get().updateField(PreferenceKey.APP_CONFIG, null);
        }
    }

    @Test
    public void aFailedDeliveryIsCompletedOnceItsProblemIsPickedAndReported() throws Exception {
        // With name and signature dropped the protocol still asks for the delivery result but
        // needs no checkout, so the long click goes straight to the delivery-result fragment.
        final long id = acceptedJob(JOB.replace("\"needsName\":true,\"needsSignature\":true,", "")).getId();
        final FragmentActivity screen = screen(id);
        checkInTheDelivery(screen, id);
        screen.findViewById(R.id.button).performLongClick();
        TestServers.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("delivery_result") != null);
        screen.getSupportFragmentManager().findFragmentByTag("delivery_result").getView()
                .findViewById(R.id.negative_button).performLongClick();
        TestServers.waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("problems") != null);
        final View problems = screen.getSupportFragmentManager().findFragmentByTag("problems").getView();
        final RecyclerView list = problems.findViewById(R.id.problems);
        // The problem list loads asynchronously; its adapter appears once the answer arrives.
        TestServers.waitUntil(() -> list.getAdapter() != null);

        problems.findViewById(R.id.report_button).performClick();
        // Reporting with no problem picked is refused with a toast, and nothing reaches the
        // backend.
        assertEquals("Selecione o problema.", ShadowToast.getTextOfLatestToast());
        assertFalse(backendItem(id, 1).has("problemCode"));

        // A RecyclerView creates no child rows until it is measured and laid out, so the list is
        // sized by hand before a row is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        problems.findViewById(R.id.report_button).performClick();

        TestServers.waitUntil(() -> "COMPLETED".equals(backendStatus(id)));
        // The second row is the ADDRESS_NOT_FOUND problem, and reporting it completes the job with
        // deliverySuccess false.
        assertEquals("ADDRESS_NOT_FOUND", backendItem(id, 1).get("problemCode").getAsString());
        assertFalse(backendItem(id, 1).get("deliverySuccess").getAsBoolean());
    }

    @Test
    public void aStopTakesAnotherJobsOrderByItsExternalIdOnlyWhenThatOrderExists() throws Exception {
        // A second job, not accepted, whose pickup order has externalId PED-B and other order ids;
        // it exists only so its order can be swapped in.
        TestServers.http(backend, "POST", "admin/job", JOB.replace("P-1", "PED-B").replace("80001", "80011").replace("80002", "80012"));
        // allowSwap makes the swap button visible on the accepted job.
        final long id = acceptedJob(JOB.replace("\"title\":\"Entrega teste\",", "\"title\":\"Entrega teste\",\"allowSwap\":true,")).getId();
        FragmentActivity screen = screen(id);
        View swap = screen.findViewById(R.id.swap_btn);
        assertEquals(View.VISIBLE, swap.getVisibility());
        swap.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView error = dialog.findViewById(R.id.error_message);
        EditText externalId = dialog.findViewById(R.id.external_id);

        dialog.findViewById(R.id.confirm_btn).performClick();
        // An empty external id is refused inside the dialog before any request.
        assertEquals(screen.getString(R.string.swap_empty_external_id), error.getText().toString());
        externalId.setText("NONE-1");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TestServers.waitUntil(() -> screen.getString(R.string.external_id_not_found).equals(error.getText().toString()));
        // An unknown id comes back not found and the stop keeps its own order.
        assertEquals("P-1", backendItem(id, 0).getAsJsonObject("order").get("externalId").getAsString());

        externalId.setText("PED-B");
        dialog.findViewById(R.id.confirm_btn).performClick();
        TestServers.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(JobsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A known id moves that order onto the first stop and sends the worker back to the jobs
        // list.
        assertEquals("PED-B", backendItem(id, 0).getAsJsonObject("order").get("externalId").getAsString());
    }

    @Test
    public void aClickJobAsksTheNewExternalIdBeforeItsFirstCheckIn() throws Exception {
        // inputMethod CLICK is set on the delivery's order.
        final long id = acceptedJob(JOB.replace("\"externalId\":\"P-2\"", "\"externalId\":\"P-2\",\"inputMethod\":\"CLICK\"")).getId();
        FragmentActivity screen = screen(id);
        // The first check-in long click opens the external id dialog instead of checking in.
        screen.findViewById(R.id.button).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.external_id)).setText("CLICK-42");
        dialog.findViewById(R.id.confirm_btn).performClick();

        TestServers.waitUntil(() -> "IN_PROGRESS".equals(status(backendItem(id, 0))));
        // Confirming stores the new external id on the delivery's order and then checks the pickup
        // in.
        assertEquals("CLICK-42", backendItem(id, 1).getAsJsonObject("order").get("externalId").getAsString());
    }

    @Test
    public void theMenuDialsTheWorkersPhonesAndHidesTheMissingOnes() throws Exception {
        // Only the base phone is given, so only its menu item shows.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João\",\"workerDiskCook\":false,"
                        + "\"DISPATCHER_COL_ENTREGA\":false,\"workerBasePhone\":\"1130001111\"}}", LoginRequest.class));
        FragmentActivity screen = screen(acceptedJob().getId());
        // The main looper is idled so queued work finishes before the menu's items are read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_base_phone).isVisible());
        assertFalse(menu.findItem(R.id.action_logistic_operation_phone).isVisible());
        assertFalse(menu.findItem(R.id.action_operation_phone).isVisible());

        shadowOf(screen).clickMenuItem(R.id.action_base_phone);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1130001111", dial.getDataString());
    }

    @Test
    public void theRouteGoesFromTheLastGpsFixToTheNextStopOrSaysThereIsNoFix() throws Exception {
        Job job = acceptedJob(JOB.replace("\"title\":\"Coleta\",", "\"title\":\"Coleta\",\"lat\":-23.56,\"lon\":-46.65,"));
        // Location permissions are granted so the route action goes on to check for a last known
        // fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity screen = screen(job.getId());

        shadowOf(screen).clickMenuItem(R.id.action_route);
        // With no last known fix no map is started and an alert dialog is shown instead.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.63);
        // The last known GPS location becomes the route's start, and the pickup's coordinates its
        // destination, as the expected intent data shows.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(screen).clickMenuItem(R.id.action_route);
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("http://maps.google.com/maps?saddr=-23.55,-46.63&daddr=-23.56,-46.65", route.getDataString());
    }

    @Test
    public void aQueuedSignatureIsUploadedToTheObjectStoreAndLeavesTheQueue() throws Exception {
        NormemexApplication app = (NormemexApplication) RuntimeEnvironment.getApplication();
        // Arbitrary bytes that the upload must store unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        File file = new File(app.getFilesDir(), "signature.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // Both entries point to the same local file; the backend stores each under s3/entregas/
        // followed by the path given last.
        app.add(new S3(null, "signature.png", file.getAbsolutePath(), "local", "local", "entregas", "900102/signature.png"));
        app.add(new S3(null, "photo.png", file.getAbsolutePath(), "local", "local", "entregas", "900102/photo.png"));
        assertFalse(app.isEmpty());

        // The upload service asks for a TransferService; TestServers.startedService gives back
        // that intent, which is fed to a TransferService built by hand.
        ServiceController<S3UploadService> uploads = Robolectric.buildService(S3UploadService.class).create().startCommand(0, 1);
        Intent transfer = TestServers.startedService(TransferService.class);
        // the next poll comes while the signature is still on its way
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The real sleep lets work off the main looper go on, since idleFor only advances the
        // simulated clock.
        Thread.sleep(500);
        final TransferService transfers = Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1).get();

        // Each poll passes any newly started TransferService intent to the same service with start
        // id 2 and advances the clock 15 seconds for the next queue poll. It stops once the photo,
        // queued second, is on the backend.
        TestServers.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && TransferService.class.getName().equals(next.getComponent().getClassName())) {
                transfers.onStartCommand(next, 0, 2);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            return backend.getState().s3Objects.containsKey("s3/entregas/900102/photo.png");
        });
        // The signature's bytes arrive unchanged, and the queue empties once both uploads are
        // done.
        assertArrayEquals(png, backend.getState().s3Objects.get("s3/entregas/900102/signature.png"));
        TestServers.waitUntil(app::isEmpty);
        uploads.destroy();
    }

    @Test
    public void theUploadQueueSendsInTheOrderQueued() {
        NormemexApplication app = (NormemexApplication) RuntimeEnvironment.getApplication();
        // These entries are only queued and removed, never uploaded here.
        S3 signature = new S3(null, "s.png", "/tmp/s.png", "t", "s", "entregas", "1/signature.png");
        S3 photo = new S3(null, "p.png", "/tmp/p.png", "t", "s", "entregas", "1/photo.png");
        app.add(signature);
        app.add(photo);
        assertEquals("1/signature.png", app.get(0).getPath());
        // remove takes the entry itself, so get(0) then returns the next one queued.
        app.remove(app.get(0));
        assertEquals("1/photo.png", app.get(0).getPath());
        app.remove(app.get(0));
        assertTrue(app.isEmpty());

        // two kept by the database from before a restart, and one queued since: all three are counted
        DatabaseManager before = new DatabaseManager(app);
        before.addS3Pendent(new S3(null, "s.png", "/tmp/s.png", "t", "s", "entregas", "2/signature.png"));
        before.addS3Pendent(new S3(null, "p.png", "/tmp/p.png", "t", "s", "entregas", "2/photo.png"));
        app.add(new S3(null, "s.png", "/tmp/s.png", "t", "s", "entregas", "3/signature.png"));
        // The count is 2 from the database plus 1 in memory, and get(0) returns the first entry
        // the database kept.
        assertEquals(3, app.count());
        assertEquals("2/signature.png", app.get(0).getPath());
    }

    @Test
    public void stopsAreCheckedInInOrderAndTheScreenWorksTheFirstUnfinished() throws Exception {
        Job job = acceptedJob();
        long second = job.getJobItemList().get(1).getId();
        String refused = TestServers.http(backend, "GET", "api/worker/updateJob?jobItemId=" + second + "&status=IN_PROGRESS&workerId=101", null);
        // Checking in the second stop before the first is refused: the body carries a 409 code and
        // the stop stays NOT_STARTED.
        assertTrue(refused.contains("\"409\""));
        assertEquals("NOT_STARTED", status(backendItem(job.getId(), 1)));
        // The index returned is the first stop without a finish date: 0 at first, 1 once the
        // pickup has one.
        assertEquals(0, job.getCurrentBeingUpdatedJobItem());
        job.getJobItemList().get(0).setFinishDate(new java.util.Date());
        assertEquals(1, job.getCurrentBeingUpdatedJobItem());
    }

    @Test
    public void theProtocolDecidesTheRequiredCheckoutFields() {
        Protocol protocol = GsonHelper.getInstance().parseString("{\"needsName\":true,\"needsDocument\":false}", Protocol.class);
        CheckoutProtocol filled = new CheckoutProtocol();
        assertTrue(ValidationBO.needsCheckout(protocol));
        // missing is true until the name the protocol asks for is filled; an unasked document does
        // not count.
        assertTrue(CheckoutFragment.missing(protocol, filled));
        filled.setName("Maria");
        assertFalse(CheckoutFragment.missing(protocol, filled));
        // A protocol asking only for the success confirmation needs no checkout, and neither does
        // a null protocol.
        assertFalse(ValidationBO.needsCheckout(GsonHelper.getInstance().parseString("{\"needsSuccessConfirmation\":true}", Protocol.class)));
        assertFalse(ValidationBO.needsCheckout(null));
    }

    @Test
    public void aMustSwapAcceptedWithNoJobInTheAnswerShowsTheSwapError() throws Exception {
        FragmentActivity screen = screen(acceptedJob().getId());
        // The private inner listener is built by reflection with the activity as its one
        // constructor argument, so an answer can be fed in without a backend round trip.
        Constructor<?> answer = Class.forName(OngoingJobActivity.class.getName() + "$MustSwapOrdersRequestListener").getDeclaredConstructors()[0];
        answer.setAccessible(true);
        @SuppressWarnings("unchecked")
        Response.Listener<String> listener = (Response.Listener<String>) answer.newInstance(screen);

        // An empty job list in an otherwise successful answer shows the swap error and leaves the
        // screen open.
        listener.onResponse("{\"code\":\"001\",\"data\":{\"jobList\":[]}}");
        assertEquals(screen.getString(R.string.must_swap_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnorderedJobKeepsTheStopClickedLastSelected() throws Exception {
        // The selection lives in static state on the adapter, so it is reset before and after to
        // keep other tests unaffected.
        OngoingJobAdapter.reset();
        // With orderedDelivery false, stops can be selected in any order.
        final Job job = acceptedJob(JOB.replace("\"orderedDelivery\":true", "\"orderedDelivery\":false"));
        FragmentActivity screen = screen(job.getId());
        RecyclerView list = screen.findViewById(R.id.ongoing_job_fragment);
        // A height of 1600 fits both rows, so each has a child view to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(0).findViewById(R.id.linerLayoutJobItem).performClick();
        list.getChildAt(1).findViewById(R.id.linerLayoutJobItem).performClick();
        // the first row is drawn again, as when it scrolls back into view
        list.getAdapter().notifyItemChanged(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(job.getJobItemList().get(1).getId(), OngoingJobAdapter.getJobItemSelected().getId());
        // The stop clicked last stays selected after the redraw; its stored position is 2 for the
        // second row, one more than its adapter index.
        assertEquals(Integer.valueOf(2), OngoingJobAdapter.getPositionJobItemSelected());
        OngoingJobAdapter.reset();
    }
}
