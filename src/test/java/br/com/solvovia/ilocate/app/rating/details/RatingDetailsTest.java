/*
 * Checks the path from the rating stars to the rating details screen against a local backend, with
 * a login for worker 101 saved before the test. The stars are drawn into a plain host activity,
 * and clicking them records an intent instead of opening a screen. That intent then builds
 * RatingDetailsActivity, whose list fills once the backend answers. texts() flattens a row's views
 * into its strings, so single rows can be checked.
 */
package br.com.solvovia.ilocate.app.rating.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.rating.details.navigator.RatingDetailsActivity;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RatingUtils;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RatingDetailsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        // The saved worker id becomes the "101" extra checked below, and the saved name is the one
        // the details screen shows.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João Silva\"}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Depth first, a parent's own text before its children's; unlike the copy in the SOS test it
     * also collects hidden views, and Button counts because it extends TextView.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** J45: the stars open the worker's rating details, filled from the backend. */
    @Test
    public void theStarsOpenTheRatingDetailsFromTheBackend() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout stars = new LinearLayout(home);
        RatingUtils.showRatingDrawer(home, stars, 4.8);
        // The click goes into the intent that Robolectric records, which getNextStartedActivity
        // returns instead of opening the screen.
        stars.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("101", open.getStringExtra(RatingDetailsActivity.EXTRA_WORKER_ID));

        // Built from the recorded intent, so the screen loads the same worker.
        final Activity details = Robolectric.buildActivity(RatingDetailsActivity.class, open).setup().get();
        final ListView list = (ListView) details.findViewById(R.id.list_view);
        // The list fills only after the backend answers, so the test polls until the adapter has
        // rows.
        TestServers.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("João Silva", ((TextView) details.findViewById(R.id.worker_name_text_view)).getText().toString());
        // The same 4.8 handed to showRatingDrawer is shown as the total score.
        assertEquals("4.8", ((TextView) details.findViewById(R.id.total_score_text_view)).getText().toString());
        // 3 criteria, 2 highlights, the comments header and 2 comments
        assertEquals(8, list.getAdapter().getCount());
        // Row 0 is the first criterion; a null convertView makes the adapter inflate a new row.
        View criteria = list.getAdapter().getView(0, null, list);
        assertEquals("Pontualidade", texts(criteria).get(0));
        assertEquals(95, ((ProgressBar) criteria.findViewById(R.id.progress_bar)).getProgress());
        // Rows 0 to 2 are criteria, 3 and 4 highlights, 5 the comments header, so row 6 is the
        // first comment.
        assertEquals("“Muito educado e rápido.”", texts(list.getAdapter().getView(6, null, list)).get(0));
        // The loader is hidden once the data is shown.
        assertEquals(View.GONE, details.findViewById(R.id.loader).getVisibility());
    }
}
