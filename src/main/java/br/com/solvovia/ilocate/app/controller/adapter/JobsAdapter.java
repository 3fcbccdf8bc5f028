/*
 * Feeds a RecyclerView with a list of jobs, drawing each one as a new job awaiting allocation or
 * as an ongoing job, and a single placeholder row when the list is empty. The adapter keeps its
 * own copy of the jobs: the constructor and changeJobs fill it, and changeJobs then asks the view
 * to redraw. getItemViewType picks one of three layouts from the job status, onCreateViewHolder
 * inflates that layout, and onBindViewHolder fills it from the Job at the same position. Taps on a
 * bound row go to the supplied AdapterView listener, with only the position set.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.Job;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JobsAdapter
        extends RecyclerView.Adapter<JobsAdapter.ViewHolder> {

    public class ViewHolder
            extends RecyclerView.ViewHolder {
        /**
         * Root view of the row; onBindViewHolder looks up every child view through it on each
         * bind.
         */
        public View mView;


        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }


    /**
     * The adapter's own list, so later changes to the caller's list do not reach it until
     * changeJobs is called; it is final, so it is only cleared and refilled.
     */
    private final ArrayList<Job> mJobs    = new ArrayList<>();
    /**
     * May be null; the click handler checks for that before calling it.
     */
    private final AdapterView.OnItemClickListener mListener;


    public JobsAdapter(List<Job> jobs, AdapterView.OnItemClickListener listener) {
        if (jobs != null) {
            mJobs.addAll(jobs);
        }
        mListener = listener;
    }


    /**
     * A null list keeps the current jobs but still triggers a full redraw.
     */
    public void changeJobs(List<Job> jobs) {
        if (jobs != null) {
            mJobs.clear();
            mJobs.addAll(jobs);
        }
        notifyDataSetChanged();
    }


    // 0: new job awaiting allocation, 1: ongoing job, 2: empty list placeholder
    @Override
    public int getItemViewType(int position) {
        int type;

        // With an empty list getItemCount reports one row, so position 0 is the placeholder; every
        // other case indexes mJobs directly.
        if (position == 0 && mJobs.isEmpty()) {
            type = 2;
        } else {
            Job job = mJobs.get(position);
            // Only the exact status ALLOCATING counts as new; any other status is drawn as
            // ongoing.
            if (job.getStatus().equals("ALLOCATING")) {
                type = 0;
            } else {
                type = 1;
            }
        }
        return type;
    }


    @Override
    public int getItemCount() {
        // Never returns 0, because an empty list still yields one row for the placeholder.
        return mJobs.size() == 0 ? 1 : mJobs.size();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_new, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_ongoing, parent, false);
                break;
            // Reached for type 2, the empty placeholder.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_empty, parent, false);
                break;
        }
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Placeholder rows (type 2) have no job to bind and get no click listener.
        if (getItemViewType(position) < 2) {
            Job job = mJobs.get(position);
            View convertView = holder.mView;
            Context context = convertView.getContext();
            TextView jobId = (TextView) convertView.findViewById(R.id.job_id);
            String title = JobsBO.getJobTitle(job);
            jobId.setText(context.getString(R.string.job_id, title));

            if (getItemViewType(position) == 0) {
                TextView jobSteps = (TextView) convertView.findViewById(R.id.job_steps);
                TextView distance = (TextView) convertView.findViewById(R.id.distance_next);
                TextView price = (TextView) convertView.findViewById(R.id.price);
                TextView description = (TextView) convertView.findViewById(R.id.job_description);

                jobSteps.setText(context.getString(R.string.job_steps, job.getJobItemList().size()));
                // Raw values are scaled before formatting: an expected distance of 2500 shows as
                // 2.5 and a total cost of 1999 shows as 19.99.
                distance.setText(context.getString(R.string.distance, job.getExpectedDistance().floatValue() / 1000.0));
                price.setText(context.getString(R.string.price, job.getTotalCost().floatValue() / 100.0));

                // Pre-allocated jobs also show their start date, formatted with the pattern from
                // resources in the device locale; both texts read the address of the first job
                // item.
                if (job.getPreAllocated()) {
                    SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
                    String dateString = df.format(job.getStartDate());
                    description.setText(context.getString(R.string.new__preallocated_job_description, job.getJobItemList().get(0).getGeoAddress(), dateString));
                } else {
                    description.setText(context.getString(R.string.new_job_description, job.getJobItemList().get(0).getGeoAddress()));
                }

            } else {
                TextView currentJobItem = (TextView) convertView.findViewById(R.id.job_current_step);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                TextView beginning = (TextView) convertView.findViewById(R.id.beginning);
                TextView expected = (TextView) convertView.findViewById(R.id.expected);
                TextView pendingRequests = (TextView) convertView.findViewById(R.id.pending_requests);

                // The job holds a zero-based index, and adding one gives the step number shown:
                // index 2 reads as step 3, while its status is still read from index 2.
                int currentJobItemNumber = job.getCurrentBeingUpdatedJobItem() + 1;

                if (job.getJobItemList().get(currentJobItemNumber - 1).getStatus().equals("IN_PROGRESS")) {
                    // A null ordered-delivery flag counts as ordered, so the step number is shown;
                    // only an explicit false switches to the text without a number.
                    if (job.getOrderedDelivery() == null || job.getOrderedDelivery()) {
                        currentJobItem.setText(context.getString(R.string.job_on_current_step, currentJobItemNumber));
                    } else {
                        currentJobItem.setText(context.getString(R.string.job_on_current_unordered));
                    }
                } else {
                    if (job.getOrderedDelivery() == null || job.getOrderedDelivery()) {
                        currentJobItem.setText(context.getString(R.string.job_going_current_step, currentJobItemNumber));
                    } else {
                        currentJobItem.setText(context.getString(R.string.job_going_current_unordered));
                    }
                }

                // Chooses the wording by count: 0 gives the no-requests text, 1 the single-request
                // text, and 5 the counted text with 5.
                if (job.getPendingRequests() == 0) {
                    pendingRequests.setText(context.getString(R.string.no_pending_requests));
                } else {
                    if (job.getPendingRequests() == 1) {
                        pendingRequests.setText(context.getString(R.string.one_pending_request));
                    } else {
                        pendingRequests.setText(context.getString(R.string.n_pending_requests, job.getPendingRequests()));
                    }
                }

                if (job.getAssignmentDate() != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(job.getAssignmentDate());

                    beginning.setText(context.getString(R.string.beginning, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

                    // Expected time is in seconds: an assignment at 14:00 with an expected time of
                    // 5400 shows an expected end of 15:30.
                    calendar.setTimeInMillis(job.getAssignmentDate().getTime() + job.getExpectedTime() * 1000L);
                    expected.setText(context.getString(R.string.expected, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
                }

                // The expected, beginning and progress views are hidden on every bind, whatever
                // the assignment date, although their contents are still set.
                expected.setVisibility(View.INVISIBLE);
                progressBar.setMax(job.getExpectedTime().intValue());
                // Elapsed seconds are counted from the creation date, not the assignment date, and
                // compared with the expected time, which is also the bar's maximum.
                Long elapsedTime = (new Date().getTime() - job.getCreationDate().getTime()) / 1000L;

                beginning.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                // Past the expected time the bar and the expected text turn red; otherwise they
                // are blue and black. Both branches set the colours because rows are reused.
                if (elapsedTime.intValue() > job.getExpectedTime().intValue()) {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progress_bar));
                    expected.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.blue_progress_bar));
                    expected.setTextColor(context.getResources().getColor(R.color.black));
                }
                progressBar.setProgress(elapsedTime.intValue());
            }

            // The listener keeps the position it was bound with; only that argument carries
            // meaning, since parent and view are null and the id is 0.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(null, null, position, 0L);
                    }
                }
            });
        }
    }
}
