/*
 * Shows one ongoing delivery job, found by id in the cached job list, and moves its items through
 * their stages from a single long-press button. The long-press handler picks the item to act on.
 * It then does one of three things: asks the server to start a pre-allocated job, opens a dialog
 * that first sends an order swap or an external-id change, or passes the item straight to
 * ValidationBO with mListener as the callback. Server replies arrive in the inner Volley listener
 * classes. These re-enable the dialog buttons, report errors, and on success go on into
 * ValidationBO or another screen. mListener and refresh keep mJob, the fragment and the button
 * label in step, and close the screen once the job status is COMPLETED.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.business.JobsBO;
import br.com.solvovia.ilocate.app.business.ValidationBO;
import br.com.solvovia.ilocate.app.controller.adapter.OngoingJobAdapter;
import br.com.solvovia.ilocate.app.controller.fragment.OngoingJobFragment;
import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.Job;
import br.com.solvovia.ilocate.app.model.JobItem;
import br.com.solvovia.ilocate.app.model.JobListRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.sos.presenter.SOSPresenter;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.Localytics.LocalyticsUtils;
import br.com.solvovia.ilocate.app.util.NetworkUtils;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.chat.ChatHelper;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import br.com.normemex.module.util.LogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the job being worked on in mJob. Every handler reads the current item index from it at the
 * moment it runs, so a replaced mJob takes effect at once.
 */
public class OngoingJobActivity extends SouNormemexActivity {
    /**
     * Records whether the app bar offset is past -150 px, so the menu is rebuilt only when that
     * threshold is crossed and not on every scroll event.
     */
    private boolean mToolbarCollapsed = false;
    private RelativeLayout clientContainer;
    private TextView clientName, clientPhone, clientCompany;
    private Button swapBtn;
    /**
     * The three dialogs are built once in onCreate and reused. Their button listeners are bound
     * again each time a dialog opens.
     */
    private Dialog allowSwapDialog;
    private Dialog clickDialog;
    private Dialog mustSwapDialog;
    /**
     * Reassigned to the EditText of whichever dialog's confirm button was pressed last.
     */
    private EditText externalId;
    /**
     * Set in onCreate from the cached list. It is replaced by refresh(job) and by a successful
     * must-swap reply, and stays null only if onCreate finished the screen.
     */
    private Job mJob;
    private OngoingJobFragment mFragment;
    private View mLoading;
    private AlertDialog mAlertDialog;
    /**
     * Also stored in a static field of OngoingJobAdapter, so the adapter can reach this same
     * button.
     */
    private Button mButton;

    private final ValidationBO.ValidationListener mListener = new ValidationBO.ValidationListener() {
        // Scans all items. An empty item list leaves the flag true, so such a job is marked
        // COMPLETED at once.
        @Override
        public void OnJobItemCompleted() {
            boolean allJobItensCompleted = true;
            for (JobItem jobItem : mJob.getJobItemList()) {
                if (!jobItem.getStatus().equals("COMPLETED")) {
                    allJobItensCompleted = false;
                    break;
                }
            }
            if (allJobItensCompleted) {
                // Stores the status through JobsBO and also sets it on the in-memory job. The
                // refresh(null) below reads the in-memory status and finishes the screen.
                JobsBO.setJobStatus(mJob.getId(), "COMPLETED");
                mJob.setStatus("COMPLETED");
            }
            // Passing null keeps the current mJob, whose item statuses the validation has just
            // changed.
            refresh(null);
        }

        // Lets ValidationBO hand back a whole new Job object, which replaces mJob.
        @Override
        public void RefreshJob(Job job) {
            refresh(job);
        }

    };


