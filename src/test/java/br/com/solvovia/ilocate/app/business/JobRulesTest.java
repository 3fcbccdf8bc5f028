/*
 * Pins the rules the job screens use: counting active jobs and finding the first ongoing one,
 * merging the server's job list with local copies, changing a stored job's status, which stops an
 * offer shows under different login flags, and bonus expiry. Jobs are parsed from JSON that always
 * carries the same three stops. Logins are swapped through the shared preferences between
 * assertions, and the offer adapter built before any login still follows whichever login is
 * current.
 */
package br.com.solvovia.ilocate.app.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.NewJobPlacesAdapter;
import br.com.solvovia.ilocate.app.controller.mqtt2.parser.BonusParser;
import br.com.solvovia.ilocate.app.model.BonusMessage;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The rules the job screens rest on: job status, the stops an offer lists, and bonus expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    /**
     * Each address has the form street, number, district, city, and the number is the part that
     * the offer rows leave out.
     */
    private static final String STOPS = "\"jobItemList\":[{\"geoAddress\":\"Rua A, 10, Centro, Cidade\"},"
            + "{\"geoAddress\":\"Rua B, 20, Centro, Cidade\"},{\"geoAddress\":\"Rua C, 30, Centro, Cidade\"}]";

    private static Job job(long id, String status) {
        return GsonHelper.getInstance().parseString("{\"id\":" + id + ",\"status\":\"" + status + "\"," + STOPS + "}", Job.class);
    }

    /**
     * Replaces the stored login. RESTRICTED_MODE and workerDiskCook are the flags whose effect on
     * the offer adapter is checked below.
     */
    private static void login(boolean restricted, boolean diskCook) {
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"RESTRICTED_MODE\":" + restricted
                        + ",\"workerDiskCook\":" + diskCook + "}}", LoginRequest.class));
    }

    @Test
    public void jobStatusRules() {
        List<Job> jobs = Arrays.asList(job(1, "COMPLETED"), job(2, "ALLOCATING"), job(3, "ONGOING"), job(4, "ONGOING"));
        // Of the four jobs only the COMPLETED one is left out, so ALLOCATING counts as active.
        assertEquals(3, JobsBO.countActiveJobs(jobs));
        // The first ongoing job in list order is id 3, not 4. With no ongoing job in the list the
        // result is null.
        assertEquals(Long.valueOf(3), JobsBO.getFirstOngoingJob(jobs).getId());
        assertNull(JobsBO.getFirstOngoingJob(jobs.subList(0, 2)));

        // the server's list wins, except a local copy that still has requests to send
        Job pending = job(3, "ONGOING");
        pending.setPendingRequests(1);
        // Local list (3 with a pending request, 5) and server list (2, 3): the result has the
        // server's two jobs, with id 3 replaced by the local copy, and 5 is dropped because the
        // server does not list it.
        List<Job> merged = JobsBO.mergeJobLists(Arrays.asList(pending, job(5, "ONGOING")), jobs.subList(1, 3));
        assertEquals(2, merged.size());
        assertSame(pending, merged.get(1));

        // Stores a job list holding only job 2, which setJobStatus then finds by id and changes
        // within the stored list.
        SharedPreferencesManager.shared().setJobListRequest(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"jobList\":[" + GsonHelper.getInstance().toJson(job(2, "ALLOCATING")) + "]}}",
                JobListRequest.class), null);
        JobsBO.setJobStatus(2L, "ONGOING");
        assertEquals("ONGOING", SharedPreferencesManager.shared().getJobListRequest().getData().getJobList().get(0).getStatus());
    }

    @Test
    public void anOfferListsOnlyTheFirstStopInRestrictedModeAndNoAddressForDiskCook() {
        // The adapter is built before any login, and getCount reads the current login on each
        // call.
        NewJobPlacesAdapter adapter = new NewJobPlacesAdapter(job(1, "ALLOCATING"));
        login(false, false);
        assertEquals(3, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, null, parent);
        // Place numbers count from 1, so position 1 shows '2'.
        assertEquals("2", ((TextView) row.findViewById(R.id.place_number)).getText().toString());
        // The number is removed from the address and the remaining parts are joined again, leaving
        // double spaces: 'Rua B, 20, Centro, Cidade' gives 'Rua B,  Centro,  Cidade'.
        assertEquals("Rua B,  Centro,  Cidade", ((TextView) row.findViewById(R.id.address)).getText().toString());

        login(true, false);
        assertEquals(1, adapter.getCount());

        login(false, true);
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.address).getVisibility());
    }

    @Test
    public void aBonusIsValidForItsLifespanFromArrival() {
        BonusMessage bonus = new BonusMessage();
        bonus.setLifespan(30L);
        // The lifespan is in minutes: with a lifespan of 30, a bonus from 29 minutes ago is valid
        // and one from 31 minutes ago is not.
        bonus.setTimestamp(System.currentTimeMillis() - 29 * 60_000L);
        assertTrue(bonus.isValid());
        bonus.setTimestamp(System.currentTimeMillis() - 31 * 60_000L);
        assertFalse(bonus.isValid());

        // the arrival time counts, not the server's: an old timestamp with a lifespan left is kept
        new BonusParser().parse("{\"timestamp\":1,\"lifespan\":10}", RuntimeEnvironment.getApplication());
        // The parser posts the bonus as a sticky EventBus event, and the lifespan of 10 shows it
        // is the message just parsed.
        assertEquals(Long.valueOf(10), EventBus.getDefault().getStickyEvent(BonusMessage.class).getLifespan());
        // Cleared so the check below sees only what the zero-lifespan message posts.
        EventBus.getDefault().removeAllStickyEvents();
        new BonusParser().parse("{\"lifespan\":0}", RuntimeEnvironment.getApplication());
        // A zero lifespan posts no bonus.
        assertNull(EventBus.getDefault().getStickyEvent(BonusMessage.class));
    }
}
