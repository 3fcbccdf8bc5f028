/*
 * Lists the items of one job in a RecyclerView, in one of two modes chosen by the job's
 * ordered-delivery flag. When the flag is false, the user taps a row to pick the next item. The
 * pick lives in static fields that outlast any single adapter and are read through static getters.
 * The static button's label follows the picked item's status. Otherwise (flag true or null), only
 * the row at the job's current item index is expanded with a time bar, and rows after it get a
 * hidden address. setJob must run before any bind, and mButton must be assigned before unordered
 * rows are bound or tapped.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.util.LocationHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.util.Calendar;

/**
 * Adapter listing the items of an ongoing job.
 */
public class OngoingJobAdapter extends RecyclerView.Adapter<OngoingJobAdapter.ViewHolder> {

    private Job mJob = null;
    /**
     * Static button shared by every instance; the row tap handler and updateButton write its label
     * and clickability, so it must be set before either runs.
     */
    public static Button mButton;
    private RecyclerView recyclerViewList;
    /**
     * Index of the item being updated, compared with adapter positions in ordered mode: positions
     * after it get hidden addresses.
     */
    private int currentJobItem;
    /**
     * Static so the pick survives rebinding and new adapter instances; only reset() clears it.
     */
    private static JobItem jobItemSelected;
    /**
     * While non-null, row taps are ignored and this item's row stays expanded until it is
     * COMPLETED.
     */
    private static JobItem jobItemSelectedToBeginnig;
    /**
     * One-based position of the picked item (adapter position + 1), shown in the start label.
     */
    private static Integer positionJobItemSelected;



    /**
     * setJob dereferences the job, so it must be non-null; the list view is kept so the tap
     * handler can walk its visible children.
     */
    public OngoingJobAdapter(Job job, RecyclerView recyclerViewList) {
        this.setJob(job);
        this.recyclerViewList = recyclerViewList;
    }

    public static Integer getPositionJobItemSelected(){return positionJobItemSelected;}

    public static JobItem getJobItemSelected(){return jobItemSelected;}

    public static JobItem getJobItemSelectedToBeginning(){return jobItemSelectedToBeginnig;}

    public static void setJobItemSelectedToBeginning(JobItem jobItem){ jobItemSelectedToBeginnig = jobItem;}

    /**
     * Restores the pick only for unordered jobs (flag exactly false). A stored last-started id
     * wins and sets all three statics. For example, a match on the third item gives position 3.
     * Otherwise an existing pick is re-pointed to the new list's object with the same id. The tap
     * handler compares items by reference, so it needs that object. If no id matches, the statics
     * keep their old values.
     */
    public void setJob(Job job) {
        this.mJob = job;
        // Read before the mode check so ordered mode also gets the current index.
        this.currentJobItem = mJob.getCurrentBeingUpdatedJobItem();
        if(this.mJob.getOrderedDelivery()!= null && !this.mJob.getOrderedDelivery()){
            if(SharedPreferencesManager.shared().getLastJobItemStarted() != null){
                Long lastJobItemStartedID = SharedPreferencesManager.shared().getLastJobItemStarted();
                int i = 1;
                for(JobItem jobItem : this.mJob.getJobItemList()){
                    if(jobItem.getId().equals(lastJobItemStartedID)){
                        jobItemSelectedToBeginnig = jobItem;
                        jobItemSelected = jobItem;
                        positionJobItemSelected = i;
                        break;
                    }
                    i++;
                }
            }else if(jobItemSelected != null){
                int i = 1;
                for(JobItem jobItem : this.mJob.getJobItemList()){
                    if(jobItem.getId().equals(jobItemSelected.getId())){
                        jobItemSelected = jobItem;
                        positionJobItemSelected = i;
                        break;
                    }
                    i++;
                }
            }
        }
    }


    /**
     * Clears the static selection; without it, a pick from one job carries over into the next
     * adapter.
     */
    public static void reset() {
        jobItemSelected = null;
        positionJobItemSelected = null;
        jobItemSelectedToBeginnig = null;
    }

