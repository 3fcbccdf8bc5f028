/*
 * Asks the server for the worker's diagnostic, keyed by the worker id in the stored login bean.
 * DiagnoseListener parses the answer with Gson and, on a success code, hands the list to the
 * adapter. Any other outcome shows a toast. Card taps come back through diagnosticItemClick. The
 * tip's close callback sends the same request again, and its answer replaces the whole list.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.DiagnosticListAdapter;
import br.com.solvovia.ilocate.app.model.DiagnoseListRequest;
import br.com.solvovia.ilocate.app.model.Diagnostic;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.view.TipFragment;

/**
 * The server's diagnostic of the worker's account and device, one card per check. A card with a
 * tip shows it when tapped; closing the tip runs the diagnostic again.
 */
public class DiagnosticActivity extends SouNormemexActivity implements DiagnosticListAdapter.OnItemClick {

    /**
     * Created in onCreate before the first request, so the listener always finds it set.
     */
    private DiagnosticListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new DiagnosticCloseListener(this));

        RecyclerView list = (RecyclerView) findViewById(R.id.diagnostic_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiagnosticListAdapter(this, this);
        list.setAdapter(adapter);
        // The list stays empty until the first answer arrives.
        requestDiagnose();
    }

    private void requestDiagnose() {
        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
        // Each call starts a new request with a new listener, so after a tip closes, an earlier
        // answer that arrives late can still overwrite the list.
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildDiagnoseUrl(workerId), new DiagnoseListener());
    }

    @Override
    public void diagnosticItemClick(Diagnostic diagnostic) {
        // A card without a message ignores taps.
        if (diagnostic.getMessage() != null) {
            TipFragment.newInstance(diagnostic.getMessage(), new Runnable() {
                @Override
                public void run() {
                    requestDiagnose();
                }
            }).show(getSupportFragmentManager(), "tip");
        }
    }

    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * An inner, non-static class, so it can reach the activity's adapter and showError.
     */
    private class DiagnoseListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            DiagnoseListRequest answer = GsonHelper.getInstance().parseString(response, DiagnoseListRequest.class);
            // A list is only applied when the parse succeeds, the code equals CODE_SUCCESS and
            // data is present. Any other answer goes to showError with the server's message, when
            // there is one.
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode()) && answer.getData() != null) {
                adapter.setList(answer.getData().getDiagnoseList());
                adapter.notifyDataSetChanged();
            } else {
                showError(answer != null ? answer.getMessage() : null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The VolleyError's details are dropped, and the worker sees the generic connection
            // message.
            showError(null);
        }
    }

    private void showError(String message) {
        // A null message falls back to the connection_error string, both for an unparsable answer
        // and for a network failure.
        Toast.makeText(this, message != null ? message : getString(R.string.connection_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Close button handler. It delegates to the activity's animatedFinish rather than calling
     * finish().
     */
    static class DiagnosticCloseListener implements View.OnClickListener {

        final DiagnosticActivity activity;

        DiagnosticCloseListener(DiagnosticActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.animatedFinish();
        }
    }
}
