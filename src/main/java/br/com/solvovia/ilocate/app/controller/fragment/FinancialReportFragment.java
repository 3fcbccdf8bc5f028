/*
 * Loads the logged-in worker's financial entries from the server when the view is created. It
 * shows them as a per-day column chart, an overall total, counts of accepted and rejected jobs,
 * and a list. FinancialListListener receives the raw response, parses it with GsonHelper, and then
 * calls either show or showError. show feeds the sorted map from totalsByDay to both the total and
 * chartOf, so the chart and the total cover the same entries; formatValue turns cents into the
 * R.string.value text.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.FinancialReportAdapter;
import br.com.solvovia.ilocate.app.model.FinancialEntryRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * The earnings: a column of the day's total for each day with entries, the total, the accepted and
 * rejected job counts, and the entries (FinancialReportAdapter). Values are in cents.
 */
public class FinancialReportFragment extends Fragment {

    ColumnChartView chartFinances;
    LinearLayout rides_number;
    LinearLayout header_background_view;
    LinearLayout header_view;
    TextView textview_accepted_jobs;
    TextView textview_rejected_jobs;

    private Unbinder unbinder;
    private ListView financialList;
    private TextView total;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financial_report, container, false);
        unbinder = ButterKnife.bind(this, view);
        financialList = (ListView) view.findViewById(R.id.financial_list);
        total = (TextView) view.findViewById(R.id.financial_total);

        // The request is sent on every view creation; its answer can arrive after the view is
        // gone, which the listener checks with isAdded.
        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildFinancialListUrl(workerId), new FinancialListListener());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void show(FinancialEntryRequest.FinancialEntryList data) {
        // A missing list is treated as empty, giving zero accepted jobs, a zero total and an empty
        // chart.
        List<FinancialEntryRequest.FinancialEntry> entries = data.getFinancialEntryList() != null
                ? data.getFinancialEntryList() : new ArrayList<FinancialEntryRequest.FinancialEntry>();
        int accepted = 0;
        for (FinancialEntryRequest.FinancialEntry entry : entries) {
            // Accepted counts entries whose job flag is true, including entries that totalsByDay
            // later skips.
            if (entry.getJob()) {
                accepted++;
            }
        }
        // Without rejected-job data the count shows as 0.
        Long rejected = data.getRejectedJobs() != null ? data.getRejectedJobs().getJobsCount() : null;
        textview_accepted_jobs.setText(getString(R.string.accepted_jobs, accepted));
        textview_rejected_jobs.setText(getString(R.string.rejected_jobs, rejected != null ? rejected : 0L));

        SortedMap<Date, Long> totals = totalsByDay(entries);
        long sum = 0;
        // Summing the day totals equals summing the entries that have both a value and a date;
        // entries missing either add nothing.
        for (Long dayTotal : totals.values()) {
            sum += dayTotal;
        }
        total.setText(getString(R.string.financial_total, formatValue(getContext(), sum)));
        chartFinances.setColumnChartData(chartOf(totals));
        financialList.setAdapter(new FinancialReportAdapter(getContext(), entries));
    }

    /**
     * The sum of the entries' values per day, oldest day first. Entries without a value or a date
     * count for no day.
     */
    static SortedMap<Date, Long> totalsByDay(List<FinancialEntryRequest.FinancialEntry> entries) {
        SortedMap<Date, Long> totals = new TreeMap<>();
        // One Calendar is reused for all entries; getTime returns a new Date each time, so stored
        // map keys are not changed by later entries.
        Calendar day = Calendar.getInstance();
        for (FinancialEntryRequest.FinancialEntry entry : entries) {
            if (entry.getValue() == null || entry.getCreationDate() == null) {
                continue;
            }
            day.setTime(entry.getCreationDate());
            // Clearing the time fields keys each entry by local midnight in the default time zone:
            // 1000 cents at 09:00 and 500 at 18:30 on the same day share one key holding 1500.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            Long sum = totals.get(day.getTime());
            totals.put(day.getTime(), (sum != null ? sum : 0L) + entry.getValue());
        }
        return totals;
    }

    /**
     * Cents as R.string.value, e.g. 1850 gives "R$ 18,50" and -250 gives "-R$ 2,50".
     */
    public static String formatValue(Context context, long cents) {
        // Taking the absolute value before dividing keeps the remainder positive: -250 gives units
        // 250, so 2 and 50 with a minus sign prefixed, whereas -250 % 100 would give -50.
        long units = Math.abs(cents);
        return (cents < 0 ? "-" : "") + String.format(context.getString(R.string.value), units / 100L, units % 100L);
    }

    private ColumnChartData chartOf(SortedMap<Date, Long> totals) {
        // The label pattern comes from a string resource, formatted in the default locale.
        SimpleDateFormat dayFormat = new SimpleDateFormat(getString(R.string.chart_day_format), Locale.getDefault());
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        List<Column> columns = new ArrayList<>();
        List<AxisValue> days = new ArrayList<>();
        for (Map.Entry<Date, Long> dayTotal : totals.entrySet()) {
            List<SubcolumnValue> value = new ArrayList<>();
            // Each column holds one subcolumn with the day's total in whole currency units, e.g.
            // 1850 cents becomes 18.5.
            value.add(new SubcolumnValue(dayTotal.getValue() / 100f, color));
            // The x value is the column's index before the column is added, so label i sits under
            // column i.
            days.add(new AxisValue(columns.size()).setLabel(dayFormat.format(dayTotal.getKey())));
            columns.add(new Column(value));
        }
        ColumnChartData chart = new ColumnChartData(columns);
        chart.setAxisXBottom(new Axis(days));
        chart.setAxisYLeft(new Axis().setHasLines(true));
        return chart;
    }

    private class FinancialListListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            // Parsing happens before the isAdded check; a detached fragment drops the answer
            // without touching any views.
            FinancialEntryRequest answer = GsonHelper.getInstance().parseString(response, FinancialEntryRequest.class);
            if (!isAdded()) {
                return;
            }
            // Success needs a non-null answer, the success code and non-null data; any other case
            // shows the server's message or, when there is no answer, the connection-error text.
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode()) && answer.getData() != null) {
                show(answer.getData());
            } else {
                showError(answer != null ? answer.getMessage() : null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (isAdded()) {
                showError(null);
            }
        }
    }

    private void showError(String message) {
        // A null message falls back to R.string.connection_error.
        Toast.makeText(getContext(), message != null ? message : getString(R.string.connection_error), Toast.LENGTH_LONG).show();
    }
}