    /**
     * Called once, from onCreate. Each line whose value is null is set to GONE and nothing here
     * shows it again. getClient() must not be null.
     */
    private void fillClientInformation() {
        if (mJob.getClient().getName() != null) {
            clientName.setText(getString(R.string.client_name, mJob.getClient().getName()));
        } else {
            clientName.setVisibility(View.GONE);
        }
        if (mJob.getClient().getPhoneNumber() != null) {
            clientPhone.setText(getString(R.string.client_phone, mJob.getClient().getPhoneNumber()));
            // Reads the number from mJob at click time, not at bind time.
            clientPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhoneNumber(mJob.getClient().getPhoneNumber());
                }
            });
        } else {
            clientPhone.setVisibility(View.GONE);
        }
        if (mJob.getClient().getCompany() != null) {
            clientCompany.setText(getString(R.string.client_company, mJob.getClient().getCompany().getName()));
        } else {
            clientCompany.setVisibility(View.GONE);
        }
    }

    /**
     * Views, dialogs and the fragment are looked up before the job. fillClientInformation and
     * mFragment.refresh at the end use them, and ScrollListener may fire as soon as it is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_job);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        clientName = (TextView) findViewById(R.id.client_name);
        clientPhone = (TextView) findViewById(R.id.client_phone);
        clientCompany = (TextView) findViewById(R.id.client_company);
        clientContainer = (RelativeLayout) findViewById(R.id.client_container);

        swapBtn = (Button) findViewById(R.id.swap_btn);
        allowSwapDialog = new Dialog(this);
        allowSwapDialog.setContentView(R.layout.dialog_allow_swap);

        mustSwapDialog = new Dialog(this);
        mustSwapDialog.setContentView(R.layout.dialog_must_swap);

        clickDialog = new Dialog(this);
        clickDialog.setContentView(R.layout.dialog_click);

        mLoading = findViewById(R.id.loading);

        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.bar_layout);
        mAppBarLayout.addOnOffsetChangedListener(new ScrollListener());

        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(new UpdateJobClickListener());
        mButton.setOnLongClickListener(new UpdateJobLongClickListener());

        // Hands the button to the adapter through a static field, so it points at the most
        // recently created screen.
        OngoingJobAdapter.mButton = mButton;

        mFragment = (OngoingJobFragment) getSupportFragmentManager().findFragmentById(R.id.ongoing_job_fragment);

        // The extra is required: getExtras() returning null throws here. A missing long extra
        // reads as 0, which then matches only a job with id 0.
        Long jobId = getIntent().getExtras().getLong("br.com.solvovia.ilocate.app.EXTRA_JOB");
        for (Job job : SharedPreferencesManager.shared().getJobListRequest().getData().getJobList()) {
            if (job.getId().equals(jobId)) {
                mJob = job;
                break;
            }
        }

        // No matching job in the cached list closes the screen. The rest of setup is skipped, so
        // mJob stays null.
        if (mJob == null) {
            animatedFinish();
        } else {
            // Stamps each item with its owning job's id, so an item passed alone to ValidationBO
            // or the adapter still carries it.
            for (int x = 0; x < mJob.getJobItemList().size(); x++) {
                JobItem jobItem = mJob.getJobItemList().get(x);
                jobItem.setJobId(mJob.getId());
            }
            // getCurrentBeingUpdatedJobItem is used as a list index and must be in range.
            JobItem current = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
            // Swap button rules: hidden for CLICK jobs; shown only when allowSwap is true, the
            // current item has index 0 and the device is online; and hidden by mustSwap whatever
            // came before. Example: allowSwap true, index 0, online, mustSwap true gives hidden.
            if (this.isNormemexClick()){
                swapBtn.setVisibility(View.GONE);
            }else if (mJob.getAllowSwap() != null && mJob.getAllowSwap() && current.getIndex() == 0 && NetworkUtils.isOnline(this)) {
                swapBtn.setVisibility(View.VISIBLE);
            } else {
                swapBtn.setVisibility(View.GONE);
            }
            if (mJob.getMustSwap() != null && mJob.getMustSwap()) {
                swapBtn.setVisibility(View.GONE);
            }
            String title = JobsBO.getJobTitle(mJob);
            if (title != null && getSupportActionBar() != null) {
                // The "#" title is set when mustSwap is false, or otherwise when the current item
                // index is not 0. Example: mustSwap true or null at index 0 leaves the default
                // title.
                if (mJob.getMustSwap()!=null && !mJob.getMustSwap()) {
                    getSupportActionBar().setTitle("#" + title);
                } else if (current.getIndex() != 0) {
                    getSupportActionBar().setTitle("#" + title);
                }
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // The navigation icon closes the screen with the same slide-out as the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animatedFinish();
                }
            });

            // The fragment receives the same mJob instance the activity uses.
            fillClientInformation();
            mFragment.refresh(mJob);
        }
    }

    /**
     * The View argument is not used. The label shows the current item's order external id. If any
     * link in that chain is null, the label keeps whatever text it already had.
     */
    public void openDialogAllowSwap(View v) {
        TextView currentExternal = (TextView) allowSwapDialog.findViewById(R.id.current_external_id);
        String title = null;
        JobItem current = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
        if (current !=null && current.getOrder()!=null && current.getOrder().getExternalId()!=null) {
            title = current.getOrder().getExternalId();
        }
        if (title!=null && currentExternal!=null){
            currentExternal.setText("PEDIDO ATUAL #"+title);
        }
        Button cancelBtn = (Button) allowSwapDialog.findViewById(R.id.cancel_btn);
        // setOnClickListener replaces the listener from an earlier open, so one handler stays
        // bound per button.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowSwapDialog.dismiss();
            }
        });
        final Button confirmBtn = (Button) allowSwapDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView errorMsg = (TextView) allowSwapDialog.findViewById(R.id.error_message);
                errorMsg.setText("");
                externalId = (EditText) allowSwapDialog.findViewById(R.id.external_id);
                String newExternalId = externalId.getText().toString();
                // Only an exactly empty string is rejected; spaces alone pass and are sent.
                if ("".equals(newExternalId)) {
                    errorMsg.setText(R.string.swap_empty_external_id);
                    Toast.makeText(getApplicationContext(), R.string.swap_empty_external_id, Toast.LENGTH_SHORT).show();
                } else {
                    // The item is read again at confirm time, so it is the current item when the
                    // user confirms, not when the dialog opened.
                    JobItem nextPoint = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
                    String swapOrderUrl = RequestHelper.buildSwapOrderUrl(newExternalId, nextPoint.getId().toString(), SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
                    SwapOrdersRequestListener listener = new SwapOrdersRequestListener();
                    RequestHelper.shared().defaultStringGetRequest(swapOrderUrl, listener);
                    // The button stays disabled until SwapOrdersRequestListener answers, which
                    // stops repeated requests while one is in flight.
                    confirmBtn.setEnabled(false);
                }
            }
        });
        allowSwapDialog.show();
    }

    /**
     * Same flow as the allow-swap dialog, without the current-order label. The reply goes to
     * MustSwapOrdersRequestListener, which loads the job returned by the server.
     */
    public void openDialogMustSwap(View v) {

        Button cancelBtn = (Button) mustSwapDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustSwapDialog.dismiss();
            }
        });
        final Button confirmBtn = (Button) mustSwapDialog.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView errorMsg = (TextView) mustSwapDialog.findViewById(R.id.error_message);
                errorMsg.setText("");
                externalId = (EditText) mustSwapDialog.findViewById(R.id.external_id);
                String newExternalId = externalId.getText().toString();
                if ((newExternalId==null) || ("".equals(newExternalId))) {
                    errorMsg.setText(R.string.must_swap_empty_external_id);
                    Toast.makeText(getApplicationContext(), R.string.must_swap_empty_external_id, Toast.LENGTH_SHORT).show();
                } else {
                    // The swap targets the item that is current when the user confirms.
                    JobItem nextPoint = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
                    String swapOrderUrl = RequestHelper.buildSwapOrderUrl(newExternalId, nextPoint.getId().toString(), SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
                    MustSwapOrdersRequestListener listener = new MustSwapOrdersRequestListener();
                    RequestHelper.shared().defaultStringGetRequest(swapOrderUrl, listener);
                    // MustSwapOrdersRequestListener enables the button again on any reply or
                    // error.
                    confirmBtn.setEnabled(false);
                }
            }
        });
        mustSwapDialog.show();
    }

    /**
     * Reached from the long press for CLICK jobs. Success goes on into validation through
     * ChangeExternalIdRequestListener.
     */
    public void openDialogClick(View v) {

        Button cancelBtn = (Button) clickDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDialog.dismiss();
            }
        });
        final Button confirmBtn = (Button) clickDialog.findViewById(R.id.confirm_btn);
        // Enabled again on every open, so a button left disabled by an earlier open works again.
        confirmBtn.setEnabled(true);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView errorMsg = (TextView) clickDialog.findViewById(R.id.error_message);
                errorMsg.setText("");
                externalId = (EditText) clickDialog.findViewById(R.id.external_id);
                String newExternalId = externalId.getText().toString();
                if ((newExternalId==null) || ("".equals(newExternalId))) {
                    errorMsg.setText(R.string.click_empty_external_id);
                    Toast.makeText(getApplicationContext(), R.string.click_empty_external_id, Toast.LENGTH_SHORT).show();
                } else {
                    // This uses the order of the item at position 1, the same item isNormemexClick
                    // inspects, not the current item. The job needs at least two items.
                    // isNormemexClick guarantees that when this dialog is reached from a long
                    // press.
                    String changeExternalIdUrl = RequestHelper.buildChangeExternalIdUrl(newExternalId, mJob.getJobItemList().get(1).getOrder().getId().toString(), SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
                    // The reply enables the confirm button again and, on success, starts
                    // validation of the current item.
                    ChangeExternalIdRequestListener listener = new ChangeExternalIdRequestListener();
                    RequestHelper.shared().defaultStringGetRequest(changeExternalIdUrl, listener);
                    confirmBtn.setEnabled(false);
                }
            }
        });
        clickDialog.show();
    }

    /**
     * The label is computed again from mJob on every resume. getButtonText returns an empty string
     * rather than null when no case matches, so the label is then cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsSender.sendScreenView(AnalyticsScreen.OngoingJob, this);

        String buttonTitle = getButtonText();
        if (buttonTitle != null) {
            mButton.setText(buttonTitle);
        }

        // Makes onPrepareOptionsMenu run again, so item visibility follows the current login data,
        // cached config and chat state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ValidationBO is told to finish on every pause, whatever stage it is in.
        ValidationBO.getInstance(this).finish();
        // Only the last alert kept by showMap or showRoute is tracked. Alerts from the request
        // listeners are not dismissed here.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Results are forwarded to ValidationBO's static handler after the base class handles
        // them.
        ValidationBO.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.ongoing_job_menu, menu);
        return true;
    }

    /**
     * Vibrates for 50 ms on any item. An id not matched below leaves actionName empty, and that
     * empty label is still logged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
        String actionName = "";
        switch (item.getItemId()) {
            case R.id.action_map:
                showMap();
                actionName = "Map";
                break;
            case R.id.action_route:
                showRoute();
                actionName = "Route";
                break;
            case R.id.action_problem:
                showSOSDialog();
                actionName = "SOS";
                break;
            case R.id.action_operation_phone:
                // The worker flag picks one of the two fixed numbers.
                if (SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()){
                    this.callPhoneNumber("0000-0001");
                }else{
                    this.callPhoneNumber("0000-0002");
                }
                actionName = "Call operation";
                break;
            case R.id.action_base_phone:
                this.callPhoneNumber(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerBasePhone());
                actionName = "Call base";
                break;
            case R.id.action_logistic_operation_phone:
                this.callPhoneNumber(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerOlPhone());
                actionName = "Call OL";
                break;
            case R.id.action_chat:
                this.showChat();
                actionName = "Chat";
                break;
        }
        // Logged after the action starts, even when it opens another screen or dialog.
        this.logAction(actionName);
        return true;
    }

    /**
     * Sends the same label to both analytics sinks. Both need mJob, and the Localytics path also
     * needs the login bean.
     */
    private void logAction(String actionLabel) {
        this.logActionOnAnalytics(actionLabel);
        this.logActionOnLocalytics(actionLabel);
    }

    /**
     * The job id goes in the action field and the menu label in the label field.
     */
    private void logActionOnAnalytics(String actionLabel) {
        AnalyticsEvent event = new AnalyticsEvent()
                .setCategory(AnalyticsEvent.Category.OngoingJobAction)
                .setAction(mJob.getId().toString())
                .setLabel(actionLabel);

        AnalyticsSender.sendEvent(event, this);
    }

    /**
     * The payload carries job id, worker id and the action label as separate dimensions.
     */
    private void logActionOnLocalytics(String actionLabel) {
        LocalyticsUtils.Event localyticsEvent = LocalyticsUtils.Event.OngoingJobAction;
        Map<LocalyticsUtils.Dimension, String> payload = new HashMap<LocalyticsUtils.Dimension, String>();
        payload.put(LocalyticsUtils.Dimension.JOB_ID, this.mJob.getId().toString());
        payload.put(LocalyticsUtils.Dimension.WORKER_ID, SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
        payload.put(LocalyticsUtils.Dimension.ACTION_CODE, actionLabel);

        LocalyticsUtils.fireCustomEvent(localyticsEvent, payload);
    }

    /**
     * Opens the SOS flow over this activity for the logged-in worker and this job.
     */
    private void showSOSDialog() {
        Long workerId = SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId();
        Long jobId = this.mJob.getId();
        SOSPresenter sosPresenter = new SOSPresenter(workerId, jobId);
        sosPresenter.presentOver(this);
    }

    private void showChat() {
        ChatHelper.shared().showChat(this);
    }

    /**
     * Null or blank numbers do nothing. ACTION_DIAL opens the dialer with the number filled in.
     * Any exception from startActivity, such as no app handling tel: URIs, leads to a CALL_PHONE
     * permission request through the base class.
     */
    private void callPhoneNumber(String phone) {
        if (phone != null && !phone.trim().isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            } catch (Exception e) {
                this.checkForPermissions(new String[]{Manifest.permission.CALL_PHONE});
            }
        }
    }

    /**
     * The three phone items are only ever hidden here. SOS and chat are set in both directions, so
     * their visibility follows the current state on each rebuild.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Verify user settings
        LoginRequest bean = SharedPreferencesManager.shared().getLoginBean();
        // A null bean hides the item. A non-null bean must have non-null data.
        if ((bean == null || bean.getData().getWorkerBasePhone() == null) && menu.findItem(R.id.action_base_phone) != null) {
            menu.findItem(R.id.action_base_phone).setVisible(false);
        }
        if ((bean == null || bean.getData().getWorkerOlPhone() == null) && menu.findItem(R.id.action_logistic_operation_phone) != null) {
            menu.findItem(R.id.action_logistic_operation_phone).setVisible(false);
        }
        if ((bean == null || bean.getData().getWorkerDiskCook()) && menu.findItem(R.id.action_operation_phone) != null) {
            menu.findItem(R.id.action_operation_phone).setVisible(false);
        }

        // Without a cached config or service configs, the SOS item keeps the visibility it already
        // had.
        AppConfigsRequest appConfigs = LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        if (appConfigs != null && appConfigs.getData().getServiceConfigs() != null) {
            // 1. SOS abilitado:
            MenuItem sosItem = menu.findItem(R.id.action_problem);
            // SOS shows only when the config allows it and chat is not open.
            if (sosItem != null) {
                boolean showTroubleProblem = appConfigs.getData().getServiceConfigs().getSHOW_TROUBLE_PROBLEM();
                boolean chatOpen = ChatHelper.shared().isChatOpen();
                sosItem.setVisible(showTroubleProblem && !chatOpen);
            }
        }

        // 2. Chat ativo
        if (menu.findItem(R.id.action_chat) != null) {
            // Chat shows exactly when a chat is open, so with a config present SOS and chat are
            // never shown together.
            menu.findItem(R.id.action_chat).setVisible(ChatHelper.shared().isChatOpen());
        }

        //remover telefone da normemex
        menu.findItem(R.id.action_operation_phone).setVisible(false);

        // Whatever the earlier checks decided, the operation phone item has just been hidden on
        // every call.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        animatedFinish();
    }

    /**
     * finish() comes first. The transition override then sets no enter animation and a slide-out
     * to the right for the exit.
     */
    private void animatedFinish() {
        finish();
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Permission results are ignored. After a grant, the user must pick the call or route action
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }

    /**
     * The whole job is passed as an extra, so Job must be Serializable or Parcelable. The alert
     * branch is taken only when the list holds a null element at the current index.
     */
    public void showMap() {
        JobItem nextPoint = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
        if (nextPoint != null) {
            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("job", mJob);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.dialog_last_point);
            alert.setTitle(R.string.dialog_last_point_title);
            alert.setPositiveButton(android.R.string.ok, null);
            // Kept so onPause can dismiss it.
            mAlertDialog = alert.show();
        }
    }

    /**
     * Does nothing if checkForPermissions reports the location permissions as missing. It uses the
     * last GPS fix, which is null when GPS has no cached fix, and that case shows the no-location
     * alert.
     */
    private void showRoute() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        final String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean permissionsOk = this.checkForPermissions(permissions);
        if (permissionsOk) {
            Location sAddr = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            JobItem nextPoint = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
            if (nextPoint != null) {
                if (sAddr != null && nextPoint.getLat() != null && nextPoint.getLon() != null) {
                    // Builds a maps query from the current fix to the item. Example: fix
                    // -23.5,-46.6 and item -23.6,-46.7 give saddr=-23.5,-46.6&daddr=-23.6,-46.7.
                    String dAddr = nextPoint.getLat().toString() + "," + nextPoint.getLon().toString();
                    String request = "http://maps.google.com/maps?" + "saddr=" + sAddr.getLatitude() + "," + sAddr.getLongitude() +
                            "&daddr=" + dAddr;
                    Log.e("request", request);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(request));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.fade_out);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(R.string.dialog_no_location);
                    alert.setTitle(R.string.dialog_no_location_title);
                    alert.setPositiveButton(android.R.string.ok, null);
                    mAlertDialog = alert.show();
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.dialog_last_point);
                alert.setTitle(R.string.dialog_last_point_title);
                alert.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = alert.show();
            }
        }
    }

    /**
     * True only for jobs with at least two items whose item at position 1 has an order with input
     * method CLICK. Example: a one-item job gives false.
     */
    private boolean isNormemexClick(){
        return mJob.getJobItemList()!=null && mJob.getJobItemList().size()>1
                && mJob.getJobItemList().get(1).getOrder()!=null
                && "CLICK".equals(mJob.getJobItemList().get(1).getOrder().getInputMethod());
    }

    /**
     * A null argument keeps the current mJob. The fragment is refreshed before the status check,
     * so it shows the final state even when the screen then closes.
     */
    private void refresh(Job job) {
        if (job != null) {
            mJob = job;
        }
        LogUtils.debug(getClass(), "jobStatus:" + mJob.getStatus());
        if (mFragment != null) {
            mFragment.refresh(mJob);
        }
        // A COMPLETED job is stored as COMPLETED again, announced and closed. Otherwise only the
        // button label is updated.
        if (mJob.getStatus().equals("COMPLETED")) {
            JobsBO.setJobStatus(mJob.getId(), "COMPLETED");
            Toast.makeText(getApplicationContext(), getString(R.string.job_finished), Toast.LENGTH_SHORT).show();
            animatedFinish();
        } else {
            String text = getButtonText();
            if (text != null) {
                mButton.setText(text);
            }
        }
    }

    /**
     * Starts with the start-job label for a pre-allocated ALLOCATING job. For ordered delivery (a
     * null flag counts as ordered), it finds the first item that is not COMPLETED, may overwrite
     * the label from that item's status, and stops there. Example: statuses [COMPLETED,
     * IN_PROGRESS] for a normal worker give legIndex 2 and the complete-item label with 2.
     */
    private String getButtonText() {
        String newAction = "";
        if (mJob != null) {
            if (mJob.getStatus().equals("ALLOCATING") && mJob.getPreAllocated()) {
                newAction = getString(R.string.start_job);
            }
            // Unordered delivery skips the scan, leaving the empty string or the start-job label.
            if (mJob.getOrderedDelivery() == null || mJob.getOrderedDelivery()) {
                for (int x = 0; x < mJob.getJobItemList().size(); x++) {
                    JobItem jobItem = mJob.getJobItemList().get(x);
                    if (!jobItem.getStatus().equals("COMPLETED")) {
                        Integer legIndex = x + 1;
                        // Workers with this flag get four fixed labels: first leg or later leg,
                        // each split into not-started or in-progress. Other statuses, such as
                        // ON_THE_BEGINNING, keep the label set earlier.
                        if (SharedPreferencesManager.shared().getLoginBean() != null && SharedPreferencesManager.shared().getLoginBean().getData().getWorkerDiskCook()) {
                            if (legIndex == 1) {
                                if (jobItem.getStatus().equals("NOT_STARTED") || jobItem.getStatus().equals("NOT_ACCEPTED")) {
                                    newAction = getString(R.string.disk_step_1);
                                } else if (jobItem.getStatus().equals("IN_PROGRESS")) {
                                    newAction = getString(R.string.disk_step_2);
                                }
                            } else {
                                if (jobItem.getStatus().equals("NOT_STARTED") || jobItem.getStatus().equals("NOT_ACCEPTED")) {
                                    newAction = getString(R.string.disk_step_3);
                                } else if (jobItem.getStatus().equals("IN_PROGRESS")) {
                                    newAction = getString(R.string.disk_step_4);
                                }
                            }
                        } else {
                            if (jobItem.getStatus().equals("NOT_STARTED") || jobItem.getStatus().equals("NOT_ACCEPTED")) {
                                newAction = getString(R.string.job_item_do_checkin, legIndex);
                            } else if (jobItem.getStatus().equals("IN_PROGRESS")) {
                                newAction = getString(R.string.job_item_do_complete, legIndex);
                            }
                        }
                        // Only the first item that is not COMPLETED decides the label.
                        break;
                    }
                }
            }
        }
        return newAction;
    }

    /**
     * Fades the client container as the app bar collapses and toggles a collapsed flag that
     * rebuilds the menu.
     */
    private class ScrollListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            float threshold = 0.5f;
            // i runs from 0 when expanded down to minus the scroll range. Example, range 400: i=0
            // gives exactly 0.5, reset to 0 so alpha is 1; i=-100 gives 0.75 and alpha 0.25;
            // i=-200 or lower gives 1, and the container is hidden.
            float percentage = (float) Math.abs(i) / appBarLayout.getTotalScrollRange()
                    + threshold;

            if (percentage > 1) {
                percentage = 1;
            } else if (percentage == threshold) {
                percentage = 0;
            }

            // Made visible first, so that scrolling back down brings back a container hidden
            // earlier.
            clientContainer.setVisibility(View.VISIBLE);
            clientContainer.setAlpha(1 - percentage);

            if (percentage == 1) {
                clientContainer.setVisibility(View.GONE);
            }
            // The -150 px threshold is compared against the raw offset. The flag means
            // invalidateOptionsMenu runs only when the threshold is crossed.
            if (i < -150 && !mToolbarCollapsed) {
                mToolbarCollapsed = true;
                invalidateOptionsMenu();
            } else if (i >= -150 && mToolbarCollapsed) {
                mToolbarCollapsed = false;
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * A short tap only shows a hint; the actual update needs a long press.
     */
    private class UpdateJobClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(OngoingJobActivity.this, getString(R.string.hold_to_update), Toast.LENGTH_SHORT).show();
        }
    }

    private class UpdateJobLongClickListener implements View.OnLongClickListener {

        /**
         * Returns true in every case, which consumes the press so the short-tap hint does not also
         * appear.
         */
        @Override
        public boolean onLongClick(View v) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            // A pre-allocated ALLOCATING job is started on the server. The loading view and
            // FLAG_NOT_TOUCHABLE block the screen until StartJobRequestListener clears them.
            if (mJob.getStatus().equals("ALLOCATING") && mJob.getPreAllocated()) {
                String url = RequestHelper.buildStartJobUrl(mJob.getId().toString(), SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId().toString());
                StartJobRequestListener listener = new StartJobRequestListener();
                RequestHelper.shared().defaultStringGetRequest(url, listener);
                mLoading.setVisibility(View.VISIBLE);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            } else {
                JobItem jobItem;
                // Unordered delivery acts on the item selected in the adapter. If nothing is
                // selected it is null and the press does nothing more.
                if (mJob.getOrderedDelivery()!=null && !mJob.getOrderedDelivery()){
                   jobItem = OngoingJobAdapter.getJobItemSelected();
                }else{
                    jobItem = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
                }
                Log.d("PEDIDOS", new StringBuilder()
                        .append(Thread.currentThread().getName())
                        .append("| Etapa (CLICK) #")
                        .append(jobItem == null ? "?" : jobItem.getId()).append(": ")
                        .append(jobItem == null || jobItem.getStatus() == null ? "null" : jobItem.getStatus())
                        .append(" | State: BUTTON_CLICK | Job: ")
                        .append(mJob == null ? "null" : mJob.getStatus())
                        .toString());
                if (jobItem != null) {
                    // ON_THE_BEGINNING items go to validation with the flag false, and the adapter
                    // is told this item was sent back to its beginning.
                    if (jobItem.getStatus().equals("ON_THE_BEGINNING")) {
                        ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), false, mJob, mListener);
                        OngoingJobAdapter.setJobItemSelectedToBeginning(jobItem);
                    } else if (jobItem.getStatus().equals("NOT_STARTED") || jobItem.getStatus().equals("NOT_ACCEPTED")) {
                        // For a not-started first item, CLICK jobs must go through the external-id
                        // dialog and must-swap jobs through the swap dialog. Only other jobs start
                        // validation directly, with the flag true.
                        if (isNormemexClick() && jobItem!=null && jobItem.getIndex()==0){
                            openDialogClick(v);
                        }else if (mJob.getMustSwap()!=null && mJob.getMustSwap() && jobItem.getIndex()==0){
                            openDialogMustSwap(v);
                        }else{
                            ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), true, mJob, mListener);
                        }
                    } else if (jobItem.getStatus().equals("IN_PROGRESS")) {
                        // An IN_PROGRESS item continues validation with the flag false.
                        ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), false, mJob, mListener);
                    } else {
                        // Any other status is reset to NOT_STARTED and validated as a fresh start.
                        jobItem.setStatus("NOT_STARTED");
                        ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), true, mJob, mListener);
                    }
                }
            }
            return true;
        }
    }

    private class StartJobRequestListener implements Response.Listener<String>, Response.ErrorListener {

        /**
         * A null response leaves the loading view and the touch block in place. Touches are
         * unblocked before parsing, so a reply that cannot be parsed still frees the screen.
         */
        @Override
        public void onResponse(String response) {
            if (response != null) {
                mLoading.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                BaseRequest parsed = GsonHelper.getInstance().parseString(response, BaseRequest.class);
                if (parsed != null) {
                    if (parsed.getCode().equals(Constants.CODE_SUCCESS)) {
                        // Success moves the job to ONGOING and every item to NOT_STARTED. refresh
                        // then recomputes the label, which becomes the check-in text for the first
                        // item.
                        mJob.setStatus("ONGOING");
                        for (JobItem item : mJob.getJobItemList()) {
                            item.setStatus("NOT_STARTED");
                        }
                        refresh(mJob);
                        mFragment.refresh(mJob);
                    } else if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OngoingJobActivity.this);
                        builder.setTitle(R.string.error);
                        builder.setMessage(parsed.getMessage());
                        builder.setNegativeButton(R.string.ok, null);
                        builder.show();
                    }
                }
            }
        }

        /**
         * Unblocks the screen and shows the error only while the activity is not finishing, so
         * nothing is shown on a closing window.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                mLoading.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(OngoingJobActivity.this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.error_starting);
                builder.setNegativeButton(R.string.ok, null);
                builder.show();
            }
        }
    }

    //Resposta para trocar um pedido com outro
    private class SwapOrdersRequestListener implements Response.Listener<String>, Response.ErrorListener {

        /**
         * Handles the allow-swap reply. Success dismisses the dialog and opens JobsActivity
         * without finishing this screen. EXTERNAL_ID_ERROR shows the not-found text, any other
         * code shows the server message, and an unparsable reply or one without a code shows the
         * generic swap error.
         */
        @Override
        public void onResponse(String response) {
            if (response != null) {
                BaseRequest resp = GsonHelper.getInstance().parseString(response, BaseRequest.class);
                TextView errorMsg = (TextView) allowSwapDialog.findViewById(R.id.error_message);
                Button confirmBtn = (Button) allowSwapDialog.findViewById(R.id.confirm_btn);
                confirmBtn.setEnabled(true);
                if (resp != null && resp.getCode() != null) {
                    if (resp.getCode().equals(Constants.CODE_SUCCESS)) {
                        Toast.makeText(getApplicationContext(), R.string.swap_ok, Toast.LENGTH_SHORT).show();
                        allowSwapDialog.dismiss();
                        Intent intent = new Intent(OngoingJobActivity.this, JobsActivity.class);
                        startActivity(intent);
                    } else if (resp.getCode().equals(Constants.EXTERNAL_ID_ERROR)) {
                        errorMsg.setText(R.string.external_id_not_found);
                        Toast.makeText(getApplicationContext(), R.string.external_id_not_found, Toast.LENGTH_SHORT).show();
                    } else {
                        errorMsg.setText(resp.getMessage());
                        Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    errorMsg.setText(R.string.swap_error);
                    Toast.makeText(getApplicationContext(), R.string.swap_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Network failures enable confirm again and show the generic swap error inside the dialog
         * and as a toast.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            ((Button) allowSwapDialog.findViewById(R.id.confirm_btn)).setEnabled(true);
            TextView errorMsg = (TextView) allowSwapDialog.findViewById(R.id.error_message);
            errorMsg.setText(R.string.swap_error);
            Toast.makeText(getApplicationContext(), R.string.swap_error, Toast.LENGTH_SHORT).show();
        }
    }

    //Resposta para trocar um pedido com outro
    private class MustSwapOrdersRequestListener implements Response.Listener<String>, Response.ErrorListener {
        /**
         * On success the same body is parsed a second time as a JobListRequest. Its first job
         * replaces mJob, the title is updated, and validation of that job's current item starts at
         * once with the flag true. A missing or empty job list shows the must-swap error.
         */
        @Override
        public void onResponse(String response) {
            if (response != null) {
                BaseRequest resp = GsonHelper.getInstance().parseString(response, BaseRequest.class);
                TextView errorMsg = (TextView) mustSwapDialog.findViewById(R.id.error_message);
                Button confirmBtn = (Button) mustSwapDialog.findViewById(R.id.confirm_btn);
                confirmBtn.setEnabled(true);
                if (resp != null && resp.getCode() != null) {
                    if (resp.getCode().equals(Constants.CODE_SUCCESS)) {
                        Toast.makeText(getApplicationContext(), R.string.must_swap_ok, Toast.LENGTH_SHORT).show();
                        mustSwapDialog.dismiss();
                        JobListRequest jobList = GsonHelper.getInstance().parseString(response, JobListRequest.class);
                        if (jobList!=null && jobList.getData()!=null && jobList.getData().getJobList()!=null && !jobList.getData().getJobList().isEmpty() && jobList.getData().getJobList().get(0) != null){
                            mJob = jobList.getData().getJobList().get(0);
                            String title = JobsBO.getJobTitle(mJob);
                            // getSupportActionBar() must not be null at this point.
                            getSupportActionBar().setTitle("#" + title);
                            JobItem jobItem = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
                            ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), true, mJob, mListener);
                        }else {
                            errorMsg.setText(R.string.must_swap_error);
                            Toast.makeText(getApplicationContext(), R.string.must_swap_error, Toast.LENGTH_SHORT).show();
                        }

                    } else if (resp.getCode().equals(Constants.EXTERNAL_ID_ERROR)) {
                        errorMsg.setText(R.string.external_id_not_found);
                        Toast.makeText(getApplicationContext(), R.string.external_id_not_found, Toast.LENGTH_SHORT).show();
                    } else {
                        errorMsg.setText(resp.getMessage());
                        Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    errorMsg.setText(R.string.must_swap_error);
                    Toast.makeText(getApplicationContext(), R.string.must_swap_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Failure leaves mJob unchanged and enables confirm again for a retry.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            ((Button) mustSwapDialog.findViewById(R.id.confirm_btn)).setEnabled(true);
            TextView errorMsg = (TextView) mustSwapDialog.findViewById(R.id.error_message);
            errorMsg.setText(R.string.must_swap_error);
            Toast.makeText(getApplicationContext(), R.string.must_swap_error, Toast.LENGTH_SHORT).show();
        }
    }

    //Resposta para alterar o id externo do pedido
    private class ChangeExternalIdRequestListener implements Response.Listener<String>, Response.ErrorListener {

        /**
         * On success the dialog closes and validation of the current item starts with the flag
         * true. mJob is not reloaded, so the local order still holds the previous external id. Any
         * other code shows the server message.
         */
        @Override
        public void onResponse(String response) {
            if (response != null) {
                BaseRequest resp = GsonHelper.getInstance().parseString(response, BaseRequest.class);
                TextView errorMsg = (TextView) clickDialog.findViewById(R.id.error_message);
                Button confirmBtn = (Button) clickDialog.findViewById(R.id.confirm_btn);
                confirmBtn.setEnabled(true);
                if (resp != null && resp.getCode() != null) {
                    if (resp.getCode().equals(Constants.CODE_SUCCESS)) {
                        clickDialog.dismiss();
                        JobItem jobItem = mJob.getJobItemList().get(mJob.getCurrentBeingUpdatedJobItem());
                        ValidationBO.getInstance(OngoingJobActivity.this).start(jobItem, JobsBO.getJobProtocol(mJob), true, mJob, mListener);
                    } else {
                        errorMsg.setText(resp.getMessage());
                        Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    errorMsg.setText(R.string.click_error);
                    Toast.makeText(getApplicationContext(), R.string.click_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Network failures enable confirm again and show the click error in the dialog and as a
         * toast.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            ((Button) clickDialog.findViewById(R.id.confirm_btn)).setEnabled(true);
            TextView errorMsg = (TextView) clickDialog.findViewById(R.id.error_message);
            errorMsg.setText(R.string.click_error);
            Toast.makeText(getApplicationContext(), R.string.click_error, Toast.LENGTH_SHORT).show();
        }
    }
}
