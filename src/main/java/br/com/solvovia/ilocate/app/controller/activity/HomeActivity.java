/*
 * The worker's main screen. onCreate wires the drawer, starts the config and profile refreshes,
 * and fills the shift notices from the last stored list. It also handles a job list passed in the
 * launching intent. onStart and onStop pair the EventBus subscription with the availability
 * broadcast receiver. onResume redraws everything that may have changed while away: drawer
 * counter, rating, shifts, photo, terms check and availability. Going unavailable is a server
 * request from the menu, and only a success answer changes the stored availability.
 * showAvailability then derives the fragment, the subtitle and the menu from AvailabilityBO.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.communication.InboxActivity;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.attendance.helpdesk.navigator.HelpDeskActivity;
import br.com.solvovia.ilocate.app.controller.adapter.NavigationDrawerAdapter;
import br.com.solvovia.ilocate.app.controller.adapter.ShiftListAdapter;
import br.com.solvovia.ilocate.app.controller.fragment.UnavailabilityFragment;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.BonusMessage;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.model.mqtt.ShiftMessage;
import br.com.solvovia.ilocate.app.model.shift2.ShiftQueue;
import br.com.solvovia.ilocate.app.profile.ProfileActivity;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.Firebase.FirebaseAnalyticsSender;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RatingUtils;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import br.com.solvovia.ilocate.app.view.BonusDialog;

/**
 * The home screen: the drawer with the worker's screens, the shift notices, and the daily check of
 * the terms of use; the availability (UnavailabilityFragment while unavailable), and the offer of a job
 * list that arrived over MQTT (extra MQTT_JOB_LIST_ARRIVED).
 */
