/*
 * Shows a RecyclerView of schedule dates, each row holding a lunch slot and a dinner slot. Binding
 * a row draws each slot either as occupied, with the booked shift's hours on a blue background, or
 * as empty, with its vacancy count on a grey one. Each slot gets a click listener holding a
 * ShiftDateSelection snapshot of that date and slot. That snapshot goes to the OnSlotClickListener
 * when the slot is tapped. The dataset is set after construction and may be null, which shows an
 * empty list.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDate;
import br.com.solvovia.ilocate.app.model.shift2.ShiftDateSelection;
import br.com.solvovia.ilocate.app.model.shift2.ShiftSchedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShiftScheduleAdapter extends RecyclerView.Adapter<ShiftScheduleAdapter.ViewHolder> {

    /**
     * Rows to show, read on every count and bind; setDataset only replaces the reference.
     */
    private List<ShiftDate> dataset;
    /**
     * Supplies the removal text copied into every slot selection.
     */
    private ShiftSchedule schedule;

    /**
     * Null when built with the one-argument constructor, in which case slot taps do nothing.
     */
    private OnSlotClickListener listener;
    private Context context;

    public void setDataset(List<ShiftDate> dataset) {
        this.dataset = dataset;
    }

    public List getDataset() {
        return dataset;
    }

    public ShiftScheduleAdapter(ShiftSchedule schedule) {
        this.schedule = schedule;
    }

    public ShiftScheduleAdapter(ShiftSchedule schedule, OnSlotClickListener listener) {
        this.listener = listener;
        this.schedule = schedule;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Used for resources and strings in the bind helpers; a holder is always created here
        // before it is bound, so the context is set before use.
        this.context = parent.getContext();

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ShiftDate date = dataset.get(position);

        // EEEE dd/MM gives the full weekday name in the default locale followed by a two-digit day
        // and month.
        final SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd/MM");
        holder.weekDay.setText(formatter.format(new Date(date.getDate())));

        // Dinner and lunch are drawn independently; a slot is drawn as occupied exactly when the
        // date holds a shift for it.
        if (date.getDinnerShift() != null) {
            setOccupiedSlot(holder, date, true);
        } else {
            setEmptySlot(holder, date, true);
        }

        if (date.getLunchShift() != null) {
            setOccupiedSlot(holder, date, false);
        } else {
            setEmptySlot(holder, date, false);
        }
    }

    /**
     * Draws a slot with no booked shift on the grey background for its side. The header is reset
     * to the meal name because a recycled row may still show the scheduled header that
     * setOccupiedSlot wrote.
     */
    private void setEmptySlot(final ViewHolder holder, ShiftDate date, boolean dinner) {

        Long counter;

        TextView vacancy;
        LinearLayout container;
        int drawableGray;

        if (dinner) {
            counter = date.getDinnerVacancyCounter();
            vacancy = holder.dinnerVacancy;
            container = holder.dinnerContainer;
            drawableGray = R.drawable.right_schedule_container;

            holder.dinnerHeader.setText(R.string.shift_dinner);
        } else {
            counter = date.getLunchVacancyCounter();
            vacancy = holder.lunchVacancy;
            container = holder.lunchContainer;
            drawableGray = R.drawable.left_schedule_container;

            holder.lunchHeader.setText(R.string.shift_lunch);
        }

        container.setBackgroundDrawable(context.getResources().getDrawable(drawableGray));

        // A null or 0 counter shows the no-vacancy text. Above 1 the plural label is used, so 4
        // gives "4" plus the vacancies string; anything else gets the singular label.
        if (counter != null && counter != 0) {
            vacancy.setText(counter + (counter > 1 ? " " + context.getString(R.string.vacancies) : " " + context.getString(R.string.vacancy)));
        } else {
            vacancy.setText(context.getString(R.string.no_vacancy));
        }

        // The slot stays clickable even when it has no vacancy.
        addOnSlotClickListener(container, date, holder.getAdapterPosition(), dinner);
    }

    /**
     * Draws a slot holding a booked shift: the scheduled header, the shift's hours such as
     * "12h-15h" in place of the vacancy count, and the blue background for its side.
     */
    private void setOccupiedSlot(final ViewHolder holder, ShiftDate date, boolean dinner) {

        Shift shift;
        TextView vacancy;
        LinearLayout container;
        TextView header;

        int drawableBlue;

        if (dinner) {
            shift = date.getDinnerShift();
            vacancy = holder.dinnerVacancy;
            container = holder.dinnerContainer;
            header = holder.dinnerHeader;
            drawableBlue = R.drawable.right_schedule_container_blue;
        } else {
            shift = date.getLunchShift();
            vacancy = holder.lunchVacancy;
            header = holder.lunchHeader;
            container = holder.lunchContainer;
            drawableBlue = R.drawable.left_schedule_container_blue;
        }

        // onBindViewHolder calls this only after finding this slot's shift non-null; the click
        // listener below is attached either way.
        if (shift != null) {

            SimpleDateFormat ft = new SimpleDateFormat("HH'h'");

            header.setText(R.string.shift_scheduled);

            String vacancyTxt = String.format("%s-%s", ft.format(new Date(shift.getFrom())), ft.format(new Date(shift.getTo())));

            vacancy.setText(vacancyTxt);

            container.setBackgroundDrawable(context.getResources().getDrawable(drawableBlue));
        }

        addOnSlotClickListener(container, date, holder.getAdapterPosition(), dinner);
    }

    /**
     * Each bind sets a new listener in place of the earlier one on the recycled container, so a
     * tap reports the date bound last.
     */
    private void addOnSlotClickListener(View container, ShiftDate date, int position, boolean dinner) {
        container.setOnClickListener(new SlotClickListenerWrapper(schedule, date, position, dinner, listener));
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    /**
     * Builds its ShiftDateSelection once, at bind time, from the schedule's remove text, the
     * adapter position, the slot side, the date, the schedule id, and that side's vacancy counter
     * and shift. The same selection object is passed on every tap until the row is bound again.
     */
    private static class SlotClickListenerWrapper implements  View.OnClickListener {
        private ShiftSchedule schedule;
        private ShiftDateSelection selection;
        private OnSlotClickListener listener;

        SlotClickListenerWrapper(ShiftSchedule schedule, ShiftDate date, int position, boolean dinner, OnSlotClickListener listener) {
            this.selection = new ShiftDateSelection();

            this.selection.setRemoveInstructions(schedule.getRemoveText());
            this.selection.setPosition(position);
            this.selection.setDinner(dinner);
            this.selection.setDate(date.getDate());
            this.selection.setShiftScheduleId(date.getShiftScheduleId());

            if (dinner) {
                this.selection.setVacancyCounter(date.getDinnerVacancyCounter());
                this.selection.setShift(date.getDinnerShift());
            } else {
                this.selection.setVacancyCounter(date.getLunchVacancyCounter());
                this.selection.setShift(date.getLunchShift());
            }

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // With no listener the tap does nothing.
            if(this.listener != null) {
                this.listener.onSlotClicked(selection);
            }
        }
    }

    /**
     * Looks up the weekday label and each slot's container, header and vacancy text once per
     * inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView weekDay;

        public LinearLayout lunchContainer;

        public TextView lunchVacancy;

        public LinearLayout dinnerContainer;

        public TextView dinnerVacancy;

        public TextView dinnerHeader;

        public TextView lunchHeader;

        public ViewHolder(View itemView) {
            super(itemView);

            weekDay = itemView.findViewById(R.id.schedule_week_day);

            lunchContainer = itemView.findViewById(R.id.lunch_container);
            lunchVacancy = itemView.findViewById(R.id.lunch_vacancy);

            dinnerContainer = itemView.findViewById(R.id.dinner_container);
            dinnerVacancy = itemView.findViewById(R.id.dinner_vacancy);

            dinnerHeader = itemView.findViewById(R.id.dinner_vacancy_header);
            lunchHeader = itemView.findViewById(R.id.lunch_vacancy_header);
        }
    }
}
