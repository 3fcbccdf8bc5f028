/*
 * A dialog that asks the server for the problem reasons as soon as its view is created, and lists
 * them once the answer arrives. The report button passes the code of the selected reason to the
 * listener given to newInstance, then closes the dialog. With no list yet or nothing selected, it
 * only shows a toast. A bad or failed answer shows an error toast and leaves the list empty, so
 * the dialog stays open.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.ProblemsAdapter;
import br.com.solvovia.ilocate.app.model.ProblemListRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;

/**
 * Lists the server's problem reasons (code -> description) and hands on the code of the one picked.
 * It cannot be dismissed without a reason; leaving the screen closes it.
 */
public class ProblemsDialogFragment extends DialogFragment {

    public interface ProblemListener {
        void onProblemPicked(String code);
    }

    /**
     * Set only by newInstance. The report button calls it without a null check, so the dialog must
     * be created through newInstance.
     */
    ProblemListener listener;
    private RecyclerView mList;
    private ProblemsAdapter mAdapter;

    public static ProblemsDialogFragment newInstance(ProblemListener listener) {
        ProblemsDialogFragment fragment = new ProblemsDialogFragment();
        fragment.listener = listener;
        // Back presses and taps outside do not close the dialog; only the report button does.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_problems, container, false);
        mList = (RecyclerView) view.findViewById(R.id.problems);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.findViewById(R.id.report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is still null until the list arrives, which counts as nothing selected.
                String problem = mAdapter == null ? null : mAdapter.getSelectedItem();
                if (problem == null) {
                    Toast.makeText(getActivity(), R.string.problem_select, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The adapter turns the selected description back into the code the listener
                // receives.
                listener.onProblemPicked(mAdapter.getCodeForItem(problem));
                // Dismisses even if the host's state has already been saved, instead of throwing.
                dismissAllowingStateLoss();
            }
        });
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildProblemListUrl(), new ProblemListListener());
        return view;
    }

    private class ProblemListListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            ProblemListRequest request = GsonHelper.getInstance().parseString(response, ProblemListRequest.class);
            if (request == null || !Constants.CODE_SUCCESS.equals(request.getCode()) || request.getData() == null) {
                // A parsed answer without the success code or without data is handled like a
                // network failure, with a null error.
                onErrorResponse(null);
                return;
            }
            // The data is an object of code -> description, in the server's order.
            Map<String, String> problems = new Gson().fromJson(request.getData(),
                    new TypeToken<Map<String, String>>() {}.getType());
            // The adapter is created only here, which is how the report button tells whether the
            // list has loaded.
            mAdapter = new ProblemsAdapter(problems);
            mList.setAdapter(mAdapter);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
