/*
 * Binds a list of diagnostics to cards in a RecyclerView, each card with a status icon, status
 * colors and one label/result row per info entry. The list is held by reference and can be
 * replaced with setList or grown with add, while getItemCount reads it and onBindViewHolder draws
 * each item. Row views inside a card are reused across binds and trimmed to the current info
 * count, and every bind attaches a click listener that reports the bound diagnostic to the
 * OnItemClick callback.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.Diagnostic;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticListAdapter extends RecyclerView.Adapter<DiagnosticListAdapter.ViewHolder> {

    /**
     * Null until setList or add supplies a list; getItemCount treats null as empty.
     */
    private List<Diagnostic> diagnosticList;
    private Context context;
    private OnItemClick listener;

    /**
     * CallBack for click
     */
    public interface OnItemClick {

        void diagnosticItemClick(Diagnostic diagnostic);
    }

    /**
     * Creates the adapter with the given click listener.
     *
     * @param context
     */
    public DiagnosticListAdapter(Context context,OnItemClick listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, and calls no notify method, as add does not
     * either.
     */
    public void setList(List<Diagnostic> diagnosticList){
        this.diagnosticList = diagnosticList;
    }

    /**
     * Returns the new item's position, or -1 for null. The index comes from indexOf, so if an
     * equal item is already in the list the earlier position is returned, e.g. adding an item
     * equal to the one at 0 to a list of three returns 0, not 3.
     */
    public int add(Diagnostic diagnostic){
        if(diagnostic == null){
            return -1;
        }

        if(diagnosticList != null){
            this.diagnosticList.add(diagnostic);
            return diagnosticList.indexOf(diagnostic);
        }else {
            this.diagnosticList = new ArrayList<>();
            this.diagnosticList.add(diagnostic);
            return 0;
        }

    }
    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card_diagnostic, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Returns the held list itself, so changes made through it change what the adapter reads.
     */
    public List<Diagnostic> getList() {
        return diagnosticList;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        if(diagnosticList != null && diagnosticList.size() > 0) {
            final Diagnostic pojo = diagnosticList.get(position);
            Drawable icon = null;
            Drawable circle = context.getResources().getDrawable(R.drawable.circle_transparent);
            // Null icon and zero colors mean no status matched; the checks below then leave the
            // holder's previous icon and colors in place.
            int color = 0;
            int colorLight = 0;

            //converting into mutable list
            final List<Diagnostic.Info> infos = Lists.newArrayList(pojo.getInfo());

            // Status 1, 2 and 3 pick the icon, the card color and the lighter circle color; any
            // other value matches no case, so a recycled holder keeps what its last bind set.
            switch (pojo.getStatus()){
                case 1: //Ok
                    icon =  context.getResources().getDrawable(R.drawable.ic_check_ok);
                    color = context.getResources().getColor(R.color.card_diagnostic_ok);
                    colorLight = context.getResources().getColor(R.color.card_diagnostic_ok_light);
                    break;

                case 2: //Attention
                    icon =  context.getResources().getDrawable(R.drawable.ic_attention);
                    color = context.getResources().getColor(R.color.card_diagnostic_attention);
                    colorLight = context.getResources().getColor(R.color.card_diagnostic_atention_light);
                    break;

                case 3: //Error
                    icon =  context.getResources().getDrawable(R.drawable.ic_wrench);
                    color = context.getResources().getColor(R.color.card_diagnostic_error);
                    colorLight = context.getResources().getColor(R.color.card_diagnostic_error_light);
                    break;
            }

            if(icon != null) {
                // Set Icon
                holder.imageView.setImageDrawable(icon);
            }

            //setting background color on row
            if(color != 0){
                holder.container.setBackgroundColor(color);
            }

            //setting color on circles
            if(colorLight != 0){
                // The lighter color is added onto the circle drawable, which becomes the icon's
                // background only from Jelly Bean up, where View.setBackground exists.
                circle.setColorFilter(colorLight, PorterDuff.Mode.ADD);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageView.setBackground(circle);
                }
            }

            int j = 0;
            //Add info to line
            for(Diagnostic.Info info: infos){

                View row;
                // Row j is reused if the container already has a j-th child and is inflated and
                // appended otherwise, so a card with two infos bound into a holder that had one
                // reuses one row and adds one.
                if(holder.rowContainer.getChildAt(j) != null){
                    row = holder.rowContainer.getChildAt(j);
                }else {
                    row = LayoutInflater.from(context).inflate(R.layout.item_card_diagnostic_row, null);
                    holder.rowContainer.addView(row);
                }

                TextView label = (TextView) row.findViewById(R.id.diagnostic_info_title);
                TextView result = (TextView) row.findViewById(R.id.diagnostic_info_result);

                // The label gets a trailing colon, e.g. a label "X" shows as "X:".
                label.setText(info.getLabel()+":");
                result.setText(info.getResult());
                j++;
            }
            // rows left from a card with more infos are dropped
            while (holder.rowContainer.getChildCount() > j) {
                // Removing at the same index j each time shifts the next extra row into place;
                // e.g. four rows and two infos remove index 2 twice.
                holder.rowContainer.removeViewAt(j);
            }

            // Rebinding the listener on every bind makes a recycled holder report the item it now
            // shows, not the earlier one.
            holder.bindListener(this.listener,pojo);
        }
    }

    // Return the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return diagnosticList == null ? 0 : diagnosticList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout container;
        public LinearLayout rowContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.ic_diagnostic);
            container = (LinearLayout) itemView.findViewById(R.id.linearLayoutCardDiagnostic);
            rowContainer = (LinearLayout) itemView.findViewById(R.id.item_card_diagnostic_row_container);
        }

        private void bindListener(final OnItemClick listener, final Diagnostic diagnostic){
            // One listener goes on both the card and its row container, so a click on either
            // reports the same diagnostic; a null callback makes the click do nothing.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.diagnosticItemClick(diagnostic);
                    }
                }
            };
            container.setOnClickListener(clickListener);
            rowContainer.setOnClickListener(clickListener);
        }
    }
}