    /**
     * Creates viewHolder to display the job items.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_jobitem, parent, false);
            // Registering a listener makes the row root clickable; real tap handling sits on the
            // inner layout set up in onBindViewHolder.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ViewHolder vh = new ViewHolder(v);
            return vh;
    }

    /**
     * Displays a job item.
     */


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Child views are looked up on every bind. The unordered branch returns early, so the
        // shared tail below it runs only in ordered mode.
        final TextView step = (TextView) holder.mView.findViewById(R.id.step);
        final ProgressBar progress = (ProgressBar) holder.mView.findViewById(R.id.progress);
        final TextView address = (TextView) holder.mView.findViewById(R.id.address);
        final TextView toDo = (TextView) holder.mView.findViewById(R.id.todo);
        final TextView start = (TextView) holder.mView.findViewById(R.id.start);
        final TextView end = (TextView) holder.mView.findViewById(R.id.end);
        final TextView distance = (TextView) holder.mView.findViewById(R.id.distance_next);
        final TextView contact = (TextView) holder.mView.findViewById(R.id.contact);
        final View divider = holder.mView.findViewById(R.id.divider);
        final RelativeLayout timeContainer = (RelativeLayout) holder.mView.findViewById(R.id.time_container);
        final RelativeLayout contactContainer = (RelativeLayout) holder.mView.findViewById(R.id.contact_container);


