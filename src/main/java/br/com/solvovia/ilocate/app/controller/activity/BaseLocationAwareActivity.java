package br.com.solvovia.ilocate.app.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.antifraud.AntiFraudActivity;
import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.util.LocationAwareUtil;
import br.com.solvovia.ilocate.app.util.NetworkUtils;

import com.google.android.gms.common.api.Status;

/**
 * Activity base para Activities que precisam verificar as configurações de localização e
 * também atualizar o local do usuário.
 */

public abstract class BaseLocationAwareActivity extends SouNormemexActivity {

	private static final String TAG = "BaseLocationAware";
	public static final int REQUEST_UNINSTALL_MOCKING_APPS = 4001;

	/**
	 * Set while a settings resolution or the airplane-mode dialog is up, so neither opens a second
	 * prompt.
	 */
	private boolean checkingLocationSettings = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including configuration changes, so tracking starts as soon as
		// any location-aware screen opens.
		NormemexApplication application = (NormemexApplication)getApplication();
		application.startTracking();
	}

	public void enforceLocationSettings(Status status) {

		try {
			// Repeated calls are ignored while a resolution is pending, until request 1001 comes
			// back.
			if(!checkingLocationSettings) {
				// Show the dialog by calling startResolutionForResult(), and check the result
				// in onActivityResult().
				checkingLocationSettings = true;
				status.startResolutionForResult(this, 1001);
			}
		}catch (IntentSender.SendIntentException e) {
			// No resolution shows, so a later call may try again.
			checkingLocationSettings = false;
		}
	}

	@Override
	protected void onPermissionsGranted(int requestCode) {
		switch (requestCode) {
			// A granted permission request also resumes location updates.
			case REQUEST_CODE_PERMISSIONS: {
				checkingLocationSettings = false;
				LocationAwareUtil.getInstance().startLocationUpdates();
				break;
			}
		}
	}

	/**
	 * Apenas avisa se o modo avião estiver ligado
	 */
	public void showLocationErrorDialog() {
		// Only airplane mode produces a dialog here, whose OK clears the flag. Otherwise the flag
		// is cleared so settings checks can run again.
		if (!isFinishing() && !checkingLocationSettings) {
			if (isAirplaneModeOn()) {
				checkingLocationSettings = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.attention);
				builder.setMessage("Por favor, desligue o Modo Avião");
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkingLocationSettings = false;
					}
				});
				builder.setCancelable(false);
				builder.create();
				builder.show();
			}else {
				checkingLocationSettings = false;
			}
		}
	}

	protected boolean isAirplaneModeOn() {
		return NetworkUtils.isAirPlaneModeOn(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		switch (requestCode) {
			case 1001: {
				// resultCode is not checked, so updates restart whether the user accepted or
				// declined the settings change.
				checkingLocationSettings = false;
				LocationAwareUtil.getInstance().startLocationUpdates();
				break;
			}
		}
	}

	protected void verifyMockLocations() {
		// The dialog cannot be cancelled. OK opens the list of the apps that can fake the
		// location when such apps are the cause, else the general Settings screen; the check is
		// not repeated here.
		if(TrackingManager.isMockLocationEnabled(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.attention);
			builder.setMessage(R.string.mock_location_dialog);
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (TrackingManager.getMockLocationStatus(BaseLocationAwareActivity.this) == TrackingManager.MOCK_LOCATION_UNKNOWN) {
						startActivityForResult(new Intent(BaseLocationAwareActivity.this, AntiFraudActivity.class), REQUEST_UNINSTALL_MOCKING_APPS);
						return;
					}
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
		}
	}

}
