/*
 * Shows a list of installed apps in a RecyclerView, one row each with its label, package name and
 * a verify button. setList supplies the rows, each bind fills a row from its ApplicationInfo, and
 * a button click reports that row's package and label to the listener.
 */
package br.com.solvovia.ilocate.app.antifraud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.ApplicationState;

import java.lang.ref.WeakReference;
import java.util.List;

public class AntiFraudAdapter extends RecyclerView.Adapter<AntiFraudAdapter.ViewHolder> {
    /**
     * Captured from the parent in onCreateViewHolder, which RecyclerView always runs before
     * binding, and held weakly so the adapter does not keep the screen alive; get() can return
     * null once it is collected.
     */
    private WeakReference<Context> context;
    /**
     * Held weakly, so the adapter does not keep the listener alive; after collection, clicks are
     * silently dropped.
     */
    private WeakReference<OnWorkaroundButtonClickListener> listener;
    private List<ApplicationInfo> list;

    public AntiFraudAdapter(OnWorkaroundButtonClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Replaces the whole list and redraws every row; passing null or an empty list leaves zero
     * rows.
     */
    public void setList(List<ApplicationInfo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.bad_apps_list_item, parent, false);
        context = new WeakReference<>(parent.getContext());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int pos) {
        ApplicationInfo info = list.get(pos);
        final String packgName = info.packageName;
        // The label is resolved at bind time and captured by the click handler below, so the
        // callback receives exactly what the row displays.
        final String appName = ApplicationState.getAppName(context.get(), info);
        vh.name.setText(appName);
        vh.packg.setText(packgName);

        vh.verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.get() != null) {
                    listener.get().onWorkaroundButtonClick(packgName, appName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached before setList has
        // supplied data.
        return (list != null && !list.isEmpty()) ? list.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        TextView packg;
        Button verifyBtn;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            packg = (TextView) v.findViewById(R.id.packg);
            verifyBtn = (Button) v.findViewById(R.id.verifyBtn);
        }
    }
}
