/*
 * Shows one booked week, taken from the intent, as a list of days, and lets the worker cancel a
 * booked lunch or dinner slot. The list is built once in onCreate from the week's dates, and this
 * class is the adapter's observer for clicks. A click on a booked slot opens a Yes/No dialog. Yes
 * sends a delete request as a GET, using the worker id from the saved login. The answer goes to
 * ScheduleAnswerListener together with the loading view and a StartOverListener, which reopens
 * ScheduleActivity as the only screen of a new task.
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

import java.util.Arrays;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.ScheduleListAdapter;
import br.com.solvovia.ilocate.app.model.shift.ScheduleDate;
import br.com.solvovia.ilocate.app.model.shift.ScheduleWeek;
import br.com.solvovia.ilocate.app.model.shift.Shift;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * A booked week of a hub (extra ScheduleActivity.EXTRA_WEEK), read only. A booked slot can be
 * cancelled; then the weekly schedule starts over (StartOverListener).
 */
@Deprecated
public class ScheduleViewActivity extends SouNormemexActivity implements ScheduleListAdapter.ScheduleListObserver {

    /**
     * The progress view shown when a cancel request starts; it is handed to ScheduleAnswerListener
     * with the request, and this class never hides it itself.
     */
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_week);
        // The week is used with no null check below, so whoever starts this screen must put
        // EXTRA_WEEK in the intent.
        ScheduleWeek week = (ScheduleWeek) getIntent().getSerializableExtra(ScheduleActivity.EXTRA_WEEK);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A week without a hub falls back to the generic weekly schedule title.
        getSupportActionBar().setTitle(week.getHub() != null ? week.getHub().getName() : getString(R.string.weekly_schedule_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new ScheduleViewBackListener(this));

        TextView rule = (TextView) findViewById(R.id.week_rule);
        rule.setText(week.getRuleMessage());
        // A null rule message hides the view, so it takes no space in the layout.
        rule.setVisibility(week.getRuleMessage() != null ? View.VISIBLE : View.GONE);
        loading = findViewById(R.id.loading);

        ScheduleListAdapter adapter = new ScheduleListAdapter(this);
        // Arrays.asList gives a fixed-size list backed by the dates array; it holds one row for
        // each date of the week.
        adapter.setList(Arrays.asList(week.getDates()));
        RecyclerView list = (RecyclerView) findViewById(R.id.schedule_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void onScheduleClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id) {
        // The dinner flag picks which of the day's two slots was tapped; the shifts list and id
        // are not used on this screen.
        Shift shift = dinner ? data.getDinnerShift() : data.getLunchShift();
        // An empty slot does nothing here, since this screen cannot book.
        if (shift == null) {
            return;
        }
        // The Yes button carries the shift and the day's getDayOfWeek value, which is later used
        // as the date of the delete URL; No just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(getString(R.string.shift_confirm_delete, ShiftScheduleActivity.hours(shift)))
                .setPositiveButton(R.string.yes, new CancelShiftListener(shift, data.getDayOfWeek()))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public boolean onScheduleLongClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id) {
        // No long-click action on this read-only screen.
        return false;
    }

    @Override
    public void onSaveClick() {
    }

    @Override
    public boolean onSaveLongClick() {
        // No save action on this read-only screen.
        return false;
    }

    /**
     * Remembers the slot chosen in onScheduleClick, so the Yes button cancels that slot and no
     * other.
     */
    private class CancelShiftListener implements DialogInterface.OnClickListener {

        private final Shift shift;
        private final Long date;

        CancelShiftListener(Shift shift, Long date) {
            this.shift = shift;
            this.date = date;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Shown before the request goes out, so the worker sees it is in progress.
            loading.setVisibility(View.VISIBLE);
            // Needs a saved login bean with its data; it is read again on each click.
            Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
            // The delete goes as a GET request, and the answer listener gets a StartOverListener
            // so the weekly schedule can start over afterwards.
            RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildShiftDeleteUrl(workerId, shift.getId(), date),
                    new ScheduleAnswerListener(ScheduleViewActivity.this, loading, new StartOverListener(ScheduleViewActivity.this)));
        }
    }

    /**
     * A static class that holds the activity in a field, used as the toolbar's navigation
     * listener.
     */
    static class ScheduleViewBackListener implements View.OnClickListener {
        final ScheduleViewActivity activity;

        ScheduleViewBackListener(ScheduleViewActivity scheduleViewActivity) {
            this.activity = scheduleViewActivity;
        }

        @Override
        public void onClick(View v) {
            // Uses the activity's back handling, so any override there also applies to this click.
            this.activity.onBackPressed();
        }
    }

    /**
     * Used as a dialog button listener once a cancel has been answered.
     */
    static class StartOverListener implements DialogInterface.OnClickListener {
        final ScheduleViewActivity activity;

        StartOverListener(ScheduleViewActivity scheduleViewActivity) {
            this.activity = scheduleViewActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Starts ScheduleActivity and then finishes this screen, so this screen is not left in
            // place behind it.
            Intent mainIntent = new Intent(this.activity, ScheduleActivity.class);
            // NEW_TASK together with CLEAR_TASK clears every activity of the task before
            // ScheduleActivity starts, so back cannot return to the old week.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(mainIntent);
            // The finish comes after startActivity so the next screen is already requested when this
            // one closes.
            this.activity.finish();
        }
    }
}
