package br.com.solvovia.ilocate.app.controller.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.util.FabricUtil;

/**
 * The stops of the job given in the extra "job" (Serializable Job), one marker each.
 */
public class MapActivity extends AppCompatActivity {

    private static final float STOP_ZOOM = 13f;

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Job job = (Job) getIntent().getSerializableExtra("job");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.job_id, JobsBO.getJobTitle(job)));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new MapCloseListener(this));

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(new MapReadyCallback(this, job));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        animatedFinish();
    }

    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * A marker per stop with a position, titled with its number and address; the camera on the
     * first one.
     */
    static void customizeMap(ArrayList<JobItem> allItems, GoogleMap map, MapActivity activity) {
        LatLng first = null;
        for (int i = 0; i < allItems.size(); i++) {
            JobItem item = allItems.get(i);
            if (item.getLat() == null || item.getLon() == null) {
                continue;
            }
            LatLng position = new LatLng(item.getLat(), item.getLon());
            map.addMarker(new MarkerOptions().position(position)
                    .title(activity.getString(R.string.job_item_step, i + 1) + ": " + item.getGeoAddress()));
            if (first == null) {
                first = position;
            }
        }
        if (first != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(first, STOP_ZOOM));
        }
    }

    static class MapCloseListener implements View.OnClickListener {
        final MapActivity activity;

        MapCloseListener(MapActivity mapActivity) {
            this.activity = mapActivity;
        }

        @Override
        public void onClick(View v) {
            // Closes this screen through the activity's animated finish when the view is clicked.
            this.activity.animatedFinish();
        }
    }

    static class MapReadyCallback implements OnMapReadyCallback {
        final Job job;
        final MapActivity activity;

        /**
         * Keeps the activity and job so the map can be drawn once it is ready.
         */
        MapReadyCallback(MapActivity mapActivity, Job job) {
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
                ArrayList<JobItem> allItens = new ArrayList<>();
                allItens.addAll(this.job.getJobItemList());
                MapActivity.customizeMap(allItens, map, this.activity);
            } catch (Exception e) {
                Log.e("MAP-ACTIVITY", "Error at onMapReady", e);
                FabricUtil.logException(e);
            }
        }
    }
}
