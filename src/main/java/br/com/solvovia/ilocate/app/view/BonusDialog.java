/*
 * Shows a one-button alert with the extra-price message from the app configuration cached in
 * LocalCache. It does nothing when that configuration, its data or the message body is missing,
 * and sets a title only when one is present.
 */
package br.com.solvovia.ilocate.app.view;

import android.app.Activity;
import android.app.AlertDialog;

import br.com.solvovia.ilocate.app.R;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

public class BonusDialog {

    public static void show(Activity ctx) {
        AppConfigsRequest appConfigRequest = (AppConfigsRequest) LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);

        if (appConfigRequest != null && appConfigRequest.getData() != null && appConfigRequest.getData().getServiceConfigs().getPriceCostExtraBody() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx , R.style.AppTheme_Light_Dialog_Alert);

            if (appConfigRequest.getData().getServiceConfigs().getPriceCostExtraTitle() != null)
                builder.setTitle(appConfigRequest.getData().getServiceConfigs().getPriceCostExtraTitle());

            builder.setMessage(appConfigRequest.getData().getServiceConfigs().getPriceCostExtraBody())
                   .setPositiveButton(R.string.ok, null);
            // The dialog is skipped while the activity is finishing, so no window is shown on an
            // activity that is being torn down.
            if (!ctx.isFinishing()) {
                builder.create().show();
            }
        }
    }

}
