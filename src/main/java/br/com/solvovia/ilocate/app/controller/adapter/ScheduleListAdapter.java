/*
 * Binds a list of ScheduleDate days into a RecyclerView, one row per day followed by a single
 * footer row holding a save button, so the item count is the list size plus one, or just the
 * footer when the list is null. Each day row has a lunch cell and a dinner cell: days with a shift
 * list become clickable rows that total the available vacancies per meal, and days without one
 * become read-only rows showing that meal's set shift hours. Taps on cells and on the footer go to
 * a ScheduleListObserver, and a FooterButtonDef sets the footer's text, color and visibility. The
 * bind helpers get strings and drawables through the Context kept in onCreateViewHolder.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift.ScheduleDate;
import br.com.solvovia.ilocate.app.model.shift.Shift;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mantém a lista de vagas para bind
 */
@Deprecated
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {


    /**
     * May be null, in which case only the footer row is shown.
     */
    private List<ScheduleDate> dates;
    /**
     * Set from the parent in onCreateViewHolder; the cell and footer helpers read resources
     * through it, which works because RecyclerView creates a holder before binding it.
     */
    private Context context;
    /**
     * Receives cell and save-button events; when null, cells get no listeners and the footer
     * button is hidden.
     */
    private ScheduleListObserver listener;
    /**
     * When null, as with the no-arg constructor, the button keeps its inflated look as long as a
     * listener exists; otherwise its visibility, text and color drive the footer.
     */
    private FooterButtonDef footerButtonDef;
    /**
     * getItemViewType returns the footer type for the position just past the last date.
     */
    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_CELL = 1;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView weekDay;
        public LinearLayout lunchContainer;
        public LinearLayout dinnerContainer;
        public TextView dinnerVacancy;
        public TextView lunchVacancy;
        public Button saveBtn;

        /**
         * Looks up only the views of the given type, so a footer holder leaves the cell fields
         * null and a cell holder leaves saveBtn null; the adapter reads only the fields that match
         * the holder's type.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == VIEW_TYPE_CELL){
                weekDay = (TextView) itemView.findViewById(R.id.schedule_week_day);
                lunchContainer = (LinearLayout) itemView.findViewById(R.id.lunch_container);
                lunchVacancy = (TextView) itemView.findViewById(R.id.lunch_vacancy);
                dinnerContainer = (LinearLayout) itemView.findViewById(R.id.dinner_container);
                dinnerVacancy = (TextView) itemView.findViewById(R.id.dinner_vacancy);
            }else{
                saveBtn = (Button) itemView.findViewById(R.id.save_schedule_btn);
            }
        }
    }

    /**
     * Describes the footer save button: a null text or color keeps what the layout defines, and
     * visible false hides the button in setFooter. The text constructors make it visible; the
     * boolean one sets no text or color.
     */
    public static class FooterButtonDef {
        private String text;
        private boolean visible;
        /**
         * A color resource id, resolved through the adapter's Context before it is set as the
         * button background.
         */
        private Integer colorId;


        public FooterButtonDef(boolean visible){
            this.visible = visible;
        }

        public FooterButtonDef(String text) {
            this.text = text;
            this.visible = true;
        }

        public FooterButtonDef(String text, Integer colorId) {
            this.text = text;
            this.colorId = colorId;
            this.visible = true;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public Integer getColorId() {
            return colorId;
        }

        public void setColorId(Integer colorId) {
            this.colorId = colorId;
        }
    }


    /**
     * Callbacks for cell and footer taps. Cell callbacks receive the day, the meal's shift list
     * (null for read-only or no-vacancy cells), whether the cell is dinner, and the adapter
     * position captured when the row was bound. The long-click return values go back to the view
     * as whether the event was consumed.
     */
    public interface ScheduleListObserver {
        public void onScheduleClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id);

        public boolean onScheduleLongClick(ScheduleDate data, List<Shift> shifts, boolean dinner, int id);

        public void onSaveClick();

        public boolean onSaveLongClick();
    }


    /**
     * Leaves the listener and the footer definition null, so the footer button is hidden and no
     * cell reacts to taps.
     */
    public ScheduleListAdapter(){

    }

    public ScheduleListAdapter(ScheduleListObserver listener){
        this.listener = listener;
        this.footerButtonDef = new FooterButtonDef(false);
    }

    public ScheduleListAdapter(ScheduleListObserver listener, String buttontext){
        this.listener = listener;
        this.footerButtonDef = new FooterButtonDef(buttontext);
    }

    public ScheduleListAdapter(ScheduleListObserver listener, FooterButtonDef footerButtonDef) {
        this.listener = listener;
        this.footerButtonDef = footerButtonDef;
    }

    /**
     * Only replaces the reference; no notify call is made here.
     */
    public void setList(List<ScheduleDate> dates){
        this.dates = dates;
    }

    public List<ScheduleDate> getList(){
        return dates;
    }

    @Override
    public ScheduleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        View v;
        if (viewType == VIEW_TYPE_CELL){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_saver, parent, false);
        }

        ScheduleListAdapter.ViewHolder vh = new ScheduleListAdapter.ViewHolder(v, viewType);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 dates, positions 0 to 2 are cells and position 3 is the footer; with a null list,
        // the single position 0 is the footer.
        return (dates == null || position == dates.size()) ? VIEW_TYPE_FOOTER : VIEW_TYPE_CELL;
    }

    @Override
    public void onBindViewHolder(final ScheduleListAdapter.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_CELL) {
            final ScheduleDate date = dates.get(position);
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd/MM");
            // The value from getDayOfWeek is used as epoch milliseconds and printed as the full
            // weekday name plus day/month, in the default locale and time zone.
            holder.weekDay.setText(formatter.format(new java.util.Date(date.getDayOfWeek())));


            if (date.getShiftList() != null) {/* is a interactive vacancy row */
                setClickableRow(holder, date);

            } else {/* is a readonly row */
                setReadonlyRow(holder, date);
            }
        } else {
            setFooter(holder);

        }
    }

    @Override
    public int getItemCount() {
        return (dates != null)? ( dates.size() + 1): 1;
    }

    private void setFooter(final ScheduleListAdapter.ViewHolder holder){

        // Without a listener the button is hidden; with one, bind applies the footer text and
        // color and attaches the click handlers. The visibility flag is checked afterwards, so it
        // can still hide a button that bind has just set up.
        if (listener == null) {
            holder.saveBtn.setVisibility(View.GONE);
        } else {
            bind(holder.saveBtn, listener);
        }

        if (footerButtonDef != null && !footerButtonDef.isVisible()) {
            holder.saveBtn.setVisibility(View.GONE);
        }
    }

    private void setReadonlyRow(ScheduleListAdapter.ViewHolder holder, ScheduleDate date){
        setCellReadOnly(holder, date, true);  /* dinner slot */
        setCellReadOnly(holder, date, false); /* lunch slot  */
    }

    /**
     * Fills one meal cell of a day that has no shift list. If the day has a fixed shift for that
     * meal, the cell shows its hours on the blue background; otherwise it is blank on the plain
     * background. Either way the listener still gets the cell, with a null shift list.
     */
    private void setCellReadOnly(ScheduleListAdapter.ViewHolder holder, ScheduleDate data, boolean dinner) {

        TextView vacancy;
        LinearLayout container;
        Shift shift;
        int drawableBlue;

        if (dinner) {
            vacancy = holder.dinnerVacancy;
            container = holder.dinnerContainer;
            shift = data.getDinnerShift();

            drawableBlue = R.drawable.right_schedule_container_blue;

        } else {
            vacancy = holder.lunchVacancy;
            container = holder.lunchContainer;
            shift = data.getLunchShift();

            drawableBlue = R.drawable.left_schedule_container_blue;
        }


        if (shift != null) {
            // Prints only the hour followed by a literal h, so a shift from 12:00 to 15:00 shows
            // "12h - 15h".
            SimpleDateFormat formatter = new SimpleDateFormat("HH'h'");
            vacancy.setText(formatter.format(new java.util.Date(shift.getFrom()))
                    + " - "
                    + formatter.format(new java.util.Date(shift.getTo())));

            container.setBackgroundDrawable(context.getResources().getDrawable(drawableBlue));
        } else {
            vacancy.setText("");
            container.setBackgroundDrawable(context.getResources().getDrawable(dinner ? R.drawable.right_schedule_container : R.drawable.left_schedule_container));
        }

        // getAdapterPosition is read now and captured by the listeners, so a click reports the
        // position the row had when it was bound.
        bind(data, null, dinner, container, listener, holder.getAdapterPosition());
    }

    /**
     * Splits the day's shifts into dinner and lunch lists and sums each meal's vacancies, then
     * lets setCell render each meal.
     */
    private void setClickableRow(final ScheduleListAdapter.ViewHolder holder, ScheduleDate date) {
        List<Shift> dinnerShifts   = new ArrayList<>();
        List<Shift> lunchShifts    = new ArrayList<>();
        int intDinnerCounter = 0;
        int intLunchCounter  = 0;


        /*
         * Processa shifts e separa-os em horário de almoço e jantar tanto em quantidade como em lista
         */
        for (Shift shift : date.getShiftList()) {

            // Every shift goes into its meal's list, but only available ones add to the count; for
            // example, dinner shifts with 2 available vacancies and 3 unavailable ones give a
            // counter of 2 and a list holding both shifts.
            if (shift.isDinner()) {
                if (shift.isAvailable()) {
                    intDinnerCounter += shift.getVacancyCounter();
                }
                dinnerShifts.add(shift);
            } else {
                if (shift.isAvailable()) {
                    intLunchCounter += shift.getVacancyCounter();
                }
                lunchShifts.add(shift);
            }
        }


        /**
         * bind data
         */
        setCell(holder, intDinnerCounter, date, dinnerShifts, true);  /* dinner slot */
        setCell(holder, intLunchCounter, date, lunchShifts, false); /* lunch slot  */

    }

    /**
     * Chooses one of three displays for a meal. A zero count shows the no-vacancy text on gray and
     * passes a null list to the listener; a positive count with a fixed shift for the meal shows
     * its hours on blue; a positive count without one shows the count on gray. Both positive cases
     * hand the meal's shift list to the listener.
     */
    private void setCell(final ScheduleListAdapter.ViewHolder holder, int counter, ScheduleDate data, List<Shift> shifts, boolean dinner) {

        TextView vacancy;
        LinearLayout container;
        Shift shift;
        int drawableGray , drawableBlue;

        if (dinner) {
            vacancy = holder.dinnerVacancy;
            container = holder.dinnerContainer;
            shift = data.getDinnerShift();

            drawableGray = R.drawable.right_schedule_container;
            drawableBlue = R.drawable.right_schedule_container_blue;

        } else {
            vacancy = holder.lunchVacancy;
            container = holder.lunchContainer;
            shift = data.getLunchShift();

            drawableGray = R.drawable.left_schedule_container;
            drawableBlue = R.drawable.left_schedule_container_blue;

        }

        if (counter == 0) {/* no vacancy */

            vacancy.setText(context.getString(R.string.no_vacancy));
            container.setBackgroundDrawable(context.getResources().getDrawable(drawableGray));
            bind(data, null, dinner, container, listener, holder.getAdapterPosition());

        } else {/* has vacancy */

            if (shift != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH'h'");
                vacancy.setText(formatter.format(new java.util.Date(shift.getFrom())) + " - " + formatter.format(new java.util.Date(shift.getTo())));

                container.setBackgroundDrawable(context.getResources().getDrawable(drawableBlue));
            } else {
                container.setBackgroundDrawable(context.getResources().getDrawable(drawableGray));
                // Uses the plural string only when the count is above 1, so 1 gives "1 " plus the
                // vacancy string and 3 gives "3 " plus the vacancies string.
                vacancy.setText(counter + ((counter > 1)? " " + context.getString(R.string.vacancies) : " " + context.getString(R.string.vacancy)));
            }

            /**
             * bind
             */
            bind(data, shifts, dinner, container, listener, holder.getAdapterPosition());
        }
    }

    /**
     * Does nothing unless both the button and the listener exist. Text and color from the footer
     * definition are applied only when they are set, and the long-click result comes from
     * onSaveLongClick.
     */
    private void bind(Button button, final ScheduleListObserver listener){

        if (button != null && listener != null) {
            if (footerButtonDef != null) {
                if (footerButtonDef.getText() != null) {
                    button.setText(footerButtonDef.getText());
                }

                if (footerButtonDef.getColorId() != null) {
                    button.setBackgroundColor(context.getResources().getColor(footerButtonDef.getColorId()));
                }
            }


            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onSaveLongClick();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSaveClick();
                }
            });
        }
    }

    /**
     * Sets both listeners on the container, closing over the given day, shift list, meal flag and
     * position, so later taps report these values rather than the current state of the list.
     */
    private void bind(final ScheduleDate date, final List<Shift> shifts, final boolean dinner, final LinearLayout container, final ScheduleListObserver listener, final int position){
        if (container != null && listener != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onScheduleClick(date, shifts, dinner, position);
                }
            });

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onScheduleLongClick(date, shifts, dinner, position);
                }
            });
        }
    }


}
