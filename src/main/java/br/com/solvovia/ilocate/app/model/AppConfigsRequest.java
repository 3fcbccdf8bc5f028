/*
 * Wraps the service configuration in a nested Data holder that is created eagerly, so
 * getData().getServiceConfigs() is non-null on a new instance. overrideMqttPolicy writes a given
 * MQTT policy into that configuration.
 */
package br.com.solvovia.ilocate.app.model;

import br.com.solvovia.ilocate.app.controller.mqtt2.MqttPolicy;

import java.io.Serializable;

public class AppConfigsRequest extends BaseRequest implements Serializable {

    private Data data = new Data();

    public class Data {
        private ServiceConfigs serviceConfigs = new ServiceConfigs();

        public ServiceConfigs getServiceConfigs() {
            return serviceConfigs;
        }
    }

    public Data getData() {
        return data;
    }

    /**
     * Replaces the MQTT policy inside the service configuration, and does nothing if data is null.
     */
    public void overrideMqttPolicy(MqttPolicy policy) {
        if(data != null) {
            data.getServiceConfigs().setMqtt(policy);
        }
    }
}