        // Position indexes straight into the job's item list, whose size is the item count.
        final JobItem jobItem = mJob.getJobItemList().get(position);
        ImageView sucessOrFailImageView = (ImageView) holder.mView.findViewById(R.id.sucessOrFail);
        // Unordered mode only when the flag is exactly false; null falls through to ordered mode.
        if(mJob.getOrderedDelivery() != null && !mJob.getOrderedDelivery()){
            final LinearLayout linearLayout = (LinearLayout) holder.mView.findViewById(R.id.linerLayoutJobItem);
            // A success mark on an item that is not COMPLETED is cleared in the model itself, so
            // the row shows the waiting icon.
            if(jobItem.getDeliverySuccess() != null && jobItem.getDeliverySuccess() && !jobItem.getStatus().equals("COMPLETED"))
                jobItem.setDeliverySuccess(null);
            // Binding itself adopts any IN_PROGRESS or ON_THE_BEGINNING item as the pick. Rows
            // bind in scroll order, so the last such row bound wins.
            if(jobItem.getStatus().equals("IN_PROGRESS") || jobItem.getStatus().equals("ON_THE_BEGINNING")){
                jobItemSelected = jobItem;
                positionJobItemSelected = position + 1;
            }
            // Null shows waiting on a transparent row; true shows success and false shows fail,
            // both on a gray row.
            if(jobItem.getDeliverySuccess() == null) {
                sucessOrFailImageView.setImageResource(R.mipmap.ic_order_waiting);
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            else if(jobItem.getDeliverySuccess()) {
                sucessOrFailImageView.setImageResource(R.mipmap.ic_order_success);
                linearLayout.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.disabled_gray_background));
            }
            else {
                sucessOrFailImageView.setImageResource(R.mipmap.ic_order_fail);
                linearLayout.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.disabled_gray_background));
            }
            // && binds tighter than ||. The row expands when its id matches either static pick and
            // the item is not COMPLETED.
            if(jobItemSelectedToBeginnig != null && jobItemSelectedToBeginnig.getId().equals(jobItem.getId()) && !jobItem.getStatus().equals("COMPLETED")||
                    jobItemSelected != null && jobItemSelected.getId().equals(jobItem.getId()) && !jobItem.getStatus().equals("COMPLETED")
            ){
                timeContainer.setVisibility(View.VISIBLE);
                toDo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
            }else{
                timeContainer.setVisibility(View.GONE);
                toDo.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                distance.setVisibility(View.GONE);
            }
            step.setText(step.getContext().getString(R.string.job_item_step, jobItem.getIndex() + 1));


            // The contact appears only if the name has a character other than space or newline, so
            // " \n " shows nothing.
            if (jobItem.getContactName() != null) {
                String trim = jobItem.getContactName().replaceAll("[ \n]", "");
                if (trim.length() > 0) {
                    contactContainer.setVisibility(View.VISIBLE);
                    contact.setText(String.format(step.getContext().getString(R.string.contact_name), jobItem.getContactName()));
                }
            }
            String jobAddress = jobItem.getGeoAddress();
            address.setText(jobAddress);

            toDo.setText(jobItem.getDescription());
            distance.setText(distanceToPoint(distance.getContext(), jobItem));

            // The geo address is split at its first hyphen and the complement goes between the
            // parts. "Main St 10 - Downtown" with complement "Apt 2" gives "Main St 10  - Apt 2 -
            // Downtown". With no hyphen, the complement is appended: "Main St - Apt 2".
            String composedAddress = jobItem.getGeoAddress();
            //Verify if there is a complement
            if (jobItem.getComplement() != null && !jobItem.getComplement().isEmpty()){
                //Complement exist, so break the string in two address
                String[] addressFragments = composedAddress.split("-", 2);
                if ( addressFragments != null) {
                    //Reset the composed address
                    StringBuilder builder = new StringBuilder();
                    //Put the address first part as beginning
                    builder.append(addressFragments[0]);
                    //Include the complement as middle part
                    builder.append(" - ").append(jobItem.getComplement());
                    //Put the second part as ending pat
                    if (addressFragments.length > 1) {
                        builder.append(" - ").append(addressFragments[1]);
                    }
                    composedAddress = builder.toString();
                }
            }
            address.setText(composedAddress);

            toDo.setText(jobItem.getDescription());


            // Start and end times are only filled by updateTime in ordered mode.
            start.setVisibility(View.GONE);
            end.setVisibility(View.GONE);


            // showCard also forces the contact box visible, even when the item has no contact
            // name.
            if(positionJobItemSelected != null && position == positionJobItemSelected-1 && jobItemSelected.getId().equals(jobItem.getId()) && !jobItemSelected.getStatus().equals("COMPLETED")) {
                showCard(toDo, distance, timeContainer, contactContainer, divider);
            }


            // Taps act only while no item is waiting to begin. They move the pick, collapse other
            // rows, expand this one and arm the button.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(jobItemSelectedToBeginnig == null){
                        jobItem.setWasSelected(true);
                        // The item clicked before no longer waits to begin.
                        if(jobItemSelected != null && jobItemSelected != jobItem && jobItemSelected.getStatus().equals("ON_THE_BEGINNING"))
                            jobItemSelected.setStatus("NOT_STARTED");
                        // Must be assigned before the button label below, which reads the new
                        // position.
                        jobItemSelected = jobItem;
                        positionJobItemSelected = position+1;
                        // Only attached children can be reached; rows off screen collapse on their
                        // next bind because the pick no longer matches them.
                        for(int i = 0 ; i < recyclerViewList.getChildCount(); i++){
                            if(recyclerViewList.getChildAdapterPosition(recyclerViewList.getChildAt(i)) != position){
                                View notSelectedJobItem = recyclerViewList.getChildAt(i);
                                TextView toDo = (TextView) notSelectedJobItem.findViewById(R.id.todo);
                                TextView distance = (TextView) notSelectedJobItem.findViewById(R.id.distance_next);
                                RelativeLayout timeContainer = (RelativeLayout) notSelectedJobItem.findViewById(R.id.time_container);
                                RelativeLayout contactContainer = (RelativeLayout) notSelectedJobItem.findViewById(R.id.contact_container);
                                View divider = notSelectedJobItem.findViewById(R.id.divider);
                                hideCard(toDo, distance, timeContainer, contactContainer, divider);
                            }
                        }
                        // These names refer to the tapped row's views captured by the bind, since
                        // the loop's locals end with the loop block.
                        showCard(toDo, distance, timeContainer, contactContainer, divider);
                        // The status changes only in the local model. Tapping adapter position 1
                        // labels the button with step 2.
                        jobItemSelected.setStatus("ON_THE_BEGINNING");
                        String startText = mButton.getContext().getString(R.string.job_item_do_start, positionJobItemSelected);
                        mButton.setText(startText);
                        mButton.setClickable(true);
                        mButton.setLongClickable(true);

                    }
                    return;
                }
            });
            // Scans the whole job and stops at the first IN_PROGRESS item. COMPLETED items seen
            // before that point are counted.
            boolean isInProcess = false;
            int i = 0, alreadyDone = 0;
            while(i < mJob.getJobItemList().size()){
                String status = mJob.getJobItemList().get(i).getStatus();
                 if(status.equals("IN_PROGRESS")){
                     isInProcess = true;
                     break;
                 }
                else if(status.equals("COMPLETED"))
                    alreadyDone++;
                ++i;
            }
            // setOnClickListener marks a view clickable, so disabling has to come after the
            // listener is registered. Rows lock while any item is in progress or when this item is
            // done.
            if(isInProcess || jobItem.getStatus().equals("COMPLETED")){
                linearLayout.setClickable(false);
            }
            // Equality is possible only when the scan finished without a break, meaning every item
            // is COMPLETED.
            if(alreadyDone == mJob.getJobItemList().size())
                linearLayout.setClickable(false);

            // The button is refreshed once per pass, when the last row binds: position 4 for a
            // five-item job.
            if((position+1) >= this.getItemCount()){
                updateButton();
                return;
            }
            return;
        }
        else{
            // Ordered mode hides the contact box and status icon first; only the current item's
            // row shows its contact again.
            contactContainer.setVisibility(View.GONE);
            sucessOrFailImageView.setVisibility(View.GONE);
            // The current item expands when the job is not pre-allocated or its status is ONGOING.
            if (position == currentJobItem && (!mJob.getPreAllocated()||mJob.getStatus().equals("ONGOING") )) {
                timeContainer.setVisibility(View.VISIBLE);
                toDo.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
                updateTime(progress, start, end);

                if (jobItem.getContactName() != null) {
                    // verify if the content is not empty, if contain white space or line feed we are not going to display e box with the data available
                    // we are doing that, because is possible that the string have at least one white space or line feed
                    String trim = jobItem.getContactName().replaceAll("[ \n]", "");

                    // verify if contact have content,
                    if (trim.length() > 0) {
                        contactContainer.setVisibility(View.VISIBLE);
                        contact.setText(String.format(step.getContext().getString(R.string.contact_name), jobItem.getContactName()));
                    }
                }

            } else {
                timeContainer.setVisibility(View.GONE);
                toDo.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                distance.setVisibility(View.GONE);
            }
        }
        step.setText(step.getContext().getString(R.string.job_item_step, jobItem.getIndex() + 1));

        //Build the full address with complement, if it exist
        String jobAddress = jobItem.getGeoAddress();
        // Items after the current one get JobsBO.hideJobItemAddress output; the current item and
        // earlier ones get the complement merged in, as in unordered mode.
        if (position > currentJobItem) {
            jobAddress = JobsBO.hideJobItemAddress(jobAddress);
        }
        else {
            String composedAddress = jobItem.getGeoAddress();
            //Verify if there is a complement
            if (jobItem.getComplement() != null && !jobItem.getComplement().isEmpty()){
                //Complement exist, so break the string in two address
                String[] addressFragments = composedAddress.split("-", 2);
                if ( addressFragments != null) {
                    //Reset the composed address
                    StringBuilder builder = new StringBuilder();
                    //Put the address first part as beginning
                    builder.append(addressFragments[0]);
                    //Include the complement as middle part
                    builder.append(" - ").append(jobItem.getComplement());
                    //Put the second part as ending pat
                    if (addressFragments.length > 1) {
                        builder.append(" - ").append(addressFragments[1]);
                    }
                    composedAddress = builder.toString();
                }
            }
            jobAddress = composedAddress;
        }
        address.setText(jobAddress);

        toDo.setText(jobItem.getDescription());
        distance.setText(distanceToPoint(distance.getContext(), jobItem));

    }

    /**
     * Expands all five detail views of one row; hideCard below collapses the same five.
     */
    private void showCard(TextView toDo, TextView distance, RelativeLayout timeContainer, RelativeLayout contactContainer, View divider){
        toDo.setVisibility(View.VISIBLE);
        distance.setVisibility(View.VISIBLE);
        timeContainer.setVisibility(View.VISIBLE);
        contactContainer.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    private void hideCard(TextView toDo, TextView distance, RelativeLayout timeContainer, RelativeLayout contactContainer, View divider){
        toDo.setVisibility(View.GONE);
        distance.setVisibility(View.GONE);
        timeContainer.setVisibility(View.GONE);
        contactContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mJob.getJobItemList().size();
    }

    /**
     * View Holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * The bar's max is the span from assignment to expected time, and its progress is the time
     * since assignment. For example, assignment 09:00 and expected 11:00 give max 7,200,000 ms; at
     * 10:00 progress is 3,600,000, so the bar is half full. Casting to int holds spans up to
     * Integer.MAX_VALUE ms, about 24.8 days. With no assignment date nothing is updated, and with
     * no expected time the max and end label keep their previous values.
     */
    private void updateTime(ProgressBar timeProgress, TextView beginningTime, TextView expectedTime) {

        Calendar expected = JobsBO.getJobExpectationTime(mJob);
        Calendar now = Calendar.getInstance();

        if (mJob.getAssignmentDate() != null) {

            Calendar assignementDate = Calendar.getInstance();

            assignementDate.setTime(mJob.getAssignmentDate());

            if (expected != null) {
                timeProgress.setMax((int) (expected.getTimeInMillis() - assignementDate.getTimeInMillis()));
            }

            timeProgress.setProgress((int) (now.getTimeInMillis() - assignementDate.getTimeInMillis()));
            beginningTime.setText(timeProgress.getContext().getString(R.string.beginning,assignementDate.get(Calendar.HOUR_OF_DAY), assignementDate.get(Calendar.MINUTE)));
            if (expected != null) {
                expectedTime.setText(timeProgress.getContext().getString(R.string.expected, expected.get(Calendar.HOUR_OF_DAY), expected.get(Calendar.MINUTE)));
            }


        }

    }

    /**
     * Builds a Location from the item's coordinates and asks LocationHelper for the distance. The
     * result is divided by 1000 before formatting, so 2500 becomes 2.5. Missing coordinates or a
     * null result give "?".
     */
    private String distanceToPoint(Context context, JobItem jobItem) {
        Location nextPoint = new Location("nextPoint");
        Float distance = null;
        if (null != jobItem.getLat() && null != jobItem.getLon()) {
            nextPoint.setLatitude(jobItem.getLat());
            nextPoint.setLongitude(jobItem.getLon());
            distance = LocationHelper.getCurrentDistanceTo(nextPoint, context);
        }
        return distance != null ? context.getString(R.string.distance_until_current_point, distance / 1000.0) : "?";
    }

    /**
     * The label depends on the picked item's status. ON_THE_BEGINNING gets the start label with
     * its position, NOT_STARTED or NOT_ACCEPTED gets check-in, and IN_PROGRESS gets complete. Any
     * other status leaves an empty label, and clickability is untouched while something is picked.
     */
    public void updateButton(){
        String label = "";

        if(OngoingJobAdapter.getJobItemSelected() != null){
            if(OngoingJobAdapter.getJobItemSelected().getStatus().equals("ON_THE_BEGINNING")){
                label = OngoingJobAdapter.mButton.getContext().getString(R.string.job_item_do_start, OngoingJobAdapter.getPositionJobItemSelected());
            }else if(OngoingJobAdapter.getJobItemSelected().getStatus().equals("NOT_STARTED") || OngoingJobAdapter.getJobItemSelected().getStatus().equals("NOT_ACCEPTED")){
                label = OngoingJobAdapter.mButton.getContext().getString(R.string.job_item_do_checkin_unordered);
            }else if(OngoingJobAdapter.getJobItemSelected().getStatus().equals("IN_PROGRESS")){
                label = OngoingJobAdapter.mButton.getContext().getString(R.string.job_item_do_complete_unordered);
            }
        }else{
            // With no pick the button is always disabled. It reads finished when every item is
            // COMPLETED, which includes an empty list (0 of 0), and otherwise asks for a
            // selection.
            int completedCount = 0;
            for(JobItem item : this.mJob.getJobItemList()){
                if(item.getStatus().equals("COMPLETED"))
                    ++completedCount;
            }
            if(completedCount == this.mJob.getJobItemList().size()){
                label = OngoingJobAdapter.mButton.getContext().getString(R.string.job_finished);
                OngoingJobAdapter.mButton.setClickable(false);
                OngoingJobAdapter.mButton.setLongClickable(false);
            }
            else {
                label = OngoingJobAdapter.mButton.getContext().getString(R.string.job_item_select);
                OngoingJobAdapter.mButton.setClickable(false);
                OngoingJobAdapter.mButton.setLongClickable(false);
            }

        }

        OngoingJobAdapter.mButton.setText(label);
    }


}
