/*
 * Exercises the job flow with Robolectric and the local backend: going available, accepting or
 * declining an offer, the jobs list, the map of an offer's stops, and job lists and bonuses pushed
 * over MQTT. Most tests prepare state by calling the backend's HTTP endpoints directly through
 * TestServers.http. They then store the returned job list in SharedPreferencesManager, so the
 * screens start from the same data the backend holds. After driving a screen, a test checks both
 * the app's stored state and the backend's jobs, availability or earnings report. setUp logs in
 * worker 101 with the restricted, dispatcher and cook flags set to false, and tearDown stops the
 * backend.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;
import br.com.solvovia.ilocate.app.controller.activity.JobsActivity;
import br.com.solvovia.ilocate.app.controller.activity.MapActivity;
import br.com.solvovia.ilocate.app.controller.activity.NewJobActivity;
import br.com.solvovia.ilocate.app.controller.mqtt2.Subscriptions;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import localbackend.Backend;

/**
 * Availability, job offers, the jobs list, the map, and what the backend pushes about jobs (J10, J12,
 * J13, J19, J53, J54), against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsAndOffersTest {

    /**
     * A new backend is started for each test; its State holds the jobs, the availability map and
     * the data behind the earnings report.
     */
    private Backend backend;
    /**
     * Used as the context for the MQTT listeners and to read the activities they start outside any
     * activity.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        app = RuntimeEnvironment.getApplication();
        // The three mode flags are set to false explicitly, so every test starts from the same
        // login configuration.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João\",\"RESTRICTED_MODE\":false,"
                        + "\"DISPATCHER_COL_ENTREGA\":false,\"workerDiskCook\":false}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The worker goes available on the backend, which creates a job and offers it; the app stores the list. */
    private Job offeredJob() throws Exception {
        // Order matters: the worker is made available, a job is created, and only then is the list
        // fetched; the last entry of that list is returned as the new offer.
        TestServers.http(backend, "GET", "api/worker/changeAvailability?workerId=101&available=true", null);
        TestServers.http(backend, "POST", "admin/job", "{}");
        JobListRequest jobs = GsonHelper.getInstance().parseString(
                TestServers.http(backend, "GET", "api/worker/jobList?workerId=101", null), JobListRequest.class);
        SharedPreferencesManager.shared().setJobListRequest(jobs, null);
        return jobs.getData().getJobList().get(jobs.getData().getJobList().size() - 1);
    }

    /**
     * Linear search of the backend's jobs by id; it returns null when the id is absent, so chained
     * calls on the result would throw.
     */
    private JsonObject backendJob(long id) {
        for (JsonObject job : backend.getState().jobs) {
            if (job.get("id").getAsLong() == id) {
                return job;
            }
        }
        return null;
    }

    /**
     * Opens the offer screen the way the app does, with the job id passed as a long extra under
     * EXTRA_JOB.
     */
    private static Activity offerScreen(Job job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewJobActivity.class)
                .putExtra(Constants.EXTRA_JOB, job.getId().longValue());
        return Robolectric.buildActivity(NewJobActivity.class, intent).setup().get();
    }

    @Test
    public void goingAvailableSendsTheRequestAndFlipsTheState() throws Exception {
        final FragmentActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.availability_button).performClick();
        // Once the change is applied, the home_content fragment is removed; that removal is the
        // sign that the availability request has completed.
        TestServers.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_content) == null);

        assertTrue(AvailabilityBO.shared().isAvailable());
        // The backend's availability map is keyed by a Long worker id, hence 101L.
        assertEquals(Boolean.TRUE, backend.getState().availability.get(101L));

        shadowOf(home).clickMenuItem(R.id.action_go_unavailable);
        // Going unavailable from the menu brings the home_content fragment back.
        TestServers.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_content) != null);
        assertFalse(AvailabilityBO.shared().isAvailable());
        assertEquals(Boolean.FALSE, backend.getState().availability.get(101L));
    }

    @Test
    public void anAcceptedOfferReportsOkAndTheJobBecomesTheWorkers() throws Exception {
        Job job = offeredJob();
        final Activity offer = offerScreen(job);
        // The static visible flag must be set while the offer screen is showing.
        assertTrue(NewJobActivity.visible);
        offer.findViewById(R.id.accept_button).performClick();
        // The screen finishes only after the accept request has returned, so the checks below see
        // the final state.
        TestServers.waitUntil(offer::isFinishing);

        assertEquals(Constants.NEW_JOB_RESULT_OK, shadowOf(offer).getResultCode());
        assertEquals("ONGOING", backendJob(job.getId()).get("status").getAsString());
        assertEquals(101L, backendJob(job.getId()).get("workerId").getAsLong());
        // The app's stored job list must show the accepted job as ONGOING as well, not just the
        // backend.
        assertEquals("ONGOING", SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().get(0).getStatus());
    }

    /** Rejected jobs in the worker's earnings report. */
    private long declinedInTheReport() throws Exception {
        // Reads data.rejectedJobs.jobsCount from the report; the test reads it before and after
        // declining, so it does not depend on the seeded count.
        return new JsonParser().parse(TestServers.http(backend, "GET", "api/worker/financialList?workerId=101", null))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("rejectedJobs").get("jobsCount").getAsLong();
    }

    @Test
    public void aDeclinedOfferIsGoneAndCountedInTheEarnings() throws Exception {
        Job job = offeredJob();
        long declined = declinedInTheReport();
        final Activity offer = offerScreen(job);
        offer.findViewById(R.id.decline_button).performClick();
        TestServers.waitUntil(offer::isFinishing);

        assertEquals(Constants.NEW_JOB_RESULT_DECLINED, shadowOf(offer).getResultCode());
        assertTrue(SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().isEmpty());
        // Declining removes the workerId from the backend job, leaving the job unassigned.
        assertFalse(backendJob(job.getId()).has("workerId"));
        // The raw JSON must contain an empty jobList for this worker.
        assertTrue(TestServers.http(backend, "GET", "api/worker/jobList?workerId=101", null).contains("\"jobList\":[]"));
        // Declining adds exactly one to the rejected count in the report.
        assertEquals(declined + 1, declinedInTheReport());
    }

    @Test
    public void aJobTheAppFinishedIsNotListedWhileItsLastUpdatesArePending() throws Exception {
        Job job = offeredJob();
        // The job is accepted on the backend directly, without going through the app's offer
        // screen.
        TestServers.http(backend, "GET", "api/worker/acceptJobWithWorker?workerId=101&jobId=" + job.getId(), null);
        SharedPreferencesManager.shared().setJobListRequest(GsonHelper.getInstance().parseString(
                TestServers.http(backend, "GET", "api/worker/jobList?workerId=101", null), JobListRequest.class), null);
        // finished on the app (OngoingJobActivity), its last update still in the offline queue (OfflineJob.onAdded)
        JobsBO.setJobStatus(job.getId(), Job.STATUS_COMPLETED);
        JobsBO.setJobSychronized(false, job.getId());

        FragmentActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        final RecyclerView list = jobs.findViewById(R.id.jobs_list);
        // The refresh spinner stops when the list load ends, so this wait makes the item count
        // meaningful.
        TestServers.waitUntil(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        // The backend still says ONGOING because the local completion was never sent.
        assertEquals("ONGOING", backendJob(job.getId()).get("status").getAsString());
        assertEquals(1, list.getAdapter().getItemCount());
        // The single row has view type 2, the same type the empty list shows in the next test, so
        // the pending job is hidden.
        assertEquals(2, list.getAdapter().getItemViewType(0));
    }

    @Test
    public void theJobsListShowsNewOngoingAndEmptyRowsAndOpensAnOffer() throws Exception {
        final FragmentActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        final JobsFragment fragment = (JobsFragment) jobs.getSupportFragmentManager().findFragmentById(R.id.jobs_fragment);
        final RecyclerView list = jobs.findViewById(R.id.jobs_list);
        TestServers.waitUntil(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
        // With no jobs on the backend, the list shows one row of type 2.
        assertEquals(2, list.getAdapter().getItemViewType(0));

        Job accepted = offeredJob();
        TestServers.http(backend, "GET", "api/worker/acceptJobWithWorker?workerId=101&jobId=" + accepted.getId(), null);
        // The first job is accepted on the backend and the second is left as an open offer, so the
        // list holds one job of each kind.
        Job offered = offeredJob();
        // The refresh is triggered by calling the listener directly instead of making a swipe
        // gesture.
        new JobsFragment.SwipeRefreshListener(fragment).onRefresh();
        TestServers.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        // The ongoing job comes first with view type 1, and the open offer comes second with view
        // type 0.
        assertEquals(0, list.getAdapter().getItemViewType(1));

        // Clicking position 1, the offer, must start NewJobActivity with the offered job's id.
        fragment.onItemClick(null, null, 1, 0);
        Intent next = shadowOf(jobs).getNextStartedActivity();
        assertEquals(NewJobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(offered.getId().longValue(), next.getLongExtra(Constants.EXTRA_JOB, -1));
        fragment.onItemClick(null, null, 0, 0);
        next = shadowOf(jobs).getNextStartedActivity();
        // Position 0, the ongoing job, opens a screen whose class name ends in OngoingJobActivity
        // and receives the accepted job's id.
        assertTrue(next.getComponent().getClassName().endsWith(".OngoingJobActivity"));
        assertEquals(accepted.getId().longValue(), next.getLongExtra(Constants.EXTRA_JOB, -1));
    }

    @Test
    public void aStopOfTheOfferOpensTheMapWithTheJobsStops() throws Exception {
        Activity offer = offerScreen(offeredJob());
        ((NewJobFragment) ((FragmentActivity) offer).getSupportFragmentManager()
                .findFragmentById(R.id.new_job_content)).showMap();
        Intent intent = shadowOf(offer).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());

        Activity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        final GoogleMap[] drawn = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.map)).getMapAsync(m -> drawn[0] = m);
        TestServers.waitUntil(() -> drawn[0] != null);

        // The map shows three markers for the offer's stops; the second marker's title is the
        // stop's number followed by its address, and the camera centers on latitude -23.5489.
        assertEquals(3, drawn[0].getMarkers().size());
        assertEquals("Ponto 2: Avenida Paulista, 1578, Bela Vista, São Paulo", drawn[0].getMarkers().get(1).getTitle());
        assertEquals(-23.5489, drawn[0].getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void aJobListPushedOverMqttOpensHomeAndTheOffer() throws Exception {
        // Availability is set to true and broadcast before the push arrives.
        AvailabilityBO.shared().setAvailabilityAndBroadcast(true, app);
        Job job = offeredJob();
        // The stored list is cleared, so the non-null check at the end proves that the pushed list
        // was stored.
        SharedPreferencesManager.shared().updateJobListRequest(null);
        // The backend's job-list JSON is passed straight to the JOB_LIST listener, as if it had
        // arrived over MQTT.
        Subscriptions.JOB_LIST.getListener().parse(TestServers.http(backend, "GET", "api/worker/jobList?workerId=101", null), app);

        // The listener starts HomeActivity from the application context, which is why the
        // application's shadow is read here.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent offer;
        do { // past the permission request
            offer = shadowOf(homeActivity).getNextStartedActivity();
        } while (offer.getComponent() == null);
        assertEquals(NewJobActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(job.getId().longValue(), offer.getLongExtra(Constants.EXTRA_JOB, -1));
        assertNotNull(SharedPreferencesManager.shared().getJobListRequest());
    }

    @Test
    public void aBonusPushedOverMqttShowsItsDialogWhileValid() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The bonus dialog is shown only after the app config is in LocalCache, so the test waits
        // for HomeActivity to cache APP_CONFIG before pushing.
        TestServers.waitUntil(() -> LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class) != null);
        // The payload holds only a lifespan of 30; the dialog text therefore comes from the app
        // rather than from the payload.
        Subscriptions.BONUS.getListener().parse("{\"lifespan\":30}", app);
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Esta entrega paga um valor extra por distância.", message.getText().toString());
    }
}
