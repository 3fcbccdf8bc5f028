/*
 * Checks MqttConnectionMonitor's retry interval and retry limit against policies built by
 * monitor(mode, maxRetries), which fixes a 5 000 ms base interval, a multiplier of 1 and a 12 000
 * ms ceiling.
 */
package br.com.solvovia.ilocate.app.controller.mqtt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttReconnectionTest {

    private static MqttConnectionMonitor monitor(int mode, int maxRetries) {
        MqttPolicy policy = new MqttPolicy();
        policy.setAutoReconnectMode(mode);
        policy.setMaxRetries(maxRetries);
        policy.setRetryInterval(5000);
        policy.setRetryIntervalMultiplier(1f);
        policy.setRetryIntervalCeil(12000);
        MqttConnectionMonitor monitor = new MqttConnectionMonitor();
        monitor.setPolicy(policy);
        return monitor;
    }

    @Test
    public void retriesGrowLinearlyUpToTheCeilingAndStopAfterTheLimit() {
        MqttConnectionMonitor monitor = monitor(MqttPolicy.FLAG_AUTO_RECONNECTION_CUSTOM_MODE, 2);
        // The interval starts at the 5 000 ms base and becomes 5 000 × 2 after one counted retry.
        // After the second it would be 15 000, so the ceiling caps it at 12 000.
        assertEquals(5000, monitor.getCalculatedRetryInterval());
        monitor.updateRetryCount();
        assertEquals(10000, monitor.getCalculatedRetryInterval());
        monitor.updateRetryCount();
        assertEquals(12000, monitor.getCalculatedRetryInterval());
        // With a limit of 2, two counted retries still leave attempts; the third uses them up.
        assertTrue(monitor.hasPendingAttempts());
        monitor.updateRetryCount();
        assertFalse(monitor.hasPendingAttempts());
    }

    @Test
    public void onlyTheReconnectingModesRetry() {
        // The default mode with -1 still retries, while mode 0 never does.
        assertTrue(monitor(MqttPolicy.FLAG_AUTO_RECONNECTION_DEFAULT_MODE, -1).hasPendingAttempts());
        assertFalse(monitor(0, -1).hasPendingAttempts());
    }
}
