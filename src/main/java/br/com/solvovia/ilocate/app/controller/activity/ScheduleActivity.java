/*
 * Lists the logged-in worker's hubs and, when one is tapped, loads that hub's week and opens it.
 * onCreate sends the hub request, and HubListener fills both the list and the hubs array, whose
 * order matches the list rows. onItemClick then sends the week request for the tapped hub.
 * WeekListener hands the parsed week on in the EXTRA_WEEK extra, opening the booking screen when
 * isOpen finds shift options. Both listeners send any failure, bad code or missing data to failed,
 * which hides the spinner and shows an error dialog.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.shift.Hub;
import br.com.solvovia.ilocate.app.model.shift.HubResponse;
import br.com.solvovia.ilocate.app.model.shift.ScheduleDate;
import br.com.solvovia.ilocate.app.model.shift.ScheduleWeek;
import br.com.solvovia.ilocate.app.model.shift.ScheduleWeekResponse;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The weekly schedule: the worker's hubs. A hub's week opens in ScheduleCreatorActivity while it is
 * open for booking (its dates carry the shift options), else in ScheduleViewActivity.
 */
@Deprecated
public class ScheduleActivity extends SouNormemexActivity implements AdapterView.OnItemClickListener {

    /**
     * Key under which the loaded week goes to ScheduleCreatorActivity or ScheduleViewActivity; the
     * creator reads it back with getSerializableExtra.
     */
    static final String EXTRA_WEEK = "ScheduleActivity.EXTRA_WEEK";

    private ListView hubList;
    private View loading;
    /**
     * Null until the first successful hub response. The list adapter is set in the same step, so
     * any tapped position indexes into this array.
     */
    private Hub[] hubs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new ScheduleCloseListener(this));

        loading = findViewById(R.id.loading);
        hubList = (ListView) findViewById(R.id.hub_list);
        hubList.setOnItemClickListener(this);

        // The spinner stays up until one of HubListener's callbacks hides it.
        loading.setVisibility(View.VISIBLE);
        String url = RequestHelper.buildShiftHubsUrl(workerId());
        RequestHelper.shared().defaultStringGetRequest(url, new HubListener());
    }

    /**
     * Read from the saved login on every call, so a stored login with data must exist; both URL
     * builders take this id.
     */
    private static Long workerId() {
        return SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
    }

    /**
     * The exit animation is set right after finish so it applies to this close: no enter
     * animation, and this screen slides out to the right.
     */
    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into hubs because the adapter's names were built from hubs in
        // the same order.
        loading.setVisibility(View.VISIBLE);
        String url = RequestHelper.buildShiftWeekUrl(workerId(), hubs[position].getId());
        RequestHelper.shared().defaultStringGetRequest(url, new WeekListener());
    }

    /**
     * A week is open for booking when one of its dates offers shifts.
     */
    static boolean isOpen(ScheduleWeek week) {
        // A date with a non-null shift list counts, even if that list is empty. A week without
        // dates gives false, so it opens in ScheduleViewActivity.
        for (ScheduleDate date : week.getDates()) {
            if (date.getShiftList() != null) {
                return true;
            }
        }
        return false;
    }

    private void failed(BaseRequest answer) {
        loading.setVisibility(View.GONE);
        // No dialog is built for a screen that is already finishing, but the spinner is still
        // hidden. The server's message is preferred; with no answer or no message, as on a network
        // error, the generic load error is shown.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(answer != null && answer.getMessage() != null ? answer.getMessage() : getString(R.string.shift_load_error))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private class HubListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            HubResponse answer = GsonHelper.getInstance().parseString(response, HubResponse.class);
            // A parse failure, a non-success code or missing data all go to failed; the parsed
            // answer is passed along so its message can be shown.
            if (answer == null || !Constants.CODE_SUCCESS.equals(answer.getCode()) || answer.getData() == null) {
                failed(answer);
                return;
            }
            loading.setVisibility(View.GONE);
            // A missing hub list is treated as empty, which shows the hub_empty view instead of
            // rows.
            hubs = answer.getData().getHubList() != null ? answer.getData().getHubList() : new Hub[0];
            String[] names = new String[hubs.length];
            for (int i = 0; i < hubs.length; i++) {
                names[i] = hubs[i].getName();
            }
            hubList.setAdapter(new ArrayAdapter<>(ScheduleActivity.this, android.R.layout.simple_list_item_1, names));
            findViewById(R.id.hub_empty).setVisibility(hubs.length == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    private class WeekListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            ScheduleWeekResponse answer = GsonHelper.getInstance().parseString(response, ScheduleWeekResponse.class);
            // Besides the checks made on the hub answer, the week itself must be present, since
            // isOpen and the next screen both read it.
            if (answer == null || !Constants.CODE_SUCCESS.equals(answer.getCode())
                    || answer.getData() == null || answer.getData().getWeek() == null) {
                failed(answer);
                return;
            }
            loading.setVisibility(View.GONE);
            ScheduleWeek week = answer.getData().getWeek();
            Intent intent = new Intent(ScheduleActivity.this,
                    isOpen(week) ? ScheduleCreatorActivity.class : ScheduleViewActivity.class);
            intent.putExtra(EXTRA_WEEK, week);
            startActivity(intent);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed(null);
        }
    }

    /**
     * Toolbar navigation closes this screen with the slide-out animation rather than a plain
     * finish.
     */
    static class ScheduleCloseListener implements View.OnClickListener {
        final ScheduleActivity activity;

        ScheduleCloseListener(ScheduleActivity scheduleActivity) {
            this.activity = scheduleActivity;
        }

        @Override
        public void onClick(View v) {
            this.activity.animatedFinish();
        }
    }
}
