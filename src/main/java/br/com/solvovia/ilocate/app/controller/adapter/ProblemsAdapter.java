/*
 * Lists problem descriptions from a code-to-description map and highlights one tapped row at a
 * time. It then turns the chosen description back into its code. Row positions follow the map's
 * key iteration order, so binding and getSelectedItem agree only while that order stays the same.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;

import java.util.Map;

public class ProblemsAdapter extends
        RecyclerView.Adapter<ProblemsAdapter.ViewHolder> {

    /**
     * Stays null when the constructor gets null; getItemCount then returns 0, so binding never
     * reads it.
     */
    private Map<String, String> problems;

    /**
     * -1 means nothing is selected.
     */
    private int selectedItem = -1;

    public ProblemsAdapter(Map<String, String> problems) {
        if (problems != null) {
            this.problems = problems;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        // create a new view to inflate content from xml
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_problem, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final TextView problemText = (TextView) holder.mView.findViewById(R.id.problem);
        View container = holder.mView.findViewById(R.id.container);

        // Keys are copied on every bind, and position picks the key at that place in iteration
        // order.
        Object[] arrayCodes = problems.keySet().toArray();

        // Set the problem description
        problemText.setText(problems.get(arrayCodes[position]));
        // register a listener for this item
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding every row is what clears the old highlight and paints the new one.
                selectedItem = position;
                notifyDataSetChanged();
            }
        });

        if (selectedItem == position) {
            container.setBackgroundColor(holder.mView.getContext().getResources().getColor(R.color.orange));
        } else {
            container.setBackgroundDrawable(holder.mView.getResources().getDrawable(R.drawable.ripple_animation));
        }
    }

    @Override
    public int getItemCount() {
        return (problems == null) ? 0 : problems.size();
    }

    /**
     * Holder of the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * Returns the description, not the code; pass it to getCodeForItem to get the key.
     */
    public String getSelectedItem() {
        if (selectedItem >= 0) {
            Object[] arrayCodes = problems.keySet().toArray();
            return problems.get(arrayCodes[selectedItem]);

        }

        return null;
    }

    /**
     * Linear search by value. If two codes share a description, whichever key iteration reaches
     * first is returned. Null input returns null.
     */
    public String getCodeForItem(String problem){
        if(problem != null){
            for (Map.Entry<String, String> entry : this.problems.entrySet()) {
                if(problem.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }

        return null;
    }
}
