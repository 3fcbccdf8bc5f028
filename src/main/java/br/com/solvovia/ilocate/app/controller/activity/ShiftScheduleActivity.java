/*
 * Loads the worker's shift schedule from the server when the screen opens and shows it through a
 * ShiftScheduleAdapter, with this class as the slot click listener. A booked slot opens the
 * details dialog. A slot with no vacancy shows a toast. Any other slot asks the server for its
 * periods and then opens PeriodFilterFragment. Booking and cancelling each first show a
 * ConfirmationFragment (SAVE_MODE or DELETE_MODE) built by confirm, and then send savePeriod or
 * deleteShift as a GET request. Each request shows the loading view, and its listener hides it or
 * reports through failed. The dates list and adapter are replaced on each load; a cancel patches
 * one row in place or reloads the whole schedule.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.shift2.ConfirmationFragment;
import br.com.solvovia.ilocate.app.controller.shift2.OnPeriodSelectionListener;
import br.com.solvovia.ilocate.app.controller.shift2.OnShiftDeleteListener;
import br.com.solvovia.ilocate.app.controller.shift2.OnSlotClickListener;
import br.com.solvovia.ilocate.app.controller.shift2.PeriodFilterFragment;
import br.com.solvovia.ilocate.app.controller.shift2.ShiftDetailsDialogFragment;
import br.com.solvovia.ilocate.app.controller.shift2.ShiftScheduleAdapter;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDate;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDeleteResponse;
import br.com.solvovia.ilocate.app.model.shift2.ShiftPeriodResponse;
import br.com.solvovia.ilocate.app.model.shift2.ShiftSchedule;
import br.com.solvovia.ilocate.app.model.shift2.ShiftScheduleResponse;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The shift schedule: one row a day with a lunch and a dinner slot. An empty slot offers its
 * periods (PeriodFilterFragment) to book, a booked one shows its details, from where it is cancelled.
 */
