/*
 * Shows the stops of a job that the host passes in through refresh. The RecyclerView is set up
 * when the view is created. The first refresh after that builds the adapter around the job, and
 * later refreshes swap the job in and redraw all rows.
 */
package br.com.solvovia.ilocate.app.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.adapter.OngoingJobAdapter;
import br.com.solvovia.ilocate.app.model.Job;

/**
 * The stops of the ongoing job. The list is built on the first refresh, once the activity has its job.
 */
public class OngoingJobFragment extends Fragment {
    private RecyclerView mList;
    private OngoingJobAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ongoing_job, container, false);
        mList = (RecyclerView) view.findViewById(R.id.job_item_list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    public void refresh(Job job) {
        // A refresh before onCreateView has no list to fill, so it is dropped, job included.
        if (mList == null) {
            return;
        }
        if (mAdapter == null) {
            // The adapter is given the RecyclerView itself as well as the job.
            mAdapter = new OngoingJobAdapter(job, mList);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.setJob(job);
            mAdapter.notifyDataSetChanged();
        }
    }
}
