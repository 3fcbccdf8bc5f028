package br.com.solvovia.ilocate.app.controller.activity;

import android.util.Log;

import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.util.FabricUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;

class MapActivity$3 implements OnMapReadyCallback {
    final Job job;
    final MapActivity activity;

    /**
     * Keeps the activity and job so the map can be drawn once it is ready.
     */
    MapActivity$3(MapActivity mapActivity, Job job) {
        this.activity = mapActivity;
        this.job = job;
    }

    /**
     * Any exception here is logged and reported, so a failed map setup does not escape the
     * callback.
     */
    public void onMapReady(GoogleMap map) {
        try {
            // customizeMap gets a new list holding the job's items, so changes to that list leave
            // the job's own list as it was. If getJobItemList returns null, addAll throws and the
            // catch below handles it.
            ArrayList<JobItem> allItens = new ArrayList();
            allItens.addAll(this.job.getJobItemList());
            MapActivity.customizeMap(allItens, map, this.activity);
        } catch (Exception e) {
            Log.e("MAP-ACTIVITY", "Error at onMapReady", e);
            FabricUtil.logException(e);
        }
    }
}
