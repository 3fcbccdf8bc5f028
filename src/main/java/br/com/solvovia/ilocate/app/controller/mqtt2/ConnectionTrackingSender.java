/*
 * Callback that receives a finished connection tracker for delivery elsewhere.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

public interface ConnectionTrackingSender {

     void send(MqttConnectionMonitor.ConnectionTracker tracker) ;
}
