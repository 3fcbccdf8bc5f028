/*
 * Entry screen that decides on each resume whether a login is needed. When a login bean is stored
 * in shared preferences, it treats the worker as logged in. It loads the worker photo, starts the
 * OAuth-to-MQTT sequence, starts TrackDeviceService and ShiftService, sets the Fabric user name to
 * the worker id, opens HomeActivity with any push message extra passed along, and finishes itself.
 * Otherwise it only asks for the required permissions.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.controller.service.ShiftService;
import br.com.solvovia.ilocate.app.controller.service.TrackDeviceService;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.AnalyticsSender;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.OauthToMqttChoreographer;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

public class LoginActivity extends SouNormemexActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if(getSupportActionBar() != null)
			getSupportActionBar().setTitle(getString(R.string.title_login_activity));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsSender.sendScreenView(AnalyticsScreen.Login, this);
		// Checked on every resume, not only in onCreate, so a login stored while this screen was
		// in the background is picked up when it returns to the front.
		if (skipLogin()) {
			Log.d("PICTURE", "Hey!");
			RequestHelper.shared().loadWorkerPhoto();
			OauthToMqttChoreographer.startSequence(this);
			Intent infoIntent = new Intent(this, TrackDeviceService.class);
			startService(infoIntent);
			startService(new Intent(this, ShiftService.class));
			LoginRequest loginBean = SharedPreferencesManager.shared().getLoginBean();
			if(loginBean != null)
				FabricUtil.setUserName(loginBean.getData().getWorkerId().toString());
			Intent intent = new Intent(this, HomeActivity.class);
			// The push extra is copied only when present, so HomeActivity receives it unchanged.
			if (getIntent().getStringExtra("br.com.solvovia.ilocate.app.EXTRA_PUSH_MESSAGE") != null) {
				intent.putExtra("br.com.solvovia.ilocate.app.EXTRA_PUSH_MESSAGE", getIntent().getStringExtra("br.com.solvovia.ilocate.app.EXTRA_PUSH_MESSAGE"));
			}
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from HomeActivity does
			// not return here.
			finish();
		}else {
			// Uses the list stored by an earlier request. With no list stored, it returns true and
			// shows nothing.
			checkForPermissions();
		}
	}

	/**
	 * The only test is whether a stored bean exists; its contents are not checked here.
	 */
	private boolean skipLogin() {
		SharedPreferencesManager manager = SharedPreferencesManager.shared();
		return manager.getLoginBean() != null;
	}

}
