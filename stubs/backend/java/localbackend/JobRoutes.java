// Stand-in for the app's backend job routes: availability, the worker's job list, accepting and declining an
// offer; and the admin route that creates a job and offers it to an available worker over MQTT.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;
import localbackend.State.RejectedJob;
import localbackend.State.Worker;

/**
 * A job is kept as the app's Job JSON plus the backend's own keys: workerId (offered to, or accepted by)
 * and rejectedBy (the workers who declined it). Status ALLOCATING = offered or waiting, ONGOING = accepted.
 */
final class JobRoutes {

    static final String ALLOCATING = "ALLOCATING", ONGOING = "ONGOING";
    /** The app's Constants.CODE_ALREADY_ACCEPTED, CODE_JOB_REFUSED, CODE_REJECT_ERROR. */
    static final String ALREADY_ACCEPTED = "520", REFUSED = "514", REJECT_ERROR = "524";
    /** GsonHelper's date format in the app. */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private JobRoutes() {
    }

    static void register(Backend b) {
        b.get("api/worker/changeAvailability", JobRoutes::changeAvailability);
        b.get("api/worker/jobList", JobRoutes::jobList);
        b.get("api/worker/acceptJobWithWorker", JobRoutes::accept);
        b.get("api/worker/rejectJob", JobRoutes::reject);
        b.post("admin/job", JobRoutes::createJob);
    }

    /** ?workerId=&available=true|false -> {code, message, data{availability}}; kept per worker. */
    static Answer changeAvailability(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        boolean available = Boolean.parseBoolean(r.need("available"));
        r.state.availability.put(w.id, available);
        JsonObject data = new JsonObject();
        data.addProperty("availability", available);
        return Answer.ok(available ? "Você está disponível." : "Você está indisponível.", data);
    }

    /** ?workerId= -> JobListRequest {code, data{jobList}}: the jobs offered to or accepted by the worker. */
    static Answer jobList(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        return Answer.json(jobListOf(r.state, w.id));
    }

    /** ?jobId=&workerId= -> JobRequest {code, data{job}}: the offer becomes the worker's ONGOING job. */
    static Answer accept(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        JsonObject job = job(r);
        if (ONGOING.equals(status(job))) {
            return Answer.error(ALREADY_ACCEPTED, "Esta entrega já foi aceita.");
        }
        if (!ALLOCATING.equals(status(job)) || !offeredTo(job, w.id)) {
            return Answer.error(REFUSED, "Esta entrega não está mais disponível para você.");
        }
        job.addProperty("status", ONGOING);
        job.addProperty("accepted", true);
        job.addProperty("assignmentDate", date(System.currentTimeMillis()));
        for (JsonElement item : job.getAsJsonArray("jobItemList")) {
            item.getAsJsonObject().addProperty("status", "NOT_STARTED");
        }
        JsonObject data = new JsonObject();
        data.add("job", view(job));
        return Answer.ok("Entrega aceita.", data);
    }

    /**
     * ?jobId=&workerId= -> {code}: the worker declines the offer (counted in the worker's rejected jobs, with
     * the job's total cost); it goes to another available worker.
     */
    static Answer reject(Req r) throws Exception {
        Worker w = r.worker("workerId", r.q("workerId"));
        JsonObject job = job(r);
        if (!ALLOCATING.equals(status(job)) || !offeredTo(job, w.id)) {
            return Answer.error(REJECT_ERROR, "Não foi possível recusar esta entrega.");
        }
        job.getAsJsonArray("rejectedBy").add(w.id);
        RejectedJob declined = new RejectedJob();
        declined.workerId = w.id;
        declined.jobId = job.get("id").getAsLong();
        declined.value = job.has("totalCost") ? job.get("totalCost").getAsLong() : 0;
        r.state.rejectedJobs.add(declined);
        job.remove("workerId");
        Worker next = availableWorker(r.state, job, null);
        if (next != null) {
            offer(r.state, job, next);
        }
        return Answer.ok("Entrega recusada.", null);
    }

