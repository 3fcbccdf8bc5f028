/*
 * Shows one job offer and sends the worker's answer. The job is looked up by id in the stored job
 * list; when it is not there, the screen ends at once. Accept and decline both disable the two
 * buttons and send one request. A network failure re-enables the buttons. Every server answer ends
 * the screen with a result code. Success and a taken or refused job also rewrite the stored list
 * through storeJob, which looks mJob up with indexOf in the list read again.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.controller.activity.MapActivity;
import br.com.solvovia.ilocate.app.controller.adapter.NewJobPlacesAdapter;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.JobRequest;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.view.BonusDialog;

/**
 * The offer of one job of the stored job list (argument EXTRA_JOB, its id): its stops, price and
 * bonus, and accept / decline. The answer ends the screen with a Constants.NEW_JOB_RESULT_*.
 */
public class NewJobFragment extends Fragment {

    /**
     * The offered job as found in the stored list. When that lookup fails, no listeners are set.
     */
    private Job mJob;
    private View mAccept, mDecline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_job, container, false);
        // The arguments must hold EXTRA_JOB, since a missing key reads as 0.
        mJob = findJob(getArguments().getLong(Constants.EXTRA_JOB));
        if (mJob == null) {
            // The view is still returned, so the fragment is attached while the activity finishes.
            finishWith(Constants.NEW_JOB_RESULT_UNKNOWN_ERROR, R.string.job_offer_gone);
            return view;
        }

        ((TextView) view.findViewById(R.id.job_id)).setText(getString(R.string.job_id, JobsBO.getJobTitle(mJob)));
        ((TextView) view.findViewById(R.id.job_steps)).setText(getString(R.string.job_steps, mJob.getJobItemList().size()));
        ((TextView) view.findViewById(R.id.distance_next)).setText(getString(R.string.distance, mJob.getExpectedDistance().floatValue() / 1000.0));
        ((TextView) view.findViewById(R.id.price)).setText(getString(R.string.price, mJob.getTotalCost().floatValue() / 100.0));
        TextView description = (TextView) view.findViewById(R.id.job_description);
        // The first stop's address goes through hideJobItemAddress before it is shown. The job
        // must have at least one stop for get(0).
        String firstAddress = JobsBO.hideJobItemAddress(mJob.getJobItemList().get(0).getGeoAddress());
        // getPreAllocated is unboxed here, so it must not be null. A pre-allocated job also shows
        // its start date in the date_format pattern of the default locale.
        if (mJob.getPreAllocated()) {
            SimpleDateFormat df = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
            description.setText(getString(R.string.new__preallocated_job_description, firstAddress, df.format(mJob.getStartDate())));
        } else {
            description.setText(getString(R.string.new_job_description, firstAddress));
        }

        // The bonus label stays hidden unless the percentage is present and above zero; 0 or null
        // shows nothing.
        if (mJob.getBonusPercentage() != null && mJob.getBonusPercentage() > 0) {
            TextView bonus = (TextView) view.findViewById(R.id.bonus);
            bonus.setText(getString(R.string.job_bonus, mJob.getBonusPercentage()));
            bonus.setVisibility(View.VISIBLE);
            bonus.setOnClickListener(new BonusClickListener(this));
        }

        ListView places = (ListView) view.findViewById(R.id.places);
        places.setAdapter(new NewJobPlacesAdapter(mJob));
        // A tap on any stop opens the whole job on the map.
        places.setOnItemClickListener(new MapItemClickListener(this));

        mAccept = view.findViewById(R.id.accept_button);
        mDecline = view.findViewById(R.id.decline_button);
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both answers go through answer(), which locks the buttons until a reply or a
                // failure arrives.
                answer(RequestHelper.buildAcceptJobUrl(mJob.getId().toString(), workerId()), new AcceptListener());
            }
        });
        mDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(RequestHelper.buildRejectJobUrl(mJob.getId().toString(), workerId()), new RejectListener());
            }
        });
        return view;
    }

    void showMap() {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        // The whole Job object is passed as an extra under the key "job".
        intent.putExtra("job", mJob);
        startActivity(intent);
        // The map slides in from the right while this screen fades out.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
    }

    private static Job findJob(long jobId) {
        JobListRequest jobs = SharedPreferencesManager.shared().getJobListRequest();
        if (jobs != null && jobs.getData() != null && jobs.getData().getJobList() != null) {
            for (Job job : jobs.getData().getJobList()) {
                // The boxed id is unboxed and compared with the long by value.
                if (job.getId() == jobId) {
                    return job;
                }
            }
        }
        return null;
    }

    private static String workerId() {
        return SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString();
    }

    /**
     * One listener object must serve as both the response listener and the error listener of the
     * request.
     */
    private <T extends Response.Listener<String> & Response.ErrorListener> void answer(String url, T listener) {
        // Both buttons are disabled together, so only one answer can be in flight. requestFailed
        // turns them back on.
        mAccept.setEnabled(false);
        mDecline.setEnabled(false);
        RequestHelper.shared().defaultStringGetRequest(url, listener);
    }

    /**
     * Puts the server's copy of the job in the stored list in place of the offered one, or drops the
     * offered one when the server sends none.
     */
    private void storeJob(Job job) {
        // Expects a stored list to exist, as it did when findJob found mJob.
        JobListRequest jobs = SharedPreferencesManager.shared().getJobListRequest();
        List<Job> list = jobs.getData().getJobList();
        // indexOf uses equals. If the stored list no longer holds the job, nothing is written.
        int index = list.indexOf(mJob);
        if (index >= 0) {
            if (job != null) {
                list.set(index, job);
            } else {
                list.remove(index);
            }
            // The changed list is saved back only when the job was found.
            SharedPreferencesManager.shared().updateJobListRequest(jobs);
        }
    }

    private void finishWith(int result, int message) {
        Activity activity = getActivity();
        // No result is set and no toast is shown when the fragment has already left its activity.
        if (activity == null) {
            return;
        }
        // A message of 0 means no toast, as for a plain decline.
        if (message != 0) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        activity.setResult(result);
        activity.finish();
    }

    private void requestFailed() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.job_answer_error, Toast.LENGTH_LONG).show();
            mAccept.setEnabled(true);
            mDecline.setEnabled(true);
        }
    }

    private class AcceptListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            JobRequest answer = GsonHelper.getInstance().parseString(response, JobRequest.class);
            // A missing or unparsable answer gives a null code, which falls through to the
            // unknown-error branch.
            String code = answer == null ? null : answer.getCode();
            if (Constants.CODE_SUCCESS.equals(code)) {
                Job accepted = answer.getData() != null ? answer.getData().getJob() : null;
                // When the server sends no job, the offered one is stored instead, with status
                // ONGOING.
                if (accepted == null) {
                    mJob.setStatus(Job.STATUS_ONGOING);
                    accepted = mJob;
                }
                storeJob(accepted);
                AnalyticsSender.sendEvent(new AnalyticsEvent().setCategory(AnalyticsEvent.Category.JobAcceptance)
                        .setLabel(mJob.getId().toString()), getActivity());
                finishWith(Constants.NEW_JOB_RESULT_OK, R.string.job_accepted);
            } else if (Constants.CODE_ALREADY_ACCEPTED.equals(code)) {
                // A job already taken, like a refused one below, is dropped from the stored list.
                storeJob(null);
                finishWith(Constants.NEW_JOB_RESULT_AREADY_ACCEPTED, R.string.job_already_accepted);
            } else if (Constants.CODE_JOB_REFUSED.equals(code)) {
                storeJob(null);
                finishWith(Constants.NEW_JOB_RESULT_REFUSED, R.string.job_refused);
            } else {
                // Other codes end the screen without touching the stored list.
                finishWith(Constants.NEW_JOB_RESULT_UNKNOWN_ERROR, R.string.job_answer_error);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only network failures keep the screen open for another try.
            requestFailed();
        }
    }

    private class RejectListener implements Response.Listener<String>, Response.ErrorListener {
        @Override
        public void onResponse(String response) {
            JobRequest answer = GsonHelper.getInstance().parseString(response, JobRequest.class);
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode())) {
                // A successful decline removes the offer from the stored list.
                storeJob(null);
                AnalyticsSender.sendEvent(new AnalyticsEvent().setCategory(AnalyticsEvent.Category.JobRefuse)
                        .setLabel(mJob.getId().toString()), getActivity());
                finishWith(Constants.NEW_JOB_RESULT_DECLINED, 0);
            } else {
                // CODE_REJECT_ERROR and the others: the offer is no longer this worker's to decline
                finishWith(Constants.NEW_JOB_RESULT_UNKNOWN_ERROR, R.string.job_answer_error);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            requestFailed();
        }
    }

    static class MapItemClickListener implements AdapterView.OnItemClickListener {
        final NewJobFragment fragment;

        MapItemClickListener(NewJobFragment fragment) {
            this.fragment = fragment;
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A negative row id, such as AdapterView.INVALID_ROW_ID (-1), opens no map.
            if (id >= 0) {
                fragment.showMap();
            }
        }
    }

    static class BonusClickListener implements View.OnClickListener {
        final NewJobFragment fragment;

        BonusClickListener(NewJobFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Any tap shows the bonus dialog over the fragment's activity.
         */
        @Override public void onClick(View v) {
            BonusDialog.show(fragment.getActivity());
        }
    }
}
