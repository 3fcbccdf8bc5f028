// Stand-in for the app's backend routes of a job being worked: start, each stop's check-in and checkout
// (updateJob), the receiver's protocol and the delivery result, the problem reasons and a stop's reported
// problem, swap and a new external id.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localbackend.Backend.Answer;
import localbackend.Backend.Req;
import localbackend.State.Worker;

/**
 * Stops go NOT_STARTED -> IN_PROGRESS -> COMPLETED; with orderedDelivery (or no flag) a stop is checked in
 * only after every stop before it is COMPLETED. The job becomes COMPLETED with its last stop.
 */
final class OngoingRoutes {

    static final String IN_PROGRESS = "IN_PROGRESS", COMPLETED = "COMPLETED", NOT_STARTED = "NOT_STARTED";
    /** Refused update: not "1001", so the app's offline queue does not retry it. */
    static final String REFUSED = "409";

    private OngoingRoutes() {
    }

    static void register(Backend b) {
        b.get("api/worker/{workerId}/job/{jobId}/start", OngoingRoutes::start);
        b.get("api/worker/updateJob", OngoingRoutes::updateJob);
        b.get("api/worker/setReceiverProtocol", OngoingRoutes::receiverProtocol);
        b.get("api/worker/setDeliveryStatus", OngoingRoutes::deliveryStatus);
        b.get("api/worker/setHasPhoto", OngoingRoutes::hasPhoto);
        b.get("api/problemReport/problemDescriptionList", OngoingRoutes::problemList);
        b.get("api/worker/{workerId}/reportProblem", OngoingRoutes::reportProblem);
        b.get("api/worker/swapAllocations", OngoingRoutes::swap);
        b.get("api/worker/newExternal", OngoingRoutes::newExternal);
        b.put("s3/{bucket}/{folder}/{file}", OngoingRoutes::storeObject);
    }

    /** /{workerId}/job/{jobId}/start: a pre-allocated job of this worker becomes ONGOING, its stops NOT_STARTED. */
    static Answer start(Req r) {
        Worker w = r.worker("workerId", r.p("workerId"));
        JsonObject job = jobById(r, r.asLong("jobId", r.p("jobId")));
        if (!owned(job, w.id) || !JobRoutes.ALLOCATING.equals(job.get("status").getAsString())) {
            return Answer.error(REFUSED, "Esta entrega não pode ser iniciada.");
        }
        job.addProperty("status", JobRoutes.ONGOING);
        for (JsonElement item : job.getAsJsonArray("jobItemList")) {
            item.getAsJsonObject().addProperty("status", NOT_STARTED);
        }
        return Answer.ok("Entrega iniciada.", null);
    }

    /** ?jobItemId=&status=IN_PROGRESS|COMPLETED&workerId= -> JobUpdateRequest {code, message}. */
    static Answer updateJob(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        long itemId = r.asLong("jobItemId", r.need("jobItemId"));
        String wanted = r.need("status");
        JsonObject job = jobOfItem(r, itemId);
        if (!owned(job, w.id) || !JobRoutes.ONGOING.equals(job.get("status").getAsString())) {
            return Answer.error(REFUSED, "Esta entrega não está em andamento para você.");
        }
        JsonArray items = job.getAsJsonArray("jobItemList");
        boolean ordered = !job.has("orderedDelivery") || job.get("orderedDelivery").getAsBoolean();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (item.get("id").getAsLong() != itemId) {
                continue;
            }
            String now = item.get("status").getAsString();
            if (IN_PROGRESS.equals(wanted)) {
                if (!NOT_STARTED.equals(now) || (ordered && !allCompletedBefore(items, i))) {
                    return Answer.error(REFUSED, "Faça o check-in das paradas na ordem.");
                }
            } else if (!COMPLETED.equals(wanted) || !IN_PROGRESS.equals(now)) {
                return Answer.error(REFUSED, "Só uma parada em andamento pode ser concluída.");
            }
            item.addProperty("status", wanted);
            item.addProperty(COMPLETED.equals(wanted) ? "finishDate" : "startDate", JobRoutes.date(System.currentTimeMillis()));
            if (allCompletedBefore(items, items.size())) {
                job.addProperty("status", COMPLETED);
            }
            return Answer.ok(COMPLETED.equals(job.get("status").getAsString()) ? "Entrega concluída." : "Parada atualizada.", null);
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Parada não encontrada: " + itemId);
    }

