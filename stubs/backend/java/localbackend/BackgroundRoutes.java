// Stand-in for the app's backend routes of its background work: tracking, device state, heartbeat, shift status,
// hub check-in/out; the tracks the app publishes over MQTT; and the admin route that publishes on the MQTT broker
// as the backend does.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;

final class BackgroundRoutes {

    private static final long MINUTE = 60_000L;

    private BackgroundRoutes() {
    }

    static void register(Backend b) {
        b.get("api/worker/track", BackgroundRoutes::track);
        b.get("api/app/worker/info/{id}", BackgroundRoutes::deviceInfo);
        b.get("api/worker/ping", BackgroundRoutes::ping);
        b.get("api/shift/shiftStatus", BackgroundRoutes::shiftStatus);
        b.get("api/shift/checkin", r -> hubEvent(r, "checkin"));
        b.get("api/shift/checkout", r -> hubEvent(r, "checkout"));
        b.post("admin/publish", BackgroundRoutes::publish);
        b.post("admin/shiftList", BackgroundRoutes::publishShiftList);
    }

    /** ?tracking=<Tracking JSON> -> TrackRequest {code, timestamp (server clock), data{availability} once set}; the tracking is kept. */
    static Answer track(Req r) {
        JsonObject tracking = new JsonParser().parse(r.need("tracking")).getAsJsonObject();
        r.state.tracks.add(tracking);
        JsonObject answer = Answer.envelope(Backend.OK, null, null);
        answer.addProperty("timestamp", System.currentTimeMillis());
        JsonElement workerId = tracking.get("workerId");
        Boolean available = workerId == null ? null : r.state.availability.get(workerId.getAsLong());
        if (available != null) { // the availability the worker last set (JobRoutes)
            JsonObject data = new JsonObject();
            data.addProperty("availability", available);
            answer.add("data", data);
        }
        return Answer.json(answer);
    }

    /** /{id}?info=<DeviceStateInfo JSON> -> {code}; the state is kept. */
    static Answer deviceInfo(Req r) {
        r.worker("id", r.p("id"));
        r.state.deviceInfos.add(new JsonParser().parse(r.need("info")).getAsJsonObject());
        return Answer.ok(null, null);
    }

    /** ?workerId= -> {code, data:{lastPing}}; the worker is alive now. */
    static Answer ping(Req r) {
        State.Worker w = r.worker("workerId", r.q("workerId"));
        long now = System.currentTimeMillis();
        Long last = r.state.lastPing.put(w.id, now);
        JsonObject data = new JsonObject();
        data.addProperty("lastPing", last == null ? 0 : last);
        return Answer.ok(null, data);
    }

    /** ?workerId= -> SimpleList {code, timestamp, list:[ShiftMessage]} of the worker's shifts. */
    static Answer shiftStatus(Req r) {
        State.Worker w = r.worker("workerId", r.q("workerId"));
        JsonObject answer = shiftList(r.state, w.id);
        answer.addProperty("code", Backend.OK);
        return Answer.json(answer);
    }

    static JsonObject shiftList(State state, long workerId) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonObject s : state.workerShifts) {
            if (s.get("workerId").getAsLong() != workerId) {
                continue;
            }
            long from = now + s.get("fromInMinutes").getAsLong() * MINUTE;
            long to = now + s.get("toInMinutes").getAsLong() * MINUTE;
            JsonObject shift = new JsonObject();
            for (String key : new String[]{"id", "hubId", "hubName", "lat", "lon", "radius", "description", "status"}) {
                shift.add(key, s.get(key));
            }
            shift.addProperty("timeFrom", from);
            shift.addProperty("timeTo", to);
            shift.addProperty("expiresIn", to);
            list.add(shift);
        }
        JsonObject simpleList = new JsonObject();
        simpleList.addProperty("timestamp", now);
        simpleList.add("list", list);
        return simpleList;
    }

    /** ?hubId=&workerId= -> {code}; the worker arrived at (checkin) or left (checkout) the hub. */
    static Answer hubEvent(Req r, String event) {
        State.Worker w = r.worker("workerId", r.q("workerId"));
        String hubId = r.need("hubId");
        r.state.hubEvents.add(event + " " + w.id + " " + hubId);
        return Answer.ok(null, null);
    }

    /** {"topic": "...", "payload": <JSON or text>} -> published on the broker. */
    static Answer publish(Req r) throws Exception {
        JsonObject body = new JsonParser().parse(r.body).getAsJsonObject();
        JsonElement payload = body.get("payload");
        String text = payload.isJsonPrimitive() ? payload.getAsString() : payload.toString();
        publish(body.get("topic").getAsString(), text, body.has("qos") ? body.get("qos").getAsInt() : 1);
        return Answer.ok("Publicado.", null);
    }

    /** ?workerId= -> the worker's shift list published on worker/<id>/message/shift, as the backend pushes it. */
    static Answer publishShiftList(Req r) throws Exception {
        State.Worker w = r.worker("workerId", r.q("workerId"));
        publish("worker/" + w.id + "/message/shift", shiftList(r.state, w.id).toString(), 1);
        return Answer.ok("Publicado.", null);
    }

    /**
     * The tracks the app publishes on worker/<id>/track while MQTT is up: logged, and kept as api/worker/track
     * keeps those sent over HTTP.
     */
    static void receiveTracks(Backend backend) throws Exception {
        MqttClient client = new MqttClient(System.getProperty("broker", "tcp://127.0.0.1:1884"),
                "backend-tracks-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.subscribe("worker/+/track", (topic, message) -> {
            String json = new String(message.getPayload(), StandardCharsets.UTF_8);
            Backend.log("MQTT " + topic + " " + json);
            backend.dispatch("GET", "/api/worker/track", "tracking=" + URLEncoder.encode(json, "UTF-8"), "", null);
        });
    }

    /** The broker is tcp://127.0.0.1:1884 unless the system property "broker" names another. */
    static void publish(String topic, String payload, int qos) throws Exception {
        MqttClient client = new MqttClient(System.getProperty("broker", "tcp://127.0.0.1:1884"),
                "backend-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        try {
            MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
            message.setQos(qos);
            client.publish(topic, message);
        } finally {
            client.disconnect();
            client.close();
        }
    }
}
