/*
 * Runs Request against an in-process HTTP server on a free loopback port, started fresh before
 * each test and stopped after it. One path records the request body it got and answers 200, the
 * other answers 204, and neither sends a body back. The assertions right after each call rely on
 * the listener having run before the call returns.
 */
package br.com.normemex.module.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Bodies received on /worker, in arrival order.
     */
    private final List<String> bodies = new ArrayList<>();
    /**
     * Every status the listener reports, collected through statuses::add.
     */
    private final List<Request.Status> statuses = new ArrayList<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/worker", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/nothing", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void putSendsItsJsonBody() throws Exception {
        JSONObject json = new JSONObject().put("name", "joao");
        // One call, so exactly one status and one body are expected.
        new Request().put(url("/worker"), "key", "secret", json, statuses::add);
        assertEquals(List.of(Request.Status.Http200), statuses);
        assertEquals(List.of(json.toString()), bodies);
    }

    @Test
    public void anAnswerWithoutBodyReadsAsAnEmptyBody() {
        // the status still reaches the listener; the empty body is no JSON object
        Request request = new Request();
        assertThrows(JSONException.class, () -> request.get(url("/nothing"), statuses::add));
        assertThrows(JSONException.class, () -> request.get(url("/nothing"), "key", "secret", statuses::add));
        assertThrows(JSONException.class, () -> request.post(url("/nothing"), "key", "secret", null, statuses::add));
        // Each of the three call forms reports the 204 answer as None.
        assertEquals(List.of(Request.Status.None, Request.Status.None, Request.Status.None), statuses);
    }
}
