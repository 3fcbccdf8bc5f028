// Stand-in for the app's backend data: the local backend's in-memory state, seeded from a JSON file.
package localbackend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Everything the backend knows. Field names are the seed file's keys (see stubs/backend/seed.json). */
public class State {

    public List<Worker> workers = new ArrayList<>();
    public Terms terms = new Terms();
    /** {"serviceConfigs": {...}}: defaults for every worker; a worker's own serviceConfigs override them. */
    public JsonObject appConfig = new JsonObject();
    /** The workers' shifts (worker, hub with its place and radius, and the shift's time as minutes from now). */
    public List<JsonObject> workerShifts = new ArrayList<>();
    /** Worker id -> {criterias[{name, value}], highlights[{description, value}], comments[]}. */
    public JsonObject workerRatings = new JsonObject();
    /** The SOS questionary: {title, message, dismissButtonTitle, options[{text, next | action}]}. */
    public JsonObject sosQuestionary;
    /** What the app reported: trackings and device states as received, heartbeats and hub check-ins/outs. */
    public transient List<JsonObject> tracks = new ArrayList<>(), deviceInfos = new ArrayList<>();
    public transient Map<Long, Long> lastPing = new HashMap<>();
    public transient List<String> hubEvents = new ArrayList<>();
    /** OAuth access token -> worker id, for every token handed out. */
    public transient Map<String, Long> tokens = new HashMap<>();

    public static class Worker {
        public long id, companyId, serviceId;
        public String login, password, name, serviceName;
        /** phone: the worker's mobile; base/ol: LoginRequest phones; company/food: workerBasePhoneList. */
        public String phone, basePhone, olPhone, companyPhone, foodPhone;
        public boolean restrictedMode, dispatcherColEntrega, diskCook;
        /** Accepted terms version (termsAccepted in the seed = the version in force). */
        public boolean termsAccepted;
        public int termsVersion;
        public long termsAcceptedAt;
        public Double rating;
        /** PNG as base64 in the seed; held as {@link #photoBytes}. */
        public String photo;
        public transient byte[] photoBytes;
        /** Per-worker serviceConfigs overriding appConfig.serviceConfigs. */
        public JsonObject serviceConfigs;
        /** personalData, companyData, financialData, tags[] (model.profile.ProfileUpdate). */
        public JsonObject profile;
        public transient int loginCount;
        public transient long lastLoginAt;
    }

    public static class Terms {
        public int version = 1;
        public String title = "Termos de Uso", html = "";
    }

    public static State load(File seedJson) throws IOException {
        State state;
        try (Reader r = Files.newBufferedReader(seedJson.toPath(), StandardCharsets.UTF_8)) {
            state = Backend.GSON.fromJson(r, State.class);
        }
        if (state == null) {
            throw new IOException("empty seed file: " + seedJson);
        }
        state.tokens = new HashMap<>();
        state.tracks = new ArrayList<>();
        state.deviceInfos = new ArrayList<>();
        state.lastPing = new HashMap<>();
        state.hubEvents = new ArrayList<>();
        for (Worker w : state.workers) {
            w.photoBytes = w.photo == null || w.photo.isEmpty() ? null : Base64.getDecoder().decode(w.photo);
            w.photo = null;
            if (w.termsAccepted && w.termsVersion == 0) {
                w.termsVersion = state.terms.version;
            }
        }
        return state;
    }

    public Worker workerById(long id) {
        for (Worker w : workers) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    /** Logins compare without case and surrounding blanks. */
    public Worker workerByLogin(String login) {
        for (Worker w : workers) {
            if (w.login != null && w.login.equalsIgnoreCase(login.trim())) {
                return w;
            }
        }
        return null;
    }

    /** Accepted the terms in force (a newer terms version in the seed asks again). */
    public boolean hasAcceptedTerms(Worker w) {
        return w.termsAccepted && w.termsVersion >= terms.version;
    }
}
