/*
 * Wraps a Hub array as the Serializable payload type of CustomBaseRequest, so a response body
 * carries its hubs through getHubList and setHubList.
 */
package br.com.solvovia.ilocate.app.model.shift;

import br.com.solvovia.ilocate.app.model.CustomBaseRequest;

import java.io.Serializable;

@Deprecated
public class HubResponse extends CustomBaseRequest<HubResponse.HubList> {

    public static class HubList implements Serializable {
        private Hub[] hubList;

        public Hub[] getHubList() {
            return hubList;
        }

        public void setHubList(Hub[] hubList) {
            this.hubList = hubList;
        }
    }
}
