/*
 * Periodically fetches the app configuration for the logged-in worker, stores it in the local
 * cache under the app-config key and posts it on the default event bus. The inherited scheduler
 * asks getRequestUrl for a URL on each tick, and handleResponse gets the raw body once the request
 * succeeds. The URL is built from login data read at call time, so fetching begins on the first
 * tick after a login is stored.
 */
package br.com.solvovia.ilocate.app.application.updater;

import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.RequestHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AppConfigUpdater extends ConfigUpdater {
    public AppConfigUpdater(int time, TimeUnit timeUnit) {
        super(time, timeUnit);
    }

    @Override
    public String getRequestUrl() {
        LoginRequest loginRequest = SharedPreferencesManager.shared().getLoginBean();

        // Returning null when there is no login, login data or worker id makes the base class skip
        // the fetch for this tick.
        return loginRequest != null && loginRequest.getData() != null && loginRequest.getData().getWorkerId() != null ?
                RequestHelper.buildAppConfigsUrl(SharedPreferencesManager.shared().getLoginBean().getData().getWorkerId()) :
                null;
    }

    @Override
    public void handleResponse(String response) {
        // A null or blank body comes back as null here, so nothing is cached or posted.
        AppConfigsRequest parsedAppConfigs = parsedResponse(response);

        if (parsedAppConfigs != null) {
            // The parsed object is cached for later readers, such as the help-desk topic lookup,
            // and posted for live subscribers.
            LocalCache.get().updateField(PreferenceKey.APP_CONFIG, parsedAppConfigs);
            EventBus.getDefault().post(parsedAppConfigs);
        }
    }

    private AppConfigsRequest parsedResponse(String response) {
        // Trimming first treats a whitespace-only body as empty, so a body like " " never reaches
        // the JSON parser.
        return response != null &&
                !response.trim().equals("") ?
                GsonHelper.getInstance().parseString(response, AppConfigsRequest.class) :
                null;
    }
}
