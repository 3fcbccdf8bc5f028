/*
 * Lets the worker change two saved settings and log out. Each control writes to
 * SharedPreferencesManager as soon as it changes, so there is no save step. Each control is given
 * its stored value before its listener is attached. Logging out clears the saved login and the
 * last shift list, ends the MQTT connection if there is one, stops tracking, and opens the login
 * screen as the only screen of a new task.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

/**
 * The worker's settings (hide the map, alert volume) and the log out.
 */
public class SettingsActivity extends SouNormemexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow closes the screen with a slide-out animation rather than going through back
        // handling.
        toolbar.setNavigationOnClickListener(new SettingsCloseListener(this));

        Switch hideMap = (Switch) findViewById(R.id.hide_map_switch);
        // The stored value is set before the listener is attached, so this first setChecked does
        // not write the value back.
        hideMap.setChecked(SharedPreferencesManager.shared().getHideMap());
        hideMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once.
                SharedPreferencesManager.shared().setHideMap(isChecked);
            }
        });

        // the volume is kept from 0 to 1, the bar goes from 0 to 100
        SeekBar volume = (SeekBar) findViewById(R.id.volume_seekbar);
        // Set before the listener is attached, for the same reason as the switch; a stored 0.754
        // becomes Math.round(75.4) = 75.
        volume.setProgress(Math.round(SharedPreferencesManager.shared().getVolume() * 100));
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any change of progress, including each step while
                // dragging, is written; progress 75 is saved as 0.75f.
                SharedPreferencesManager.shared().setVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Forgets the saved login and the worker's shifts, ends the MQTT session and stops the tracking,
     * then opens the login screen as the only one.
     */
    private void logout() {
        // Login and shift data are cleared before leaving, so the login screen finds no saved
        // login to skip ahead with.
        SharedPreferencesManager.shared().removeLoginBean();
        SharedPreferencesManager.shared().setLastShiftList(null);
        // No instance means no MQTT session was started, so there is nothing to disconnect.
        if (MqttManager.getInstance() != null) {
            MqttManager.getInstance().disconnect();
        }
        ((NormemexApplication) getApplication()).stopTracking();
        Intent login = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every screen of the task, so back from login cannot
        // return into the app.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    /**
     * overridePendingTransition must follow finish to apply to this close: 0 means no enter
     * animation, and this screen slides out to the right.
     */
    void animatedFinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * A static class that holds the activity in a field, used as the toolbar's navigation
     * listener.
     */
    static class SettingsCloseListener implements View.OnClickListener {

        final SettingsActivity activity;

        SettingsCloseListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public void onClick(View v) {
            // Closes this screen through the activity's animated finish when the view is clicked.
            activity.animatedFinish();
        }
    }
}
