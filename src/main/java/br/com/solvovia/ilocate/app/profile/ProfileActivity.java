/*
 * Shows ProfileFragment with the cached profile at once and asks the application's profile updater
 * to refresh it. Each ProfileUpdate posted on the EventBus while the activity is started replaces
 * the profile field and is passed to the fragment. That field is also what showEditor hands to the
 * editor chosen by the fragment's callback. After a save, the answer's code decides between a
 * toast plus another refresh, or an alert with the server's message or a connection error.
 */
package br.com.solvovia.ilocate.app.profile;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.activity.SouNormemexActivity;
import br.com.solvovia.ilocate.app.model.BaseRequest;
import br.com.solvovia.ilocate.app.model.profile.ProfileUpdate;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

/**
 * The worker's profile (ProfileFragment) and its editors. An editor's OK sends the change to the
 * server; once saved, the profile is fetched again (ProfileUpdater) and shown when it arrives.
 */
public class ProfileActivity extends SouNormemexActivity implements OnEditListener {

    /**
     * Tag under which the profile fragment is added, so onProfile can find it again, also after
     * the activity is recreated.
     */
    private static final String PROFILE_TAG = "profile";

    /**
     * The latest profile known here, from the cache or the last event. While it is null,
     * showEditor opens no editor.
     */
    private ProfileUpdate profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // the cached profile at once, the server's when it arrives
        profile = LocalCache.get().peekField(PreferenceKey.PROFILE, ProfileUpdate.class);
        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_container, ProfileFragment.newInstance(profile), PROFILE_TAG)
                    .commit();
        }
        ((NormemexApplication) getApplication()).getProfileUpdater().refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onProfile runs only while the activity is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivers on the UI thread, so the fragment's views can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfile(ProfileUpdate update) {
        // Kept even when no fragment is found, so the next editor opened gets the newest profile.
        profile = update;
        ProfileFragment fragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(PROFILE_TAG);
        if (fragment != null) {
            fragment.show(update);
        }
    }

    @Override
    public void onEditProfileData() {
        // The profile section's edit button edits the tags, meaning delivery types and equipment.
        showEditor(new TagEditorFragment());
    }

    @Override
    public void onEditPersonalData() {
        showEditor(new PersonalEditorFragment());
    }

    @Override
    public void onEditFinancialData() {
        showEditor(new FinancialEditorFragment());
    }

    @Override
    public void onEditCompanyData() {
        showEditor(new CompanyEditorFragment());
    }

    /**
     * The editor gets the profile under "data"; before the profile has arrived there is nothing to edit.
     */
    private void showEditor(EditorFragment editor) {
        if (profile == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("data", profile);
        editor.setArguments(args);
        // Replace together with addToBackStack lets Back, and the popBackStack in OK and Cancel,
        // bring back the profile fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_container, editor)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onEditOk(ProfileUpdate data) {
        // Pops before saving, so the profile is on screen while the request runs. data is the
        // editor's partial update, for example only companyData.
        getSupportFragmentManager().popBackStack();
        onSave(data);
    }

    @Override
    public void onEditCancel() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSave(ProfileUpdate data) {
        // The worker id comes from the stored login and, together with the partial update, goes
        // into the URL built for the request.
        String workerId = String.valueOf(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId());
        RequestHelper.shared().defaultStringGetRequest(RequestHelper.buildSetProfileDataUrl(workerId, data), new SaveListener());
    }

    private class SaveListener implements Response.Listener<String>, Response.ErrorListener {

        @Override
        public void onResponse(String response) {
            // If parsing gives null, the else branch shows the generic connection message.
            BaseRequest answer = GsonHelper.getInstance().parseString(response, BaseRequest.class);
            // Success means the answer's code equals Constants.CODE_SUCCESS. The saved data is
            // then fetched again instead of being merged locally, and onProfile shows it when it
            // arrives.
            if (answer != null && Constants.CODE_SUCCESS.equals(answer.getCode())) {
                Toast.makeText(ProfileActivity.this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
                ((NormemexApplication) getApplication()).getProfileUpdater().refresh();
            } else {
                showError(answer != null ? answer.getMessage() : null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network and HTTP failures carry no server message, so the generic connection text is
            // used.
            showError(null);
        }
    }

    private void showError(String message) {
        // A response can arrive after the activity began finishing. No dialog is shown then.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.attention)
                    .setMessage(message != null ? message : getString(R.string.connection_error))
                    .setNeutralButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Makes a view click act like the Back button for ProfileActivity.
     */
    static class BackClickListener implements View.OnClickListener {
        final ProfileActivity activity;

        BackClickListener(ProfileActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            this.activity.onBackPressed();
        }
    }
}
