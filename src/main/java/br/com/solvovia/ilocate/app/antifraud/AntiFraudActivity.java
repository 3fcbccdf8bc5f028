package br.com.solvovia.ilocate.app.antifraud;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.stericson.rootshell.RootShell;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.activity.SouNormemexActivity;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;

/**
 * The installed apps that can fake the location (as the mock-location check counts them); "verify"
 * on one shows how to remove it (WorkaroundFragment). The list is read again on every resume.
 */
public class AntiFraudActivity extends SouNormemexActivity implements OnWorkaroundButtonClickListener {

    private AntiFraudAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_fraud);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new BackButtonClickListener(this));

        RecyclerView list = (RecyclerView) findViewById(R.id.bad_apps_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AntiFraudAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // like TrackingManager.getMockLocationStatus: the whitelist does not count on rooted devices
        adapter.setList(TrackingManager.getMockApplicationsList(this, !RootShell.isRootAvailable()));
    }

    @Override
    public void onWorkaroundButtonClick(String packageName, String appName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.workaround_container, WorkaroundFragment.newInstance(packageName, appName))
                .addToBackStack(null)
                .commit();
    }
}
