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
    /** Problem code -> description: the reasons a worker picks when a delivery fails. */
    public JsonObject problemDescriptions = new JsonObject();
    /** What the app reported: trackings and device states as received, heartbeats and hub check-ins/outs. */
    public transient List<JsonObject> tracks = new ArrayList<>(), deviceInfos = new ArrayList<>();
    public transient Map<Long, Long> lastPing = new HashMap<>();
    public transient List<String> hubEvents = new ArrayList<>();
    /** The push server's topics ({key, name}) and the notifications sent on them ({id, topic, title, message, date}). */
    public List<JsonObject> pushTopics = new ArrayList<>(), pushNotifications = new ArrayList<>();
    /** The shift schedule (see ShiftRoutes): its settings, hubs, weekly shifts and the workers' bookings. */
    public ShiftSettings shiftSchedule = new ShiftSettings();
    public List<Hub> shiftHubs = new ArrayList<>();
    public List<Shift> shifts = new ArrayList<>();
    public List<Booking> shiftBookings = new ArrayList<>();
    /** What the workers earned (value in cents; job = a delivery) and the jobs they rejected. */
    public List<FinancialEntry> financialEntries = new ArrayList<>();
    public List<RejectedJob> rejectedJobs = new ArrayList<>();
    /** Jobs for POST admin/job: a Job (model.Job's keys) each, without id, status and dates. */
    public List<JsonObject> jobTemplates = new ArrayList<>();
    /** The jobs made here, with their state (status, workerId, rejectedBy); see JobRoutes. */
    public transient List<JsonObject> jobs = new ArrayList<>();
    /** Worker id -> available, as last set through changeAvailability (absent: never set). */
    public transient Map<Long, Boolean> availability = new HashMap<>();
    /** OAuth access token -> worker id, for every token handed out. */
    public transient Map<String, Long> tokens = new HashMap<>();
    /** Banks of the pre-worker bank list ({id, code, name, agencyFieldSize, accountFieldSize, ...}). */
    public List<JsonObject> banks = new ArrayList<>();
    /** Cities open to new couriers: {id, city, vehicles: [{id, name}]}, name as PreWorkerRequest.VehicleType's. */
    public List<JsonObject> areaVehicles = new ArrayList<>();
    /** Pre-workers saved by the registration, and their photos by path (preworker/{id}/{name}). */
    public transient List<JsonObject> preworkers = new ArrayList<>();
    public transient Map<String, byte[]> preworkerPhotos = new HashMap<>();
    /** Objects sent to the S3 stand-in, by "s3/<bucket>/<key>". */
    public transient Map<String, byte[]> s3Objects = new HashMap<>();
    /** The help desk (see SupportRoutes): its requests with their comments, the files uploaded by token, the push ids. */
    public transient List<JsonObject> supportRequests = new ArrayList<>();
    public transient Map<String, SupportFile> supportFiles = new HashMap<>();
    public transient List<String> supportPushIds = new ArrayList<>();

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

    /** Seed "shiftSchedule": the schedule's length and the texts the screens show. */
    public static class ShiftSettings {
        public int days = 7;
        public String availabilityText, incentiveText, removeText, vacancyCounterText, ruleMessage;
    }

    /** Seed "shiftHubs". */
    public static class Hub {
        public long id;
        public String name, address;
    }

    /** Seed "shifts": weekdays 1 (Monday) to 7 (Sunday); from/to "HH:mm"; shiftType INCENTIVE, GUARANTEED or DEDICATED. */
    public static class Shift {
        public long id, hubId;
        public int[] weekdays;
        public boolean dinner;
        public String from, to, incentiveText, urlDetails, shiftType, address;
        public int vacancies;
        public double gain, incentive;
        public boolean removable = true;
    }

    /** Seed "shiftBookings": the date as "yyyy-MM-dd", or inDays from the day the backend starts. */
    public static class Booking {
        public long workerId, shiftId;
        public String date;
        public Integer inDays;
    }

    public static class FinancialEntry {
        public long id, workerId;
        public Long value;
        public boolean job;
        /** yyyy-MM-dd'T'HH:mm:ss.SSS'Z', as the app reads dates. */
        public String description, creationDate;
    }

    /** A file uploaded to the help desk; attached once a comment takes its token. */
    public static class SupportFile {
        public String name, contentType;
        public byte[] bytes;
        public boolean attached;
    }

    public static class RejectedJob {
        public long workerId, jobId, value;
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
        state.jobs = new ArrayList<>();
        state.availability = new HashMap<>();
        if (state.jobTemplates == null) {
            state.jobTemplates = new ArrayList<>();
        }
        state.preworkers = new ArrayList<>();
        state.preworkerPhotos = new HashMap<>();
        state.s3Objects = new HashMap<>();
        state.supportRequests = new ArrayList<>();
        state.supportFiles = new HashMap<>();
        state.supportPushIds = new ArrayList<>();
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
