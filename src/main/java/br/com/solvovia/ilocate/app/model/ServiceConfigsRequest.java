/*
 * Request envelope whose data object carries the ServiceConfigs.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

public class ServiceConfigsRequest extends BaseRequest implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class, so each Data instance holds a reference to an enclosing
     * ServiceConfigsRequest.
     */
    public class Data {

        private ServiceConfigs serviceConfigs;

        public ServiceConfigs getServiceConfigs() {
            return serviceConfigs;
        }

    }

}
