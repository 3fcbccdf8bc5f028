/*
 * Base activity that requests runtime permissions and reacts to the user's answer. A subclass
 * calls one of the checkForPermissions overloads, which remembers the list and hands it to
 * PermissionsUtil. The system's answer arrives in onRequestPermissionsResult, which calls
 * onPermissionsGranted when every result is granted. On a refusal it shows a warning whose OK asks
 * again, or a settings dialog when a permission can no longer be requested, or, when enforcement
 * was turned off, it calls onPermissionsDenied. Activity starts and stops are also reported to New
 * Relic's application state monitor.
 */
package br.com.solvovia.ilocate.app.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.util.PermissionsUtil;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BasePermissionAwareActivity extends AppCompatActivity implements TraceFieldInterface {

	public static final int REQUEST_CODE_PERMISSIONS = 1001;

	/**
	 * Holds the last list asked for, so that the warning dialog's retry can request the same
	 * permissions again.
	 */
	private String[] requiredPermissions;
	/**
	 * Defaults to true. Only the boolean overload of checkForPermissions changes it, and the value
	 * stays in force for later requests.
	 */
	private boolean enforcePermissionDialog = true;
	private boolean permissionRequestStarted = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {

		// An empty permissions array means the request was interrupted before the user answered,
		// so nothing is reported.
		if (permissions.length != 0) {
			boolean permissionGranted = true;
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}
			}
			if (!permissionGranted) {

				// Verifica se alguma permissão foi definitivamente negada
				boolean foreverDenied = false;
				for (String permission : permissions) {
					// After a denial, a false rationale flag means the system will not show the
					// prompt again, so only the app's settings page can grant the permission.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
							&& ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
						foreverDenied = true;
						break;
					}
				}

				// When enforcement is on, the dialogs replace the callback, and
				// onPermissionsDenied is not called.
				if (enforcePermissionDialog) {
					if (foreverDenied) {
						showSettingsDialog();
					}else {
						// avisa novamente, permissão não foi concedida
						warnAboutPermissions();
					}
				}else {
					onPermissionsDenied(requestCode);
				}

			}else {
				onPermissionsGranted(requestCode);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed, and its OK reruns the stored request. The user is therefore
	 * asked again until they grant the permission or it becomes permanently denied, which leads to
	 * the settings dialog.
	 */
	protected void warnAboutPermissions() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.title_dialog_enable_permissions);
		dialogBuilder.setMessage(R.string.message_dialog_enable_permissions);
		dialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkForPermissions();
			}
		});
		dialogBuilder.setCancelable(false);
		dialogBuilder.create();
		dialogBuilder.show();
	}

	protected boolean checkForPermissions() {
		// With no stored list there is nothing to ask for, so true is returned without calling
		// PermissionsUtil.
		if(requiredPermissions != null && requiredPermissions.length > 0) {
			return checkForPermissions(requiredPermissions);
		}else {
			return true;
		}
	}

	protected boolean checkForPermissions(String... permissions) {
		// Stored before requesting, so a later warnAboutPermissions retry reuses this same list.
		requiredPermissions = permissions;
		permissionRequestStarted = true;
		return PermissionsUtil.checkForPermissions(this, true, permissions);
	}

	protected void setRequiredPermissions(String[] permissions) {
		requiredPermissions = permissions;
	}

	protected boolean checkForPermissions(boolean enforcePermissionDialog, String... permissions) {
		this.enforcePermissionDialog = enforcePermissionDialog;
		return checkForPermissions(permissions);
	}

	protected void showSettingsDialog(String title, String message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		showSettingsDialog(dialogBuilder);
	}

	protected void showSettingsDialog(int titleResId, int messageResId) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(titleResId);
		dialogBuilder.setMessage(messageResId);
		showSettingsDialog(dialogBuilder);
	}

	/**
	 * Shared tail of both public overloads. It adds an OK button that opens this app's system
	 * details screen, where the user can grant permissions by hand, and makes the dialog
	 * non-cancellable.
	 */
	private void showSettingsDialog(AlertDialog.Builder permissionBuilder) {
		permissionBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//It will open the settings screen..
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		permissionBuilder.setCancelable(false);
		permissionBuilder.create();
		permissionBuilder.show();
	}

	protected void showSettingsDialog() {
		showSettingsDialog(R.string.title_dialog_enable_permissions, R.string.message_dialog_enable_permissions);
	}

	protected void onPermissionsDenied(int requestCode) {
		Log.e(getClass().getSimpleName(), "Permissions denied. Request code: " + requestCode);
	}

	/**
	 * Empty by default; subclasses override it to carry on once every requested permission is
	 * granted.
	 */
	protected void onPermissionsGranted(int requestCode) { }

	@Override
	public void _nr_setTrace(Trace trace) {
	}

	/**
	 * Reported to New Relic's state monitor together with onStop, so the two calls must stay
	 * paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}
