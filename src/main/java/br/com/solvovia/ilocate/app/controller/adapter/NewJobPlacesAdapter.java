/*
 * Lists the places of one job in the new-job screen: one row per job item, showing its sequence
 * number and an address passed through JobsBO.hideJobItemAddress. getCount limits the list to the
 * first item when the stored login is in restricted mode, and getView hides both fields for
 * disk-cook workers. Rows are addressed only by position, since getItem returns nothing.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

public class NewJobPlacesAdapter
        extends BaseAdapter {

    private final Job mJob;


    public NewJobPlacesAdapter(Job job) {
        mJob = job;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }


    /**
     * With no job or no item list the count is 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mJob != null && mJob.getJobItemList() != null) {
            if (SharedPreferencesManager.shared().getLoginBean() != null
                    && SharedPreferencesManager.shared().getLoginBean().getData().getRESTRICTED_MODE()) {
                // In restricted mode the count is 1 whenever any items exist, so only the first
                // place is shown.
                count = mJob.getJobItemList().size() > 0 ? 1 : 0;
            } else {
                count = mJob.getJobItemList().size();
            }
        }

        return count;
    }


    /**
     * Callers work from the position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_new_job_street, parent, false);
        }

        TextView number = (TextView) convertView.findViewById(R.id.place_number);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        JobItem jobItem;

        // Without stored login data the row is returned untouched, keeping whatever a recycled
        // view held.
        if (SharedPreferencesManager.shared().getLoginBean() != null && SharedPreferencesManager.shared().getLoginBean().getData() != null) {
            if (!SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()) {
                // Numbering starts at 1 for position 0.
                number.setText(String.valueOf(position + 1));
                if (mJob != null) {
                    jobItem = mJob.getJobItemList().get(position);
                    address.setText(JobsBO.hideJobItemAddress(jobItem.getGeoAddress()));
                }
            } else {
                number.setVisibility(View.GONE);
                address.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
