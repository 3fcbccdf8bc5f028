/*
 * Shows one open week as a list of dates, where the worker picks at most one lunch and one dinner
 * shift per date and books all picks in one request. pick stores each choice on the ScheduleDate
 * objects themselves, and onSaveClick reads the picks back from the adapter's list. A tap offers
 * the slot's bookable shifts in a dialog, whose OptionListener stores the choice; a long press
 * clears it. The save answer goes to ScheduleAnswerListener, whose OK restarts the hub list
 * through StartOverListener.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.ScheduleListAdapter;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.shift.ScheduleDate;
import br.com.solvovia.ilocate.app.model.shift.ScheduleWeek;
import br.com.solvovia.ilocate.app.model.shift.Shift;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * An open week of a hub (extra ScheduleActivity.EXTRA_WEEK): a tap on a slot picks one of its
 * shifts, a long press clears it, and the footer button books the picked shifts together; then the
 * weekly schedule starts over (StartOverListener).
 */
@Deprecated
public class ScheduleCreatorActivity extends SouNormemexActivity implements ScheduleListAdapter.ScheduleListObserver {

    private ScheduleListAdapter adapter;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_week);
        // The week must be present in the extra; the toolbar title falls back to the generic
        // schedule title when the week has no hub.
        ScheduleWeek week = (ScheduleWeek) getIntent().getSerializableExtra(ScheduleActivity.EXTRA_WEEK);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(week.getHub() != null ? week.getHub().getName() : getString(R.string.weekly_schedule_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new ScheduleCreatorBackListener(this));

        TextView rule = (TextView) findViewById(R.id.week_rule);
        rule.setText(week.getRuleMessage());
        // The rule banner is hidden when the week carries no rule message.
        rule.setVisibility(week.getRuleMessage() != null ? View.VISIBLE : View.GONE);
        loading = findViewById(R.id.loading);

        adapter = new ScheduleListAdapter(this, getString(R.string.schedule_save));
        adapter.setList(Arrays.asList(week.getDates()));
        RecyclerView list = (RecyclerView) findViewById(R.id.schedule_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * The shifts of a slot that can still be picked: available, with a vacancy.
     */
    static List<Shift> options(List<Shift> shifts) {
        // A shift must be available and have a positive vacancy count; a null count counts as
        // full. Example: shifts (available, 2), (available, 0) and (unavailable, 3) leave only the
        // first.
        List<Shift> options = new ArrayList<>();
        for (Shift shift : shifts) {
            if (shift.isAvailable() && shift.getVacancyCounter() != null && shift.getVacancyCounter() > 0) {
                options.add(shift);
            }
        }
        return options;
    }

    @Override
    public void onScheduleClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id) {
        // A null shift list is treated like one with no options, so the slot only gets the
        // no-vacancy toast.
        List<Shift> options = shifts != null ? options(shifts) : new ArrayList<Shift>();
        if (options.isEmpty()) {
            Toast.makeText(this, R.string.no_vacancy, Toast.LENGTH_SHORT).show();
            return;
        }
        // Labels are built in the order of options, so the dialog's item index maps straight back
        // to a shift in OptionListener.
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ShiftScheduleActivity.hours(options.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.shift_period_title)
                .setItems(labels, new OptionListener(data, options, dinner, id))
                .show();
    }

    @Override
    public boolean onScheduleLongClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id) {
        // Returning false when the slot has no pick leaves the long press unconsumed; otherwise
        // the pick is cleared.
        if ((dinner ? data.getDinnerShift() : data.getLunchShift()) == null) {
            return false;
        }
        pick(data, null, dinner, id);
        return true;
    }

    /**
     * id is the row position passed in by the adapter callback; only that row is redrawn after the
     * pick changes.
     */
    private void pick(ScheduleDate data, Shift shift, boolean dinner, int id) {
        if (dinner) {
            data.setDinnerShift(shift);
        } else {
            data.setLunchShift(shift);
        }
        adapter.notifyItemChanged(id);
    }

    @Override
    public void onSaveClick() {
        // ids and dates are parallel comma lists with one entry per picked shift, lunch before
        // dinner for each date. Example: date A with lunch 7 and dinner 9, plus date B with lunch
        // 12, give ids 7,9,12 and dates A,A,B.
        StringBuilder ids = new StringBuilder(), dates = new StringBuilder();
        for (ScheduleDate date : adapter.getList()) {
            for (Shift shift : new Shift[] {date.getLunchShift(), date.getDinnerShift()}) {
                if (shift != null) {
                    ids.append(ids.length() > 0 ? "," : "").append(shift.getId());
                    dates.append(dates.length() > 0 ? "," : "").append(date.getDayOfWeek());
                }
            }
        }
        // With nothing picked, only the toast is shown and no request is sent.
        if (ids.length() == 0) {
            Toast.makeText(this, R.string.schedule_choose_shift, Toast.LENGTH_SHORT).show();
            return;
        }
        loading.setVisibility(View.VISIBLE);
        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
        // ScheduleAnswerListener hides the spinner shown above however the request ends.
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildShiftSaveUrl(workerId, ids.toString(), dates.toString()),
                new ScheduleAnswerListener(this, loading, new StartOverListener(this)));
    }

    @Override
    public boolean onSaveLongClick() {
        return false;
    }

    private class OptionListener implements DialogInterface.OnClickListener {

        private final ScheduleDate data;
        private final List<Shift> options;
        private final boolean dinner;
        private final int id;

        OptionListener(ScheduleDate data, List<Shift> options, boolean dinner, int id) {
            this.data = data;
            this.options = options;
            this.dinner = dinner;
            this.id = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's index in the labels, which were built from options in the
            // same order.
            Shift shift = options.get(which);
            pick(data, shift, dinner, id);
            // After the pick is stored, an analytics event records the shift id as its action and
            // the slot, lunch or dinner, as its label.
            AnalyticsSender.sendEvent(new AnalyticsEvent()
                    .setCategory(AnalyticsEvent.Category.ShiftOptionSelected)
                    .setAction(String.valueOf(shift.getId()))
                    .setLabel(dinner ? "dinner" : "lunch"), ScheduleCreatorActivity.this);
        }
    }

    /**
     * Toolbar navigation acts like the back key.
     */
    static class ScheduleCreatorBackListener implements View.OnClickListener {
        final ScheduleCreatorActivity activity;

        ScheduleCreatorBackListener(ScheduleCreatorActivity scheduleCreatorActivity) {
            this.activity = scheduleCreatorActivity;
        }

        @Override
        public void onClick(View v) {
            this.activity.onBackPressed();
        }
    }

    static class StartOverListener implements DialogInterface.OnClickListener {
        final ScheduleCreatorActivity activity;

        StartOverListener(ScheduleCreatorActivity scheduleCreatorActivity) {
            this.activity = scheduleCreatorActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The task flags replace the whole back stack with a fresh ScheduleActivity, which
            // loads the hubs again from the server; finish closes this screen as well.
            Intent mainIntent = new Intent(this.activity, ScheduleActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(mainIntent);
            this.activity.finish();
        }
    }
}
