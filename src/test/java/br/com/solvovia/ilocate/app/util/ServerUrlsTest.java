/*
 * Checks URL building, MQTT broker choice, JSON parsing and Java serialization of parsed answers,
 * with no backend running. The first test sets the host through Constants.setURL_HOST before
 * building URLs, and each builder's result is parsed with Uri so that path, host and query are
 * checked apart. serialized() copies an object through Java serialization, so the assertions run
 * on the rebuilt copy.
 */
package br.com.solvovia.ilocate.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import br.com.solvovia.ilocate.app.model.JobRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Test
    public void urlsFollowTheServerSettingAndCarryTheirParameters() {
        // The builders below read this host, so it is set before any URL is built.
        Constants.setURL_HOST("http://10.0.2.2:9000/");
        // The password holds a space and an "&", and getQueryParameter must decode it back whole,
        // so it was escaped and did not split the query.
        Uri login = Uri.parse(RequestHelper.buildLoginUrl("joao", "a b&c"));
        assertEquals("/api/worker/login", login.getPath());
        assertEquals("10.0.2.2", login.getHost());
        assertEquals("a b&c", login.getQueryParameter("password"));
        // Only the presence of api_key is checked, not its value.
        assertTrue(login.getQueryParameterNames().contains("api_key"));

        // The second argument comes first in the path: ("42", "7") gives
        // /api/worker/7/job/42/start.
        assertEquals("/api/worker/7/job/42/start", Uri.parse(RequestHelper.buildStartJobUrl("42", "7")).getPath());
        assertEquals("/api/app/worker/7", Uri.parse(RequestHelper.buildAppConfigsUrl(7L)).getPath());
        assertEquals("/api/user/acceptTermsOfUse", Uri.parse(RequestHelper.buildTermsOfUseAcceptUrl(7L)).getPath());
    }

    @Test
    public void theBrokerGoesWithTheServer() {
        // A null host and the production host both give the default broker; the debug host gives
        // the debug broker.
        assertEquals(Constants.MQTT_BROKER_URL, Constants.mqttBrokerFor(null));
        assertEquals(Constants.MQTT_BROKER_URL, Constants.mqttBrokerFor(Constants.PROD_HOST_URL));
        assertEquals(Constants.DEBUG_BROKER_URL, Constants.mqttBrokerFor(Constants.DEBUG_HOST_URL));
        assertEquals("tcp://192.168.0.9:1884", Constants.mqttBrokerFor("http://192.168.0.9:8080/"));
    }

    @Test
    public void unreadableJsonParsesToNull() {
        // Truncated JSON and a null string both yield null rather than throwing.
        assertNull(GsonHelper.getInstance().parseString("{\"data\":", LoginRequest.class));
        assertNull(GsonHelper.getInstance().parseString(null, LoginRequest.class));
    }

    /** The login and a job offer's answer, with their data, can be kept as a serializable extra. */
    @Test
    public void parsedAnswersWithTheirDataSerialize() throws Exception {
        LoginRequest login = serialized(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":101,\"workerName\":\"Teste\"}}", LoginRequest.class));
        assertEquals("Teste", login.getData().getWorkerName());
        JobRequest job = serialized(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"job\":{\"id\":5}}}", JobRequest.class));
        assertEquals(Long.valueOf(5), job.getData().getJob().getId());
    }

    /**
     * Writes the object with Java serialization and reads back a new copy, so a field that was not
     * serialized would show up as missing; any object reached that is not Serializable makes
     * writeObject throw.
     */
    @SuppressWarnings("unchecked")
    private static <T> T serialized(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes it before the bytes are read.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
