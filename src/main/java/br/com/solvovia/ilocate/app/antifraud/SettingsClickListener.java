/*
 * On click, opens the system developer settings when an activity can handle that intent, and
 * otherwise falls back to the fragment's app-details screen for the stored package.
 */
package br.com.solvovia.ilocate.app.antifraud;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import br.com.solvovia.ilocate.app.R;

class SettingsClickListener implements View.OnClickListener {
    final WorkaroundFragment fragment;
    final String packageName;

    SettingsClickListener(WorkaroundFragment fragment, final String packageName) {
        this.fragment = fragment;
        this.packageName = packageName;

    }

    @Override
    public void onClick(View v) {
        // resolveActivity returns null when no installed activity handles this action, which
        // selects the fallback branch.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);

        try {
            ComponentName componentName =
                    intent.resolveActivity(fragment.getContext().getPackageManager());
            if (componentName == null) {
                fragment.accessDetails(this.packageName);
            } else {
                // Started from the hosting activity with request code 0, so any result is
                // delivered to that activity.
                fragment.getActivity().startActivityForResult(intent, 0);
            }
        } catch (Exception ex) {
            fragment.showErrorToast(R.string.action_unavailable);
        }
    }
}
