/*
 * Shows ShiftMessage items as rows with the hub name, description, HH:mm start and end times and a
 * status icon. When a ShiftQueue is set, a queue-position line appears only on the row whose id
 * matches the queue's shift id, and only while the worker has not left the queue. update removes
 * messages whose expiry time has passed and notifies each removal at its current index, while
 * setList and setQueue replace state without notifying. SimpleDividerItemDecoration draws a line
 * under each visible child and one more at the bottom of the list.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.model.shift2.ShiftQueue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ShiftListAdapter extends RecyclerView.Adapter<ShiftListAdapter.ViewHolder> {

    /**
     * Raw list from setList, used by reference: update removes expired items from this same list,
     * so the caller's list shrinks too, and the list must support removal through its iterator.
     */
    private List<ShiftMessage> list;
    private Context ctx;
    private int skipped;
    private ViewGroup parent;
    private ShiftQueue queue;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView hubName;
        public TextView description;
        public TextView timeFrom;
        public TextView hoursBinder;
        public TextView timeTo;
        public TextView queuePosition;
        public ImageView state;
        public ImageView icTime;
        public ImageView icHubName;
        public LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.shiftLinearLayout);
            state = (ImageView)itemView.findViewById(R.id.shift_state);
            timeFrom = (TextView) itemView.findViewById(R.id.timeFrom);
            hoursBinder = (TextView) itemView.findViewById(R.id.hoursBinder);
            timeTo = (TextView) itemView.findViewById(R.id.timeTo);
            description = (TextView) itemView.findViewById(R.id.description);
            hubName = (TextView) itemView.findViewById(R.id.hubName);
            queuePosition = (TextView) itemView.findViewById(R.id.queuePosition);
            icTime = (ImageView) itemView.findViewById(R.id.ic_time);
            icHubName = (ImageView) itemView.findViewById(R.id.ic_hub_name);
        }



    }

    /**
     * In the shown code the Context is used only to format the queue-position string.
     */
    public ShiftListAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public List<ShiftMessage> getList() {
        return list;
    }

    @Override
    public ShiftListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    public void setList(List list){
        this.list = list;
    }

    /**
     * The worker's place in the queue of a shift's hub, or that the worker left it; not notified.
     */
    public void setQueue(ShiftQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onBindViewHolder(ShiftListAdapter.ViewHolder holder, int position) {
        ShiftMessage shift = list.get(position);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        holder.hubName.setText(shift.getHubName());
        holder.description.setText(shift.getDescription());
        // A null time leaves that field empty.
        holder.timeFrom.setText(shift.getTimeFrom() != null ? formatter.format(new java.util.Date(shift.getTimeFrom())) : "");
        holder.timeTo.setText(shift.getTimeTo() != null ? formatter.format(new java.util.Date(shift.getTimeTo())) : "");

        // the worker's place in the queue of this shift's hub, while the worker is in it
        boolean queued = queue != null && !queue.isLeftQueue() && String.valueOf(shift.getId()).equals(queue.getShiftId());
        holder.queuePosition.setVisibility(queued ? View.VISIBLE : View.GONE);
        if (queued)
            holder.queuePosition.setText(ctx.getString(R.string.shift_queue_position, queue.getPosition()));

        // ONGOING and DONE share the check icon; SCHEDULED shows the alarm icon and FAILED the
        // fail icon.
        switch(shift.getStatus()){
            case ShiftMessage.STATUS_SCHEDULED:
                holder.state.setImageResource(R.mipmap.ic_alarm);
                break;
            case ShiftMessage.STATUS_ONGOING:
                holder.state.setImageResource(R.mipmap.ic_check);
                break;
            case ShiftMessage.STATUS_DONE:
                holder.state.setImageResource(R.mipmap.ic_check);
                break;
            case ShiftMessage.STATUS_FAILED:
                holder.state.setImageResource(R.mipmap.ic_fail);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }



    /**
     * Verifica se a mensagem ainda esta no tempo para ser disparado
     */
    public void update(){
        // i tracks the index each item has as the list shrinks. For [a, b, c] with a and c
        // expired, a is removed at 0, b is kept and i becomes 1, and c is then removed at 1, which
        // is its index after a's removal.
        if (list != null) {
            int i = 0;
            for (Iterator<ShiftMessage> iterator = list.iterator(); iterator.hasNext(); ) {

                ShiftMessage shift = iterator.next();

                // getExpiresIn is read as epoch milliseconds; an item that expires exactly now is
                // kept, because after is strict.
                Date now = new Date();
                Date expiresIn = new Date(shift.getExpiresIn());
                if (now.after(expiresIn)) {
                    iterator.remove();
                    notifyItemRemoved(i);
                } else {
                    i++;
                }
            }
        }
    }



    /**
     * Draws the line_divider drawable across the list's width minus its padding, at the drawable's
     * intrinsic height.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child plus its bottom margin.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            /**
             * Draw a divider at the bottom of the list.
             */
            int top = parent.getHeight();
            // This last line starts at the RecyclerView's full height, however many children are
            // showing.
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