    /**
     * Body: empty or {"template": index} (a job of the seed's jobTemplates), or a Job JSON itself;
     * "workerId" names the worker to offer it to (else the first available one). -> {code, message, data{job}}.
     */
    static Answer createJob(Req r) throws Exception {
        JsonObject body = r.body == null || r.body.trim().isEmpty() ? new JsonObject()
                : new JsonParser().parse(r.body).getAsJsonObject();
        JsonObject job;
        if (body.has("jobItemList")) {
            job = body.deepCopy();
        } else {
            int template = body.has("template") ? body.get("template").getAsInt() : 0;
            if (template < 0 || template >= r.state.jobTemplates.size()) {
                return Answer.error(Backend.NOT_FOUND, "Modelo de entrega não encontrado: " + template);
            }
            job = r.state.jobTemplates.get(template).deepCopy();
        }
        Long wanted = body.has("workerId") ? body.get("workerId").getAsLong() : null;
        job.remove("workerId");

        long id = 9001 + r.state.jobs.size();
        long now = System.currentTimeMillis();
        job.addProperty("id", id);
        job.addProperty("status", ALLOCATING);
        job.addProperty("creationDate", date(now));
        if (!job.has("startDate")) {
            job.addProperty("startDate", date(now));
        }
        JsonArray items = job.getAsJsonArray("jobItemList");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            item.addProperty("id", id * 100 + i + 1);
            item.addProperty("jobId", id);
            item.addProperty("index", i);
            item.addProperty("status", "NOT_ACCEPTED");
        }
        job.add("rejectedBy", new JsonArray());
        r.state.jobs.add(job);

        Worker w = availableWorker(r.state, job, wanted);
        JsonObject data = new JsonObject();
        data.add("job", view(job));
        if (w == null) {
            return Answer.ok("Entrega " + id + " criada; nenhum entregador disponível.", data);
        }
        offer(r.state, job, w);
        return Answer.ok("Entrega " + id + " oferecida a " + w.login + ".", data);
    }

    /** Offers the job: the worker's job list, with it, on worker/<id>/job/response/list (QoS 2). */
    static void offer(State state, JsonObject job, Worker w) throws Exception {
        job.addProperty("workerId", w.id);
        BackgroundRoutes.publish("worker/" + w.id + "/job/response/list", jobListOf(state, w.id).toString(), 2);
    }

    /** The wanted worker when available, else the first available one; never one who declined the job. */
    private static Worker availableWorker(State state, JsonObject job, Long wanted) {
        for (Worker w : state.workers) {
            boolean declined = job.getAsJsonArray("rejectedBy").contains(new JsonPrimitive(w.id));
            if ((wanted == null || wanted == w.id) && Boolean.TRUE.equals(state.availability.get(w.id)) && !declined) {
                return w;
            }
        }
        return null;
    }

    private static JsonObject jobListOf(State state, long workerId) {
        JsonArray list = new JsonArray();
        for (JsonObject job : state.jobs) {
            if (offeredTo(job, workerId) && (ALLOCATING.equals(status(job)) || ONGOING.equals(status(job)))) {
                list.add(view(job));
            }
        }
        JsonObject data = new JsonObject();
        data.add("jobList", list);
        return Answer.envelope(Backend.OK, null, data);
    }

    private static JsonObject job(Req r) {
        long id = r.asLong("jobId", r.need("jobId"));
        for (JsonObject job : r.state.jobs) {
            if (job.get("id").getAsLong() == id) {
                return job;
            }
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Entrega não encontrada: " + id);
    }

    private static boolean offeredTo(JsonObject job, long workerId) {
        return job.has("workerId") && job.get("workerId").getAsLong() == workerId;
    }

    private static String status(JsonObject job) {
        return job.get("status").getAsString();
    }

    /** The job as the app sees it: without the backend's own keys. */
    private static JsonObject view(JsonObject job) {
        JsonObject copy = job.deepCopy();
        copy.remove("workerId");
        copy.remove("rejectedBy");
        return copy;
    }

    static String date(long millis) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
    }
}
