/*
 * Runs remote commands. The JSON is bound to a Cmd whose numeric code picks one action: setting
 * the time reference, toggling availability, overriding the MQTT policy, analytics opt-out,
 * mock-location checking, applying a config payload, or the console and geofence test hooks. Codes
 * without a case are ignored. Commands with structured arguments read them through
 * getParameterized into a typed object; the others use the raw param string.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.console.ConsoleActivity;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttPolicy;
import br.com.solvovia.ilocate.app.controller.tracking.TrackingManager;
import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.mqtt.Cmd;
import br.com.solvovia.ilocate.app.model.mqtt.PushAvailability;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.TimezoneUtils;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import com.google.android.gms.analytics.GoogleAnalytics;

public final class CmdParser implements MqttMessageParser {

    /**
     * Recebe a String JSON de comandos executáveis no App,
     * binda na domain e executa o comando
     * @param message - A mensagem JSON do MQTT
     */
    @Override
    public void parse(String message, Context ctx) {
        // Read up front for every command, but only code 3 uses it.
        AppConfigsRequest appConfigs = (AppConfigsRequest) LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);
        Cmd cmd = GsonHelper.getInstance().parseString(message, Cmd.class);
        switch (cmd.getCode()) {
            case 1: {
                TimezoneUtils.setTimestamp(cmd.getParam());
            } break;

            case 2: {
                PushAvailability availability = cmd.getParameterized(PushAvailability.class);
                AvailabilityBO.shared(ctx).setAvailabilityAndBroadcast(availability.isEnabled(), ctx);
            } break;

            case 3: {
                MqttPolicy policy = cmd.getParameterized(MqttPolicy.class);
                // The cached config is overridden and written back only when preferences are
                // initialized; otherwise the incoming policy is dropped.
                if (SharedPreferencesManager.isInitialized()) {
                    appConfigs.overrideMqttPolicy(policy);
                    LocalCache.get().updateField(PreferenceKey.APP_CONFIG, appConfigs);
                }
            } break;

            case 4: {
                PushAvailability availability = cmd.getParameterized(PushAvailability.class);
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
                // An enabled flag opts the app out of analytics: enabled true stops reporting,
                // false resumes it.
                analytics.setAppOptOut(availability.isEnabled());
            } break;

            case 5: {
                PushAvailability availability = cmd.getParameterized(PushAvailability.class);
                TrackingManager.setCheckMockEnabled(availability.isEnabled(), ctx);
            } break;

            case 6: {
                // Assumes the application class is NormemexApplication.
                NormemexApplication app = (NormemexApplication) ctx.getApplicationContext();
                // The raw param string is handed to the config updater as the response it should
                // handle.
                app.getAppConfigsUpdater().handleResponse(cmd.getParam());
            } break;

            // Codes 93 and 94 open the console screen and send the "GEOFENCE_TEST_NORMEMEX"
            // broadcast.
            case 93: {
                Intent intent = new Intent(ctx, ConsoleActivity.class);
                // NEW_TASK is needed because ctx may be a non-activity context such as a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } break;

            case 94: {
                Intent intent = new Intent();
                intent.setAction("GEOFENCE_TEST_NORMEMEX");
                ctx.sendBroadcast(intent);
            } break;
        }
    }
}
