// Stand-in for the push server of the app's Puxxa client: subscribers, their topics, the notifications sent to them.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;

final class PuxxaRoutes {

    /** A device that subscribed: its GCM id, login, the topics it follows and what was opened. */
    static final class Subscriber {
        String id, regId, login;
        Set<String> topics = new HashSet<>();
        List<String> opened = new ArrayList<>();
    }

    private PuxxaRoutes() {
    }

    static void register(Backend b) {
        Map<String, Subscriber> subscribers = new HashMap<>();
        b.get("puxxa/subscribe", r -> subscribe(r, subscribers));
        b.get("puxxa/topics", r -> topics(r, subscriber(r, subscribers)));
        b.get("puxxa/topics/update", r -> updateTopic(r, subscriber(r, subscribers)));
        b.get("puxxa/notifications", r -> notifications(r, subscriber(r, subscribers)));
        b.get("puxxa/track", r -> track(r, subscriber(r, subscribers)));
    }

    private static JsonObject success(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", Backend.GSON.toJsonTree(data));
        return o;
    }

    private static Subscriber subscriber(Req r, Map<String, Subscriber> subscribers) {
        Subscriber s = subscribers.get(r.q("subscriber"));
        if (s == null) {
            throw new Backend.Fail("ERROR_PARAMETER", "Unknown subscriber: " + r.q("subscriber"));
        }
        return s;
    }

    /** ?regid=&pushservicetype=&login= -> {status:"success", data:{subscriber}}; one subscriber per GCM id. */
    static Answer subscribe(Req r, Map<String, Subscriber> subscribers) {
        String regId = r.need("regid");
        Subscriber s = null;
        for (Subscriber known : subscribers.values()) {
            if (known.regId.equals(regId)) {
                s = known;
            }
        }
        if (s == null) {
            s = new Subscriber();
            s.id = UUID.randomUUID().toString();
            s.regId = regId;
            subscribers.put(s.id, s);
        }
        s.login = r.q("login");
        JsonObject data = new JsonObject();
        data.addProperty("subscriber", s.id);
        return Answer.json(success(data));
    }

    /** -> the topics of the seed, each with whether the subscriber follows it. */
    static Answer topics(Req r, Subscriber s) {
        JsonArray list = new JsonArray();
        for (JsonObject topic : r.state.pushTopics) {
            JsonObject t = topic.deepCopy();
            t.addProperty("subscribed", s.topics.contains(topic.get("key").getAsString()));
            list.add(t);
        }
        return Answer.json(success(list));
    }

    /** ?key=&subscribe=true|false -> the topics after the change. */
    static Answer updateTopic(Req r, Subscriber s) {
        String key = r.need("key");
        if (Boolean.parseBoolean(r.need("subscribe"))) {
            s.topics.add(key);
        } else {
            s.topics.remove(key);
        }
        return topics(r, s);
    }

    /** ?page=&limit= -> the notifications sent to the subscriber's topics, newest first. */
    static Answer notifications(Req r, Subscriber s) {
        List<JsonObject> sent = new ArrayList<>();
        for (JsonObject n : r.state.pushNotifications) {
            if (s.topics.contains(n.get("topic").getAsString())) {
                sent.add(0, n);
            }
        }
        int limit = r.q("limit") == null ? 20 : Integer.parseInt(r.q("limit"));
        int page = r.q("page") == null ? 0 : Integer.parseInt(r.q("page"));
        JsonArray list = new JsonArray();
        for (int i = page * limit; i < Math.min(sent.size(), (page + 1) * limit); i++) {
            list.add(sent.get(i));
        }
        return Answer.json(success(list));
    }

    /** ?type=&notification= -> {status:"success"}; what was opened is kept. */
    static Answer track(Req r, Subscriber s) {
        s.opened.add(r.need("type") + " " + r.q("notification"));
        return Answer.json(success(null));
    }
}