public class HomeActivity extends BaseLocationAwareActivity implements AdapterView.OnItemClickListener,
        UnavailabilityFragment.OnAvailabilityRequestListener {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long TERMS_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerAdapter drawerAdapter;
    private ShiftListAdapter shiftListAdapter;
    /**
     * Held in a final field so that unregisterReceiver in onStop gets the same instance that
     * onStart registered.
     */
    private final BroadcastReceiver availabilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showAvailability();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.ok, R.string.ok);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar icon match whether the drawer is currently open.
        drawerToggle.syncState();

        // the worker just logged in, or the app just started: configs and profile are fetched now
        NormemexApplication application = (NormemexApplication) getApplication();
        application.getAppConfigsUpdater().refresh();
        application.getProfileUpdater().refresh();

        LoginRequest login = SharedPreferencesManager.shared().getLoginBean();
        ((TextView) findViewById(R.id.worker_name)).setText(login.getData().getWorkerName());

        drawerAdapter = new NavigationDrawerAdapter();
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        RecyclerView shiftList = (RecyclerView) findViewById(R.id.shift_list);
        shiftList.setLayoutManager(new LinearLayoutManager(this));
        shiftList.addItemDecoration(new ShiftListAdapter.SimpleDividerItemDecoration(this));
        shiftListAdapter = new ShiftListAdapter(this);
        // Seeding from the stored list lets the notices show before any new shift message arrives.
        shiftListAdapter.setList(SharedPreferencesManager.shared().getLastShiftList());
        shiftList.setAdapter(shiftListAdapter);

        // The extra is only set when the screen opens for a job list pushed over MQTT. Without it,
        // the value is null and showJobListArrived returns at once.
        showJobListArrived(getIntent().getStringExtra(Constants.MQTT_JOB_LIST_ARRIVED));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Both subscriptions live only while the screen is visible. A change made while stopped is
        // picked up by showAvailability in onResume.
        registerReceiver(availabilityReceiver, new IntentFilter(Constants.BROADCAST_AVAILABILITY));
    }

    @Override
    protected void onStop() {
        // Unregisters in the reverse order of onStart.
        unregisterReceiver(availabilityReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSender.sendScreenView(AnalyticsScreen.Home, this);
        checkForPermissions();
        verifyMockLocations();
        drawerAdapter.updateCounter();
        showRating();
        shiftListAdapter.update();
        // The photo is applied only when one is stored; otherwise the layout's image stays.
        if (SharedPreferencesManager.shared().getPhoto() != null) {
            ((ImageView) findViewById(R.id.worker_photo)).setImageBitmap(SharedPreferencesManager.shared().getPhoto().getBitmap());
        }
        // Cheap on every resume, because checkTermsOfUse itself returns early within a day of the
        // last confirmed check.
        checkTermsOfUse();
        showAvailability();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        // The go-unavailable item is visible only while the worker is available.
        // supportInvalidateOptionsMenu in showAvailability re-runs this method, so the item
        // follows each change.
        menu.findItem(R.id.action_go_unavailable).setVisible(AvailabilityBO.shared(this).isAvailable());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_go_unavailable) {
            // Nothing on screen changes here; UnavailableListener decides once the server answers.
            AvailabilityBO.shared(this).setAvailable(false, new UnavailableListener());
            return true;
        }
        if (item.getItemId() == R.id.action_contact) {
            startActivity(new Intent(this, ContactActivity.class));
            return true;
        }
        // Other items, such as the home/hamburger button, go to the drawer toggle first and then
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Unavailable: the fragment with the button to become available; available: a subtitle.
     */
    private void showAvailability() {
        boolean available = AvailabilityBO.shared(this).isAvailable();
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.home_content);
        // Available with a fragment shown: remove it. Unavailable with nothing shown: add
        // UnavailabilityFragment. The other two cases are already right, which keeps repeated
        // calls from stacking fragments. commitAllowingStateLoss does not throw when state was
        // already saved; onResume recomputes the state anyway.
        if (available && shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        } else if (!available && shown == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_content, new UnavailabilityFragment()).commitAllowingStateLoss();
        }
        // A null subtitle also clears the "requesting" text set by onBeforeRequest.
        getSupportActionBar().setSubtitle(available ? getString(R.string.available_status) : null);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBeforeRequest() {
        getSupportActionBar().setSubtitle(R.string.availability_requesting);
    }

    /**
     * The job list pushed over MQTT is stored (merged with the stored one) and its first offer opened.
     */
    private void showJobListArrived(String json) {
        // A null extra, an unparsable body, or missing data or job list all return without storing
        // or opening anything.
        JobListRequest jobs = json == null ? null : GsonHelper.getInstance().parseString(json, JobListRequest.class);
        if (jobs == null || jobs.getData() == null || jobs.getData().getJobList() == null) {
            return;
        }
        // Stored before the offer opens; the offer intent carries only the job id, as a long.
        SharedPreferencesManager.shared().setJobListRequest(jobs, this);
        // Only the first job with STATUS_ALLOCATING opens. For [finished, allocating #7,
        // allocating #9], only #7 opens. With none allocating, nothing opens.
        for (Job job : jobs.getData().getJobList()) {
            if (Job.STATUS_ALLOCATING.equals(job.getStatus())) {
                Intent offer = new Intent(this, NewJobActivity.class);
                offer.putExtra(Constants.EXTRA_JOB, job.getId().longValue());
                startActivity(offer);
                break;
            }
        }
    }

    /**
     * A bonus pushed over MQTT (BonusParser): its notice, while it is still valid.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBonus(BonusMessage bonus) {
        // Removed first, so the same bonus is not delivered again on the next registration in
        // onStart. An expired bonus is dropped without a notice.
        EventBus.getDefault().removeStickyEvent(bonus);
        if (bonus.isValid()) {
            BonusDialog.show(this);
        }
    }

    public void showShiftList(List<ShiftMessage> shifts) {
        // the shift messages that come next are compared with this list
        SharedPreferencesManager.shared().setLastShiftList(shifts);
        // The adapter gets the same list that was just stored, then a full refresh.
        shiftListAdapter.setList(shifts);
        shiftListAdapter.notifyDataSetChanged();
    }

    /**
     * The worker's place in the queue of a shift's hub (ShiftQueueParser), or that the worker left
     * the hub (ShiftGeofenceStrategy), on that shift's notice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShiftQueue(ShiftQueue queue) {
        // Unlike the bonus, the sticky queue is not removed, so the last one posted is applied
        // again each time the screen re-registers.
        shiftListAdapter.setQueue(queue);
        shiftListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppConfigs(AppConfigsRequest configs) {
        // The event's own payload is not used. Both calls read the configs again from their own
        // sources.
        drawerAdapter.verifyAndUpdate();
        showRating();
    }

    /** The worker's stars in the drawer; a tap opens the rating details. */
    private void showRating() {
        // Reads the cached APP_CONFIG. A missing config, data or serviceConfigs gives a null
        // rating, which is still passed on to RatingUtils.
        AppConfigsRequest configs = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        Double rating = configs != null && configs.getData() != null && configs.getData().getServiceConfigs() != null
                ? configs.getData().getServiceConfigs().getRatingWorker() : null;
        RatingUtils.showRatingDrawer(this, (LinearLayout) findViewById(R.id.rating_container), rating);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer position maps to a Menus value. The analytics event is sent and the drawer is
        // closed before any screen opens.
        NavigationDrawerAdapter.Menus menu = (NavigationDrawerAdapter.Menus) drawerAdapter.getItem(position);
        FirebaseAnalyticsSender.sendDrawerMenuAction(menu.name(), this);
        LoginRequest.Data worker = SharedPreferencesManager.shared().getLoginBean().getData();
        drawerLayout.closeDrawers();
        switch (menu) {
            case INBOX:
                startActivity(new Intent(this, InboxActivity.class));
                break;
            case SCHEDULE:
                startActivity(new Intent(this, ShiftScheduleActivity.class));
                break;
            case LOGISTIC_OPERATION:
                // The two phone items read their numbers from the stored login data and open the
                // dialer with the number filled in.
                dial(worker.getWorkerOlPhone());
                break;
            case LOGISTIC_BASE:
                dial(worker.getWorkerBasePhone());
                break;
            case PROFILE:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case DIAGNOSTIC:
                startActivity(new Intent(this, DiagnosticActivity.class));
                break;
            case REPORT:
                startActivity(new Intent(this, FinancialReportActivity.class));
                break;
            case INSTRUCTIONS:
                startActivity(new Intent(this, InstructionsActivity.class));
                break;
            case JOBS:
                startActivity(new Intent(this, JobsActivity.class));
                break;
            case ATTENDANCE:
                startActivity(new Intent(this, HelpDeskActivity.class));
                break;
            case CHAT:
                ChatHelper.shared().showChat(this);
                break;
            default:
                break;
        }
    }

    private void dial(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Once a day asks whether the terms were read; the server answers CODE_TERMS_READ, or with the
     * terms page, which the worker must then accept.
     */
    private void checkTermsOfUse() {
        Long lastCheck = LocalCache.get().peekField(PreferenceKey.LAST_TIME_CHECKED_TERMS, Long.class);
        // For example, checked 23 h ago (82,800,000 ms < 86,400,000), the method returns; checked
        // 25 h ago, or never checked (null), it sends the request. Only CODE_TERMS_READ in
        // TermsListener stores a new time, so every other outcome asks again on the next resume.
        if (lastCheck != null && System.currentTimeMillis() - lastCheck < TERMS_CHECK_INTERVAL_MS) {
            return;
        }
        final String url = RequestHelper.buildTermsOfUseUrl(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId());
        // The listener keeps the URL so the terms screen can load the same address.
        RequestHelper.shared().shortStringGetRequest(url, new TermsListener(url));
    }

    private class UnavailableListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
            // Only a parsed answer with CODE_SUCCESS stores the unavailable state. Any other code,
            // an unparsable body or a network error leaves it as it was and shows
            // availability_error.
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode())) {
                AvailabilityBO.shared(HomeActivity.this).setAvailabilityAndBroadcast(false, HomeActivity.this);
            } else {
                Toast.makeText(HomeActivity.this, R.string.availability_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(HomeActivity.this, R.string.availability_error, Toast.LENGTH_LONG).show();
        }
    }

    private class TermsListener implements Response.Listener<String>, Response.ErrorListener {

        private final String url;

        TermsListener(String url) {
            this.url = url;
        }

        @Override
        public void onResponse(String response) {
            // A body whose trimmed text does not start with "{" is taken as the terms page, not
            // JSON, and leaves answer null. An HTML page, for example, opens TermsOfUseActivity.
            BaseRequest answer = response.trim().startsWith("{")
                    ? GsonHelper.getInstance().parseString(response, BaseRequest.class) : null;
            // A JSON answer with any code other than CODE_TERMS_READ does nothing, and the check
            // runs again on the next resume.
            if (answer != null && Constants.CODE_TERMS_READ.equals(answer.getCode())) {
                LocalCache.get().updateField(PreferenceKey.LAST_TIME_CHECKED_TERMS, System.currentTimeMillis());
            } else if (answer == null && !isFinishing()) {
                Intent terms = new Intent(HomeActivity.this, TermsOfUseActivity.class);
                terms.putExtra(TermsOfUseActivity.TERMS_URL_EXTRA, url);
                startActivity(terms);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // tried again on the next resume
        }
    }
}
