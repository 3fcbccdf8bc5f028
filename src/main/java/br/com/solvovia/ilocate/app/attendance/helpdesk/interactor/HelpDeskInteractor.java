/*
 * Supplies help-desk ticket topics from the app configuration that the config updater caches. It
 * walks the nested config and returns an empty list when any level down to the attendance configs
 * is missing. The result is always a new list, so callers can change it without touching the
 * cached object.
 */
package br.com.solvovia.ilocate.app.attendance.helpdesk.interactor;

import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.TicketTopic;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;

import java.util.ArrayList;

public class HelpDeskInteractor implements IHelpDeskInteractor {
    @Override
    public ArrayList<TicketTopic> getTopics() {
        AppConfigsRequest appConfigsRequest = (AppConfigsRequest) LocalCache.get().peekField(PreferenceKey.APP_CONFIG, AppConfigsRequest.class);

        return appConfigsRequest != null &&
                appConfigsRequest.getData() != null &&
                appConfigsRequest.getData().getServiceConfigs() != null &&
                appConfigsRequest.getData().getServiceConfigs().getAttendanceConfigs() != null ?
                new ArrayList<>(appConfigsRequest.getData().getServiceConfigs().getAttendanceConfigs().getTicketTopics()) :
                new ArrayList<>();
    }
}