public class ShiftScheduleActivity extends SouNormemexActivity
        implements OnSlotClickListener, OnShiftDeleteListener, OnPeriodSelectionListener {

    /**
     * One tag shared by every dialog this screen shows.
     */
    private static final String DIALOG_TAG = "shiftDialog";

    private RecyclerView scheduleList;
    private TextView scheduleInfo;
    private View loading;
    private ShiftScheduleAdapter adapter;
    /**
     * The list last given to the adapter; DeleteListener replaces one entry in it and then
     * notifies the adapter for that position.
     */
    private List<ShiftDate> dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shift_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new ShiftScheduleBackListener(this));

        scheduleInfo = (TextView) findViewById(R.id.schedule_info);
        loading = findViewById(R.id.loading);
        scheduleList = (RecyclerView) findViewById(R.id.schedule_list);
        scheduleList.setLayoutManager(new LinearLayoutManager(this));

        // The schedule is fetched on each creation, including after a configuration change, since
        // nothing is restored from savedInstanceState.
        loadSchedule();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shift_schedule, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the weekly schedule by hub, the older way of booking
        if (item.getItemId() == R.id.action_weekly_schedule) {
            // Opens the weekly schedule on top, and this screen stays in the back stack.
            startActivity(new Intent(this, ScheduleActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read from the saved login on each call, so a saved login bean with its data must be present.
     */
    private Long workerId() {
        return SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
    }

    /**
     * Called at start, after each successful booking, and after a cancel whose row cannot be
     * patched; ScheduleListener hides the loading view again.
     */
    void loadSchedule() {
        loading.setVisibility(View.VISIBLE);
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildShiftScheduleUrl(workerId()), new ScheduleListener());
    }

    void showSchedule(ShiftSchedule schedule) {
        // Boolean.FALSE.equals treats a null availability as available, so only an explicit false
        // shows the message; the schedule is shown either way.
        if (Boolean.FALSE.equals(schedule.getAvailable())) {
            showMessage(schedule.getUnavailabilityErrorTitle(), schedule.getUnavailabilityErrorMessage());
        }
        // The availability text takes precedence over the incentive text; when both are null the
        // info view is gone.
        String info = schedule.getAvailabilityText() != null ? schedule.getAvailabilityText() : schedule.getIncentiveText();
        scheduleInfo.setText(info);
        scheduleInfo.setVisibility(info != null ? View.VISIBLE : View.GONE);

        dates = schedule.getShiftDateList();
        // A new adapter on each load, so row positions always match the dates list just read.
        adapter = new ShiftScheduleAdapter(schedule, this);
        adapter.setDataset(dates);
        scheduleList.setAdapter(adapter);
    }

    @Override
    public void onSlotClicked(ShiftDateSelection slotData) {
        // A booked slot is checked first, so its details open even when its vacancy counter is 0.
        if (slotData.getShift() != null) {
            Bundle args = new Bundle();
            args.putSerializable("selection", slotData);
            showDialog(new ShiftDetailsDialogFragment(), args);
        } else if (slotData.getVacancyCounter() == null || slotData.getVacancyCounter() == 0) {
            Toast.makeText(this, R.string.no_vacancy, Toast.LENGTH_SHORT).show();
        } else {
            loading.setVisibility(View.VISIBLE);
            // The URL depends on the date, the dinner flag and the schedule id; PeriodListener
            // keeps the slot so the period dialog gets it with the periods.
            String url = RequestHelper.buildShiftPeriodUrl(workerId(), slotData.getDate(), slotData.getDinner(), slotData.getShiftScheduleId());
            RequestHelper.shared().defaultStringGetRequest(url, new PeriodListener(slotData));
        }
    }

    @Override
    public void onPeriodSelected(ShiftDateSelection period) {
        Shift shift = period.getShift();
        // The message shows the shift's hours and its hub, for example "18h - 22h" and the hub
        // name.
        confirm(getString(R.string.shift_confirm_save, hours(shift), shift.getHubByType()), ConfirmationFragment.SAVE_MODE, period);
    }

    @Override
    public void savePeriod(ShiftDateSelection period) {
        loading.setVisibility(View.VISIBLE);
        // The shift id and the date go into the URL as strings.
        String url = RequestHelper.buildShiftSaveUrl(workerId(), String.valueOf(period.getShift().getId()), String.valueOf(period.getDate()));
        RequestHelper.shared().defaultStringGetRequest(url, new SaveListener());
    }

    @Override
    public void confirmShiftDeletion(ShiftDateSelection selection) {
        confirm(getString(R.string.shift_confirm_delete, hours(selection.getShift())), ConfirmationFragment.DELETE_MODE, selection);
    }

    @Override
    public void deleteShift(ShiftDateSelection selection) {
        loading.setVisibility(View.VISIBLE);
        String url = RequestHelper.buildShiftDeleteUrl(workerId(), selection.getShift().getId(), selection.getDate());
        // The slot's position goes with the request so the answer can replace just that row.
        RequestHelper.shared().defaultStringGetRequest(url, new DeleteListener(selection.getPosition()));
    }

    /**
     * The dialog's arguments are put under the keys "msg", "mode" and "selection".
     */
    private void confirm(String msg, int mode, ShiftDateSelection selection) {
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putInt("mode", mode);
        args.putSerializable("selection", selection);
        showDialog(new ConfirmationFragment(), args);
    }

    private void showDialog(DialogFragment dialog, Bundle args) {
        // A network answer that arrives while the screen is closing opens no dialog.
        if (isFinishing()) {
            return;
        }
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Shares the isFinishing guard; a null title falls back to the generic "attention" title.
     */
    private void showMessage(String title, String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title != null ? title : getString(R.string.attention))
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // e.g. "11h - 15h"
    static String hours(Shift shift) {
        // The quotes make h a literal, and HH is the hour from 00 to 23 in the device's default
        // time zone; minutes are dropped, so 18:30 to 22:00 gives "18h - 22h".
        SimpleDateFormat ft = new SimpleDateFormat("HH'h'");
        return ft.format(new Date(shift.getFrom())) + " - " + ft.format(new Date(shift.getTo()));
    }

    private static boolean isOk(BaseRequest answer) {
        // Success only when the code equals CODE_SUCCESS; a null answer counts as failure.
        return answer != null && Constants.CODE_SUCCESS.equals(answer.getCode());
    }

    /**
     * Network errors pass null, so they get the generic shift_load_error text; a server answer
     * with a message shows that message instead.
     */
    private void failed(BaseRequest answer) {
        loading.setVisibility(View.GONE);
        showMessage(getString(R.string.error), answer != null && answer.getMessage() != null
                ? answer.getMessage() : getString(R.string.shift_load_error));
    }

    /**
     * Handles both the answer and the network error of the schedule request.
     */
    private class ScheduleListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            ShiftScheduleResponse answer = GsonHelper.getInstance().parseString(response, ShiftScheduleResponse.class);
            // An answer without data or a schedule is handled like a failed code.
            if (!isOk(answer) || answer.getData() == null || answer.getData().getSchedule() == null) {
                failed(answer);
                return;
            }
            loading.setVisibility(View.GONE);
            showSchedule(answer.getData().getSchedule());
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    private class PeriodListener implements Response.Listener<String>, Response.ErrorListener {

        /**
         * The slot that was clicked, passed to the period dialog together with the periods from
         * the answer.
         */
        private final ShiftDateSelection slot;

        PeriodListener(ShiftDateSelection slot) {
            this.slot = slot;
        }

        @Override
        public void onResponse(String response) {
            ShiftPeriodResponse answer = GsonHelper.getInstance().parseString(response, ShiftPeriodResponse.class);
            if (!isOk(answer) || answer.getData() == null || answer.getData().getShiftPeriod() == null) {
                failed(answer);
                return;
            }
            loading.setVisibility(View.GONE);
            Bundle args = new Bundle();
            args.putSerializable("selection", slot);
            args.putSerializable("period", answer.getData().getShiftPeriod());
            showDialog(new PeriodFilterFragment(), args);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    /**
     * A booking changes the counters of other slots too, so the whole schedule is read again.
     */
    private class SaveListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
            if (!isOk(answer)) {
                failed(answer);
                return;
            }
            if (answer.getMessage() != null) {
                Toast.makeText(ShiftScheduleActivity.this, answer.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // The loading view is not hidden here, since loadSchedule shows it again and
            // ScheduleListener hides it.
            loadSchedule();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    /**
     * The answer carries the date as it is now; it replaces the row the slot was in.
     */
    private class DeleteListener implements Response.Listener<String>, Response.ErrorListener {

        private final int position;

        DeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onResponse(String response) {
            ShiftDeleteResponse answer = GsonHelper.getInstance().parseString(response, ShiftDeleteResponse.class);
            if (!isOk(answer)) {
                failed(answer);
                return;
            }
            loading.setVisibility(View.GONE);
            if (answer.getMessage() != null) {
                Toast.makeText(ShiftScheduleActivity.this, answer.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // The row is patched only when the answer carries the new date and the position still
            // lies inside the current list; in any other case the whole schedule is read again.
            if (answer.getData() != null && answer.getData().getShiftDate() != null
                    && position >= 0 && position < dates.size()) {
                dates.set(position, answer.getData().getShiftDate());
                // Redraws only that row.
                adapter.notifyItemChanged(position);
            } else {
                loadSchedule();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    /**
     * A static class that holds the activity in a field, used as the toolbar's navigation
     * listener.
     */
    static class ShiftScheduleBackListener implements View.OnClickListener {
        final ShiftScheduleActivity activity;

        ShiftScheduleBackListener(ShiftScheduleActivity shiftScheduleActivity) {
            this.activity = shiftScheduleActivity;
        }

        @Override
        public void onClick(View v) {
            // Uses the activity's back handling, so any override there also applies to this click.
            this.activity.onBackPressed();
        }
    }
}