    /** PUT s3/{bucket}/{folder}/{file}: the S3 stand-in keeps the bytes; the ETag is their MD5, as S3 answers. */
    static Answer storeObject(Req r) throws Exception {
        String key = "s3/" + r.p("bucket") + "/" + r.p("folder") + "/" + r.p("file");
        byte[] object = unchunked(r.raw);
        r.state.s3Objects.put(key, object);
        Backend.log("stored " + key + " (" + object.length + " bytes)");
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(object)) {
            md5.append(String.format("%02x", b));
        }
        Answer answer = Answer.ok(null, null);
        answer.headers.put("ETag", "\"" + md5 + "\"");
        return answer;
    }

    /** The SDK signs uploads as aws-chunked ("<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0). */
    static byte[] unchunked(byte[] raw) {
        String head = new String(raw, 0, Math.min(raw.length, 100), java.nio.charset.StandardCharsets.ISO_8859_1);
        // Chunk signatures are skipped here and never checked, unlike S3, which rejects an
        // aws-chunked upload whose chunk signatures do not match.
        if (!head.matches("(?s)[0-9a-fA-F]+;chunk-signature=.*")) {
            return raw;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < raw.length) {
            int eol = at;
            while (raw[eol] != '\r') {
                eol++;
            }
            String line = new String(raw, at, eol - at, java.nio.charset.StandardCharsets.ISO_8859_1);
            int size = Integer.parseInt(line.substring(0, line.indexOf(';')), 16);
            if (size == 0) {
                break;
            }
            out.write(raw, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    /** ?jobItemId=&name=&document=&invoice= -> {code}: kept on the stop as receiverProtocol. */
    static Answer receiverProtocol(Req r) {
        JsonObject item = item(jobOfItem(r, r.asLong("jobItemId", r.need("jobItemId"))), r.asLong("jobItemId", r.need("jobItemId")));
        JsonObject protocol = new JsonObject();
        protocol.addProperty("name", r.q("name"));
        protocol.addProperty("document", r.q("document"));
        protocol.addProperty("invoice", r.q("invoice"));
        item.add("receiverProtocol", protocol);
        return Answer.ok("Protocolo registrado.", null);
    }

    /** ?jobItemId=&success=true|false -> {code}: kept on the stop as deliverySuccess. */
    static Answer deliveryStatus(Req r) {
        long itemId = r.asLong("jobItemId", r.need("jobItemId"));
        item(jobOfItem(r, itemId), itemId).addProperty("deliverySuccess", Boolean.parseBoolean(r.need("success")));
        return Answer.ok("Resultado registrado.", null);
    }

    /** ?jobItemId= -> {code}: the stop's photo was taken (hasPhoto). */
    static Answer hasPhoto(Req r) {
        long itemId = r.asLong("jobItemId", r.need("jobItemId"));
        item(jobOfItem(r, itemId), itemId).addProperty("hasPhoto", true);
        return Answer.ok("Foto registrada.", null);
    }

    /** -> ProblemListRequest {code, data{code: description}}: the reasons a delivery can fail. */
    static Answer problemList(Req r) {
        return Answer.ok(null, r.state.problemDescriptions.deepCopy());
    }

    /** /{workerId}/reportProblem?jobItemId=&problemCode= -> {code}: the worker's stop records the reason. */
    static Answer reportProblem(Req r) {
        Worker w = r.worker("workerId", r.p("workerId"));
        long itemId = r.asLong("jobItemId", r.need("jobItemId"));
        String problem = r.need("problemCode");
        JsonObject job = jobOfItem(r, itemId);
        if (!owned(job, w.id) || !r.state.problemDescriptions.has(problem)) {
            return Answer.error(REFUSED, "Problema não aceito: " + problem);
        }
        item(job, itemId).addProperty("problemCode", problem);
        return Answer.ok("Problema registrado.", null);
    }

    /**
     * ?externalId=&jobItemId=&workerId= -> JobListRequest-like {code, data{jobList:[job]}}: the stop's order is
     * exchanged with the order of that external id in another job still ALLOCATING; "311" when none has it.
     */
    static Answer swap(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        long itemId = r.asLong("jobItemId", r.need("jobItemId"));
        String externalId = r.need("externalId");
        JsonObject job = jobOfItem(r, itemId);
        if (!owned(job, w.id)) {
            return Answer.error(REFUSED, "Esta entrega não é sua.");
        }
        JsonObject mine = item(job, itemId);
        for (JsonObject other : r.state.jobs) {
            if (other == job || !JobRoutes.ALLOCATING.equals(other.get("status").getAsString())) {
                continue;
            }
            for (JsonElement e : other.getAsJsonArray("jobItemList")) {
                JsonObject theirs = e.getAsJsonObject();
                JsonObject order = theirs.has("order") ? theirs.getAsJsonObject("order") : null;
                if (order != null && externalId.equals(order.get("externalId").getAsString())) {
                    theirs.add("order", mine.get("order"));
                    mine.add("order", order);
                    return Answer.json(jobListEnvelope(job));
                }
            }
        }
        return Answer.error("311", "Pedido não encontrado: " + externalId);
    }

    /** ?externalId=&orderId=&workerId= -> {code}: the order of the worker's job takes the new external id. */
    static Answer newExternal(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        long orderId = r.asLong("orderId", r.need("orderId"));
        for (JsonObject job : r.state.jobs) {
            for (JsonElement e : job.getAsJsonArray("jobItemList")) {
                JsonObject order = e.getAsJsonObject().has("order") ? e.getAsJsonObject().getAsJsonObject("order") : null;
                if (order != null && order.get("id").getAsLong() == orderId) {
                    if (!owned(job, w.id)) {
                        return Answer.error(REFUSED, "Esta entrega não é sua.");
                    }
                    order.addProperty("externalId", r.need("externalId"));
                    return Answer.ok("Pedido atualizado.", null);
                }
            }
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Pedido não encontrado: " + orderId);
    }

    private static JsonObject jobListEnvelope(JsonObject job) {
        JsonObject copy = job.deepCopy();
        copy.remove("workerId");
        copy.remove("rejectedBy");
        JsonArray list = new JsonArray();
        list.add(copy);
        JsonObject data = new JsonObject();
        data.add("jobList", list);
        return Backend.Answer.envelope(Backend.OK, "Pedido trocado.", data);
    }

    private static boolean allCompletedBefore(JsonArray items, int end) {
        for (int i = 0; i < end; i++) {
            if (!COMPLETED.equals(items.get(i).getAsJsonObject().get("status").getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean owned(JsonObject job, long workerId) {
        return job.has("workerId") && job.get("workerId").getAsLong() == workerId;
    }

    private static JsonObject jobById(Req r, long id) {
        for (JsonObject job : r.state.jobs) {
            if (job.get("id").getAsLong() == id) {
                return job;
            }
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Entrega não encontrada: " + id);
    }

    private static JsonObject jobOfItem(Req r, long itemId) {
        for (JsonObject job : r.state.jobs) {
            for (JsonElement e : job.getAsJsonArray("jobItemList")) {
                if (e.getAsJsonObject().get("id").getAsLong() == itemId) {
                    return job;
                }
            }
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Parada não encontrada: " + itemId);
    }

    private static JsonObject item(JsonObject job, long itemId) {
        for (JsonElement e : job.getAsJsonArray("jobItemList")) {
            if (e.getAsJsonObject().get("id").getAsLong() == itemId) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.Fail(Backend.NOT_FOUND, "Parada não encontrada: " + itemId);
    }
}
