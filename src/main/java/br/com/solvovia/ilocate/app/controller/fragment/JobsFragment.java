/*
 * Shows the logged-in worker's jobs in a pull-to-refresh list. The stored job list goes on screen
 * first. Each resume or pull then sends a job-list request for the stored worker id. A successful
 * answer is stored and the list is shown again; a failed or unparsable one keeps the stored list
 * and shows a toast. mJobs holds the rows as shown, without completed jobs, and taps index into
 * it, so it must stay in step with what the adapter was last given.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.NewJobActivity;
import br.com.solvovia.ilocate.app.controller.activity.OngoingJobActivity;
import br.com.solvovia.ilocate.app.controller.adapter.JobsAdapter;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The worker's jobs: the stored list at once, then the server's, merged into the stored one.
 * A tap opens an offer (ALLOCATING) or the ongoing job.
 */
public class JobsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout mSwipeRefresh;
    private JobsAdapter mAdapter;
    /**
     * Rows as last shown. showJobs clears and refills it, and onItemClick reads it by position.
     */
    private final List<Job> mJobs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jobs, container, false);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        RecyclerView list = (RecyclerView) view.findViewById(R.id.jobs_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts on the raw stored list, which may be null or may include completed
        // jobs. The showJobs call in onResume replaces it with the filtered mJobs right after.
        mAdapter = new JobsAdapter(storedJobs(), this);
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored jobs are shown before the request goes out, so the list is not empty while
        // waiting. A successful answer calls showJobs again.
        showJobs();
        requestJobs();
        logJobsRefreshFrom("Open");
    }

    void requestJobs() {
        // The spinner stays on until one of JobListListener's callbacks turns it off.
        mSwipeRefresh.setRefreshing(true);
        // Reads the worker id from the saved login, so a login must have been saved before this
        // fragment resumes.
        String workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildJobListUrl(workerId), new JobListListener());
    }

    void logJobsRefreshFrom(String from) {
        AnalyticsSender.sendEvent(new AnalyticsEvent().setCategory(AnalyticsEvent.Category.JobsRefresh).setAction(from), getActivity());
    }

    private static List<Job> storedJobs() {
        JobListRequest stored = SharedPreferencesManager.shared().getJobListRequest();
        // Null when nothing is stored or when the stored answer has no data.
        return stored != null && stored.getData() != null ? stored.getData().getJobList() : null;
    }

    /**
     * A job the app has finished stays stored (merged over the server's copy) while its last updates are
     * pending, but is not listed.
     */
    private void showJobs() {
        mJobs.clear();
        List<Job> stored = storedJobs();
        if (stored != null) {
            for (Job job : stored) {
                if (!Job.STATUS_COMPLETED.equals(job.getStatus())) {
                    mJobs.add(job);
                }
            }
        }
        // The adapter gets the same mJobs instance that onItemClick indexes into.
        mAdapter.changeJobs(mJobs);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mJobs, so it matches the tapped row only while the adapter shows mJobs.
        Job job = mJobs.get(position);
        Intent intent;
        // Only an ALLOCATING job is still an offer. Any other status, including null, opens the
        // ongoing screen.
        if (Job.STATUS_ALLOCATING.equals(job.getStatus())) {
            intent = new Intent(getActivity(), NewJobActivity.class);
        } else {
            intent = new Intent(getActivity(), OngoingJobActivity.class);
        }
        // The job is passed by its id as a long, not as an object.
        intent.putExtra(Constants.EXTRA_JOB, job.getId().longValue());
        startActivity(intent);
    }

    private class JobListListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            // The answer may arrive after the fragment has left its activity; then nothing is
            // touched, the spinner included.
            if (getActivity() == null) {
                return;
            }
            mSwipeRefresh.setRefreshing(false);
            JobListRequest jobs = GsonHelper.getInstance().parseString(response, JobListRequest.class);
            // Only a parsed answer with the success code replaces what is stored. Anything else
            // keeps the stored list on screen.
            if (jobs != null && Constants.CODE_SUCCESS.equals(jobs.getCode())) {
                SharedPreferencesManager.shared().setJobListRequest(jobs, getActivity());
                showJobs();
            } else {
                Toast.makeText(getActivity(), R.string.jobs_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Like onResponse, a failure after the fragment has left its activity changes nothing.
            if (getActivity() != null) {
                mSwipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), R.string.jobs_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    static class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final JobsFragment fragment;

        SwipeRefreshListener(JobsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Pull-to-refresh reloads the jobs and logs the refresh with the source "Pull".
         */
        @Override public void onRefresh() {
            fragment.requestJobs();
            fragment.logJobsRefreshFrom("Pull");
        }
    }
}
