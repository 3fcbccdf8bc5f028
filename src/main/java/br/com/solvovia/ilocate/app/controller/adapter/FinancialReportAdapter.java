/*
 * Fills a ListView with financial entries, each row showing description, creation date and value.
 * getView reuses the recycled row and its tagged ViewHolder, always sets the description, and sets
 * date and value only when a login bean is stored and its worker flag is false.
 */
package br.com.solvovia.ilocate.app.controller.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.fragment.FinancialReportFragment;
import br.com.solvovia.ilocate.app.model.FinancialEntryRequest;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FinancialReportAdapter extends ArrayAdapter<FinancialEntryRequest.FinancialEntry> {
    /**
     * Constructor
     *
     * @param context  The current context.
     * @param objects  The objects to represent in the ListView.
     */
    public FinancialReportAdapter(Context context, List<FinancialEntryRequest.FinancialEntry> objects) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        Context context = parent.getContext();
        ViewHolder holder;

        if(v == null){
            //inflate the row
            v = View.inflate(getContext(), R.layout.item_financial_list, null);
            holder = new ViewHolder();
            holder.description = (TextView) v.findViewById(R.id.entry_description);
            holder.date = (TextView) v.findViewById(R.id.entry_date);
            holder.value = (TextView) v.findViewById(R.id.entry_value);

            // The holder rides on the row's tag, so a recycled row skips the view lookups.
            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }

        //get Element
        FinancialEntryRequest.FinancialEntry element = getItem(position);

        //fill holder
        holder.description.setText(element.getDescription());

        // When this check fails, date and value are not set, so a recycled row keeps the text from
        // the entry it showed before.
        if(SharedPreferencesManager.shared() != null
                && SharedPreferencesManager.shared().getLoginBean() != null
                && !SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()
                ){
            // The date pattern comes from a string resource and is built per row in the default
            // locale.
            SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.date_format), Locale.getDefault());
            String date = df.format(element.getCreationDate());
            holder.date.setText(date);

            if(element.getValue() != null){
                // in hundredths, shown like the total: -1234 gives "-R$ 12,34"
                holder.value.setText(FinancialReportFragment.formatValue(context, element.getValue()));
            }else {
                holder.value.setText(context.getString(R.string.no_value));
            }
        }

        //Return the row view
        return v;
    }

    private static class ViewHolder{
        TextView description;
        TextView date;
        TextView value;

    }

}
