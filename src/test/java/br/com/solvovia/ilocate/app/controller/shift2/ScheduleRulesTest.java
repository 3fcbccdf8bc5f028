/*
 * Checks the schedule screens' rules: which periods count as having a vacancy, what a slot click
 * reports through ShiftScheduleAdapter, how ScheduleListAdapter counts a week's vacancies and
 * reports clicks, and how ShiftPeriodAdapter sets a recycled row's badge. Fixtures are built by
 * the shift helper. RecyclerView adapters go through laidOut, so their rows exist as child views
 * the test can read and click.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.ScheduleListAdapter;
import br.com.solvovia.ilocate.app.model.shift.ScheduleDate;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDate;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;
import br.com.solvovia.ilocate.app.model.shift2.ShiftSchedule;
import br.com.solvovia.ilocate.app.model.shift2.ShiftType;

/** The rules the schedule screens rest on: vacancies, what a slot reports, the week's rows. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Generic over Shift so one helper fills both shift models; the call with the older model's
     * Shift compiles only because that class is a subtype of this Shift. Every fixture gets the
     * same one-hour span, gain 50 and incentive 0, so tests differ only in id, meal, availability
     * and vacancy count.
     */
    private static <S extends Shift> S shift(S s, long id, boolean dinner, Boolean available, Integer vacancies) {
        s.setId(id);
        s.setDinner(dinner);
        s.setAvailable(available);
        s.setVacancyCounter(vacancies);
        s.setFrom(0L);
        s.setTo(3600000L);
        s.setGain(50.0);
        s.setIncentive(0.0);
        return s;
    }

    /**
     * A RecyclerView creates no children until it is measured and laid out. The exact 720 px width
     * and 4 000 px height limit leave room for every row of these small lists, so getChildAt can
     * reach each one.
     */
    private RecyclerView laidOut(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyPeriodsWithAVacancyAreOffered() {
        Shift open = shift(new Shift(), 1, false, true, 2);
        Shift unflagged = shift(new Shift(), 2, false, null, 1);
        List<Shift> all = Arrays.asList(open, shift(new Shift(), 3, false, false, 4), shift(new Shift(), 4, false, true, 0), unflagged,
                shift(new Shift(), 5, false, true, null));
        // Kept are the available shift with 2 vacancies and the one with availability unset and 1
        // vacancy. Dropped are the unavailable one, the one with zero vacancies and the one with
        // an unset counter. Input order is preserved.
        assertEquals(Arrays.asList(open, unflagged), PeriodFilterFragment.withVacancy(all));
    }

    @Test
    public void aSlotReportsItsOwnDateMealCounterAndShift() {
        ShiftDate date = new ShiftDate();
        date.setDate(86400000L);
        date.setShiftScheduleId(7L);
        date.setLunchVacancyCounter(0L);
        date.setDinnerVacancyCounter(3L);
        Shift booked = shift(new Shift(), 9, false, true, 1);
        ShiftDate bookedDate = new ShiftDate();
        bookedDate.setDate(2 * 86400000L);
        bookedDate.setLunchShift(booked);
        ShiftSchedule schedule = new ShiftSchedule();
        schedule.setRemoveText("Cancele com antecedência.");
        final List<ShiftDateSelection> clicked = new ArrayList<>();
        // clicked::add collects each selection in click order.
        ShiftScheduleAdapter adapter = new ShiftScheduleAdapter(schedule, clicked::add);
        adapter.setDataset(Arrays.asList(date, bookedDate));

        RecyclerView list = laidOut(adapter);
        // A counter of 0 reads "Sem vagas" and 3 reads "3 vagas".
        assertEquals("Sem vagas", text(list.getChildAt(0), R.id.lunch_vacancy));
        assertEquals("3 vagas", text(list.getChildAt(0), R.id.dinner_vacancy));
        list.getChildAt(0).findViewById(R.id.dinner_container).performClick();
        list.getChildAt(1).findViewById(R.id.lunch_container).performClick();

        ShiftDateSelection dinner = clicked.get(0), lunch = clicked.get(1);
        assertEquals(Boolean.TRUE, dinner.getDinner());
        // A dinner click on a slot with no booked shift reports the date's dinner counter and
        // schedule id, with no shift attached.
        assertEquals(Long.valueOf(3), dinner.getVacancyCounter());
        assertEquals(Long.valueOf(7), dinner.getShiftScheduleId());
        assertNull(dinner.getShift());
        // The booked lunch slot reports its adapter position, its booked shift and the schedule's
        // remove text.
        assertEquals(1, lunch.getPosition());
        assertEquals(Boolean.FALSE, lunch.getDinner());
        assertEquals(booked.getId(), lunch.getShift().getId());
        assertEquals("Cancele com antecedência.", lunch.getRemoveInstructions());
    }

    @Test
    public void theWeeksRowsCountAvailableVacanciesAndReportTheirMeal() {
        ScheduleDate date = new ScheduleDate();
        date.setDayOfWeek(86400000L);
        // Two dinner shifts, of which only one is available (with 2 vacancies), and one
        // unavailable lunch shift.
        date.setShiftList(new br.com.solvovia.ilocate.app.model.shift.Shift[] {
                shift(new br.com.solvovia.ilocate.app.model.shift.Shift(), 1, true, true, 2),
                shift(new br.com.solvovia.ilocate.app.model.shift.Shift(), 2, true, false, 3),
                shift(new br.com.solvovia.ilocate.app.model.shift.Shift(), 3, false, false, 4)});
        final List<String> seen = new ArrayList<>();
        ScheduleListAdapter adapter = new ScheduleListAdapter(new ScheduleListAdapter.ScheduleListObserver() {
            public void onScheduleClick(ScheduleDate data, List<br.com.solvovia.ilocate.app.model.shift.Shift> shifts, boolean dinner, int id) {
                seen.add((dinner ? "dinner:" : "lunch:") + (shifts == null ? "none" : shifts.size()));
            }

            public boolean onScheduleLongClick(ScheduleDate data, List<br.com.solvovia.ilocate.app.model.shift.Shift> shifts, boolean dinner, int id) {
                return false;
            }

            public void onSaveClick() {
                seen.add("save");
            }

            public boolean onSaveLongClick() {
                return false;
            }
        }, "Salvar");
        adapter.setList(Collections.singletonList(date));

        RecyclerView list = laidOut(adapter);
        // One row for the date plus a final row holding the save button.
        assertEquals(2, list.getChildCount());
        // Only the available dinner shift counts, so the unavailable one's 3 vacancies are not
        // added. The lunch side, with no available shift, shows "Sem vagas".
        assertEquals("2 vagas", text(list.getChildAt(0), R.id.dinner_vacancy));
        assertEquals("Sem vagas", text(list.getChildAt(0), R.id.lunch_vacancy));
        list.getChildAt(0).findViewById(R.id.dinner_container).performClick();
        list.getChildAt(0).findViewById(R.id.lunch_container).performClick();
        list.getChildAt(1).findViewById(R.id.save_schedule_btn).performClick();
        // The dinner click hands over both dinner shifts, available or not, while the lunch click
        // hands over null; the save row calls onSaveClick.
        assertEquals(Arrays.asList("dinner:2", "lunch:none", "save"), seen);
    }

    @Test
    public void aRecycledPeriodRowShowsItsOwnBadge() {
        Shift guaranteed = shift(new Shift(), 1, false, true, 1);
        guaranteed.setShiftType(ShiftType.GUARANTEED);
        Shift dedicated = shift(new Shift(), 2, false, true, 1);
        dedicated.setShiftType(ShiftType.DEDICATED);
        ShiftPeriodAdapter adapter = new ShiftPeriodAdapter(context, R.layout.item_shift_period, Arrays.asList(guaranteed, dedicated));
        FrameLayout parent = new FrameLayout(context);

        // A guaranteed shift shows no type badge.
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.shift_type).getVisibility());
        // Passing the first row back as convertView makes the adapter reuse it, so the badge
        // hidden for the guaranteed shift must be shown again for the dedicated one.
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shift_type).getVisibility());
        assertEquals("DEDICADO", text(row, R.id.shift_type));
        // The incentive text is filled even though the incentive is 0.
        assertFalse(text(row, R.id.incentive_text).isEmpty());
    }
}
