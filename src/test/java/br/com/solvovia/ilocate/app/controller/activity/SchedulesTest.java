/*
 * Runs the schedule screens against the seeded local backend as worker 101, whose login is stored
 * in shared preferences before each test. The shift schedule list shows per-day vacancy totals or
 * the booked period, and the tests book and cancel through its chained dialogs (period filter,
 * details, confirmation), all shown under one fragment tag. A second flow starts at the hub list:
 * a hub where the worker already has a week booked opens the week view, otherwise the creator.
 * Results are checked both on screen and by counting the backend's booking records per worker,
 * shift and day.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.TestServers;
import br.com.solvovia.ilocate.app.controller.shift2.ConfirmationFragment;
import br.com.solvovia.ilocate.app.controller.shift2.PeriodFilterFragment;
import br.com.solvovia.ilocate.app.controller.shift2.ShiftDetailsDialogFragment;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import localbackend.Backend;

/**
 * The schedule jobs, worker joao (101) against the seeded backend: each day has lunch 11h-15h (Hub
 * Centro, 3 vacancies) and 10h-14h (Hub Paulista, 2), dinner 18h-23h (Hub Centro, 2) and 19h-23h (Hub
 * Paulista, 1); joao booked 18h-23h in two days, maria 19h-23h tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Started fresh for each test, so bookings made or cancelled by one test do not reach the
     * next.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.startBackend();
        // Without a stored login carrying workerId 101 the screens would have no worker to load or
        // book for.
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"João\"}}", LoginRequest.class));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The views of row `row` (0 = tomorrow) of the activity's schedule list, once the list shows. */
    private static ViewGroup row(Activity activity, int row) throws Exception {
        // Rows are only created by a layout pass, which the test environment does not run by
        // itself, so each poll measures the list 720 wide and up to 4000 tall and lays it out
        // until index `row` exists.
        final ViewGroup list = activity.findViewById(R.id.schedule_list);
        TestServers.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, list.getMeasuredHeight());
            return list.getChildCount() > row;
        });
        return (ViewGroup) list.getChildAt(row);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(AppCompatActivity activity, Class<?> type) throws Exception {
        // Every shift dialog uses the tag shiftDialog, so waiting for the tag alone could return
        // the previous dialog; the wait is for the requested class.
        TestServers.waitUntil(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentByTag("shiftDialog")));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shiftDialog");
    }

    private static void yes(DialogFragment confirmation) {
        ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int bookings(long workerId, long shiftId, int inDays) {
        // Counts backend bookings for that worker and shift on today plus inDays, matching the
        // date as its ISO string, for example tomorrow for inDays 1.
        return (int) backend.getState().shiftBookings.stream().filter(b -> b.workerId == workerId && b.shiftId == shiftId
                && b.date.equals(LocalDate.now().plusDays(inDays).toString())).count();
    }

    @Test
    public void theShiftScheduleShowsTheWeekFromTheBackend() throws Exception {
        Activity activity = Robolectric.buildActivity(ShiftScheduleActivity.class).setup().get();
        // Tomorrow's lunch total is 3 + 2 = 5 across both hubs; dinner is 2 + 1, minus maria's
        // 19h-23h booking, which gives 2.
        assertEquals("5 vagas", text(row(activity, 0), R.id.lunch_vacancy));
        assertEquals("2 vagas", text(row(activity, 0), R.id.dinner_vacancy));
        // In two days joao holds the 18h-23h dinner, so the row shows the booked period instead of
        // a vacancy count.
        assertEquals("Agendado", text(row(activity, 1), R.id.dinner_vacancy_header));
        assertEquals("18h-23h", text(row(activity, 1), R.id.dinner_vacancy));
    }

    @Test
    public void aBookedPeriodShowsAsBookedAfterReload() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(ShiftScheduleActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.lunch_container).performClick();

        ListView periods = ((AlertDialog) dialog(activity, PeriodFilterFragment.class).getDialog()).getListView();
        // One entry per lunch shift that day: 11h-15h and 10h-14h.
        assertEquals(2, periods.getAdapter().getCount());
        periods.performItemClick(null, 0, 0);
        yes(dialog(activity, ConfirmationFragment.class));
        // Shift id 1 is expected to be the first period listed, booked for tomorrow.
        TestServers.waitUntil(() -> bookings(101, 1, 1) == 1);

        // A new activity reloads from the backend, so the booked label proves the booking was
        // stored, not only drawn.
        Activity reloaded = Robolectric.buildActivity(ShiftScheduleActivity.class).setup().get();
        assertEquals("11h-15h", text(row(reloaded, 0), R.id.lunch_vacancy));
    }

    @Test
    public void aShiftsDetailsCancelIt() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(ShiftScheduleActivity.class).setup().get();
        row(activity, 1).findViewById(R.id.dinner_container).performClick();

        DialogFragment details = dialog(activity, ShiftDetailsDialogFragment.class);
        assertEquals("Hub Centro", text(details.getDialog().getWindow().getDecorView(), R.id.details_hub));
        details.getDialog().findViewById(R.id.delete_shift_button).performClick();
        yes(dialog(activity, ConfirmationFragment.class));

        // After the cancel, the row for two days from now shows a count again: 2 at Hub Centro
        // plus 1 at Hub Paulista gives 3.
        TestServers.waitUntil(() -> "3 vagas".equals(text(row(activity, 1), R.id.dinner_vacancy)));
        assertEquals(0, bookings(101, 2, 2));
    }

    private Intent openHub(String name) throws Exception {
        Activity hubs = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        ListView list = hubs.findViewById(R.id.hub_list);
        TestServers.waitUntil(() -> list.getAdapter() != null);
        // Assumes the hub list holds exactly two entries: anything other than item 0 is taken to
        // be item 1.
        int position = name.equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(null, position, 0);
        // The tap is handled after an asynchronous call, so the started activity is polled for
        // instead of read at once.
        TestServers.waitUntil(() -> shadowOf(hubs).peekNextStartedActivity() != null);
        return shadowOf(hubs).getNextStartedActivity();
    }

    @Test
    public void theWeeklyScheduleShowsABookedWeekAndCancelsIt() throws Exception {
        Intent week = openHub("Hub Centro");
        // joao already has the 18h-23h Centro dinner booked, so this hub opens the week view
        // rather than the creator.
        assertEquals(ScheduleViewActivity.class.getName(), week.getComponent().getClassName());

        Activity view = Robolectric.buildActivity(ScheduleViewActivity.class, week).setup().get();
        assertEquals("18h - 23h", text(row(view, 1), R.id.dinner_vacancy));
        row(view, 1).findViewById(R.id.dinner_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> bookings(101, 2, 2) == 0);
    }

    @Test
    public void theWeeklyScheduleBooksTheChosenShifts() throws Exception {
        Intent week = openHub("Hub Paulista");
        // joao has nothing booked at Hub Paulista, so the creator opens instead.
        assertEquals(ScheduleCreatorActivity.class.getName(), week.getComponent().getClassName());

        Activity creator = Robolectric.buildActivity(ScheduleCreatorActivity.class, week).setup().get();
        // Hub Paulista's only dinner tomorrow has 1 vacancy, and maria holds it, so none are left.
        assertEquals("Sem vagas", text(row(creator, 0), R.id.dinner_vacancy));
        row(creator, 0).findViewById(R.id.lunch_container).performClick();
        final AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        // Picking the first lunch option fills the row with the 10h-14h shift before anything is
        // saved.
        assertEquals("10h - 14h", text(row(creator, 0), R.id.lunch_vacancy));

        // Child 7 is the row holding the save button, after the day rows.
        row(creator, 7).findViewById(R.id.save_schedule_btn).performClick();
        // The dialog shown after saving replaces the options dialog; waiting for it ensures the
        // save request has finished before the bookings are counted.
        TestServers.waitUntil(() -> ShadowDialog.getLatestDialog() != options);
        // Shift id 3 is the one expected for the 10h-14h lunch booked tomorrow.
        assertEquals(1, bookings(101, 3, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServers.waitUntil(() -> shadowOf(creator).peekNextStartedActivity() != null);
        assertEquals(ScheduleActivity.class.getName(), shadowOf(creator).getNextStartedActivity().getComponent().getClassName());
        assertTrue(creator.isFinishing());
        // With a week now booked there, the same hub opens the week view instead of the creator.
        assertEquals(ScheduleViewActivity.class.getName(), openHub("Hub Paulista").getComponent().getClassName());
    }
}
