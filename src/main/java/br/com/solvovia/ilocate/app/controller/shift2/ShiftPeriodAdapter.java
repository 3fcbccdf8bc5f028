/*
 * Renders each Shift as a list row showing its hours, hub, vacancy count and incentive text, plus
 * a type badge and a details link when the shift has a URL. Rows are recycled through a ViewHolder
 * kept in the view's tag. Because of that, each bind resets every text, visibility and click
 * listener it touches.
 */
package br.com.solvovia.ilocate.app.controller.shift2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.shift2.Shift;
import br.com.solvovia.ilocate.app.model.shift2.ShiftType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShiftPeriodAdapter extends ArrayAdapter<Shift> {

    private static final String TAG = ShiftPeriodAdapter.class.getSimpleName();
    /**
     * Plural and singular vacancy labels, read from resources on the first bind and reused
     * afterwards.
     */
    private String vacancyTxtPl;
    private String vacancyTxtSl;
    private int layoutRes;
    private LayoutInflater inflater;
    private Context context;

    public ShiftPeriodAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Shift> objects) {
        super(context, resource, 0, objects);

        layoutRes = resource;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        View itemView = convertView;

        final Shift item = getItem(position);

        // Only new rows are inflated and have their child views looked up; a recycled row brings
        // its holder back from the tag.
        if (itemView == null) {
            itemView = inflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();

            holder.shiftType = itemView.findViewById(R.id.shift_type);
            holder.timeText = itemView.findViewById(R.id.time_text);
            holder.hubText = itemView.findViewById(R.id.hub_text);
            holder.incentiveText = itemView.findViewById(R.id.incentive_text);
            holder.urlDetails = itemView.findViewById(R.id.url_details);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // HH'h' prints the 24-hour hour followed by a literal h, so 18:30 becomes "18h" and a row
        // reads like "18h - 22h".
        SimpleDateFormat ft = new SimpleDateFormat("HH'h'");

        final String timeTxt
                = String.format("%s - %s", ft.format(new Date(item.getFrom())),
                ft.format(new Date(item.getTo())));

        // A shift with no type of its own counts as guaranteed when it has a details URL and as
        // incentive when it does not.
        ShiftType regularShiftType = hasUrlDetails(item) ? ShiftType.GUARANTEED : ShiftType.INCENTIVE;
        final ShiftType shiftType = item.getShiftType() != null ? item.getShiftType() : regularShiftType;

        // The cast requires the badge background in the row layout to be a shape drawable; mutate
        // keeps each row's colour its own.
        GradientDrawable bgShape = (GradientDrawable) holder.shiftType.getBackground().mutate();
        bgShape.setColor(context.getResources().getColor(ShiftType.getColorId(shiftType)));

        holder.shiftType.setText(shiftType.getName());
        holder.timeText.setText(timeTxt);
        holder.hubText.setText(item.getHubByType());

        // The badge shows only for types other than incentive and guaranteed; visibility is set
        // both ways because a recycled row may carry the other state.
        if (shiftType == ShiftType.INCENTIVE || shiftType == ShiftType.GUARANTEED) {
            holder.shiftType.setVisibility(View.GONE);
        } else {
            holder.shiftType.setVisibility(View.VISIBLE);
        }

        if (vacancyTxtPl == null) {
            vacancyTxtPl = parent.getContext().getString(R.string.vacancies);
        }

        if (vacancyTxtSl == null) {
            vacancyTxtSl = parent.getContext().getString(R.string.vacancy);
        }

        // A null counter reads as 0. The label is plural only above 1, so 3 gives "3 vacancies",
        // while 0 or 1 gets the singular label.
        Long counter = item.getVacancyCounter() != null ? item.getVacancyCounter().longValue() : 0;

        final String vacancyTxt = counter + " " + ((counter > 1) ? vacancyTxtPl : vacancyTxtSl);

        SpannableStringBuilder text = new SpannableStringBuilder(
                String.format("%s. %s", vacancyTxt, item.getIncentiveText()));

        // The bold span runs from 0 to the length of vacancyTxt, so only the count and its label
        // are bold and the incentive text after the period stays plain.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, vacancyTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.incentiveText.setText(text);

        if (hasUrlDetails(item)) {
            holder.urlDetails.setVisibility(View.VISIBLE);
        } else {
            holder.urlDetails.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row opens the URL of the shift it
        // now shows; the link is hidden when there is no URL.
        holder.urlDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to parse or open the URL, such as no app to view it, is logged rather
                // than thrown.
                try {
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrlDetails()));
                    context.startActivity(browserIntent);
                } catch (Exception e) {
                    Log.e(TAG, "Error while opening browser url - " + item.getUrlDetails(), e);
                }
            }
        });

        return itemView;
    }

    /**
     * True only for a non-null, non-empty URL; it picks the default type and decides whether the
     * link is shown.
     */
    private boolean hasUrlDetails(Shift item) {
        return item.getUrlDetails() != null && !item.getUrlDetails().isEmpty();
    }

    /**
     * Caches a row's child views, filled once when the row is inflated.
     */
    public static class ViewHolder {

        TextView shiftType;
        TextView timeText;
        TextView hubText;
        TextView incentiveText;
        TextView urlDetails;
    }
}
