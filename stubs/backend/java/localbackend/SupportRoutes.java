// Stand-in for the help desk server behind the Zendesk SDK stand-in (stubs/java/com/zendesk): requests, their
// comments and attachments, and push ids; and the admin routes where support answers a request and sets its status.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import localbackend.Backend.Answer;
import localbackend.Backend.Fail;
import localbackend.Backend.Req;
import localbackend.State.SupportFile;

/**
 * A request is kept as the SDK's Request JSON (id, subject, description, status, createdAt, publicUpdatedAt,
 * commentCount; dates in milliseconds) with its comments (id, body, authorId, createdAt, isPublic,
 * attachments[{contentUrl}]). The end user is the app (one anonymous identity); support answers as one agent.
 * Statuses: new until support answers, then open; solved; closed is final. An end-user reply reopens a request.
 */
final class SupportRoutes {

    static final long END_USER_ID = 1L, AGENT_ID = 2L;
    static final List<String> STATUSES = Arrays.asList("new", "open", "pending", "hold", "solved", "closed");

    private SupportRoutes() {
    }

    static void register(Backend b) {
        b.get("zendesk/requests", SupportRoutes::requests);
        b.post("zendesk/requests", SupportRoutes::createRequest);
        b.get("zendesk/requests/{id}/comments", SupportRoutes::comments);
        b.post("zendesk/requests/{id}/comments", SupportRoutes::addComment);
        b.post("zendesk/uploads", SupportRoutes::upload);
        b.delete("zendesk/uploads/{token}", SupportRoutes::deleteUpload);
        b.get("zendesk/attachments/{token}/{name}", SupportRoutes::attachment);
        b.post("zendesk/push", SupportRoutes::registerPush);
        b.post("admin/helpdesk/comment", SupportRoutes::agentComment);
        b.post("admin/helpdesk/status", SupportRoutes::setStatus);
    }

    /** ?status=a,b (none: all) -> {code, data[Request]}, newest first, without their comments. */
    static Answer requests(Req r) {
        List<String> wanted = r.q("status") == null ? STATUSES : Arrays.asList(r.q("status").split("\\s*,\\s*"));
        JsonArray found = new JsonArray();
        for (int i = r.state.supportRequests.size() - 1; i >= 0; i--) {
            JsonObject request = r.state.supportRequests.get(i).deepCopy();
            if (wanted.contains(request.get("status").getAsString())) {
                request.remove("comments");
                found.add(request);
            }
        }
        return Answer.ok(null, found);
    }

    /** Body CreateRequest {subject, description, attachments[token], customFields} -> {code, data{id, ...}}; the description is the first comment. */
    static Answer createRequest(Req r) {
        JsonObject in = body(r);
        String description = text(in, "description");
        if (description == null) {
            throw new Fail(Backend.BAD_REQUEST, "A request needs a description.");
        }
        JsonObject request = new JsonObject();
        request.addProperty("id", String.valueOf(r.state.supportRequests.size() + 1));
        request.addProperty("subject", text(in, "subject"));
        request.addProperty("description", description);
        request.addProperty("status", "new");
        request.addProperty("createdAt", System.currentTimeMillis());
        request.add("customFields", in.get("customFields"));
        request.add("comments", new JsonArray());
        addComment(r, request, description, in.get("attachments"), END_USER_ID);
        r.state.supportRequests.add(request);
        Backend.log("help desk request " + request.get("id").getAsString() + " created: " + text(in, "subject"));
        in.addProperty("id", request.get("id").getAsString());
        return Answer.ok(null, in);
    }

    /** -> {code, data{users[{id, name, agent}], comments[...]}}: the request's comments, oldest first, and their authors. */
    static Answer comments(Req r) {
        JsonObject request = request(r, r.p("id"));
        JsonArray users = new JsonArray();
        users.add(user(END_USER_ID, "Voc\u00ea", false));
        users.add(user(AGENT_ID, "Suporte", true));
        JsonObject data = new JsonObject();
        data.add("users", users);
        data.add("comments", request.get("comments").deepCopy());
        return Answer.ok(null, data);
    }

    /** Body EndUserComment {value, attachments[token]} -> {code, data{comment}}; refused on a closed request. */
    static Answer addComment(Req r) {
        JsonObject request = open(request(r, r.p("id")));
        JsonObject in = body(r);
        if (text(in, "value") == null) {
            throw new Fail(Backend.BAD_REQUEST, "A comment needs a body.");
        }
        if (!"new".equals(request.get("status").getAsString())) {
            request.addProperty("status", "open");
        }
        return Answer.ok(null, addComment(r, request, text(in, "value"), in.get("attachments"), END_USER_ID));
    }

    /** ?filename=&contentType=, body the file's bytes -> {code, data{token}}. */
    static Answer upload(Req r) {
        SupportFile file = new SupportFile();
        file.name = r.need("filename");
        file.contentType = r.q("contentType");
        file.bytes = r.raw;
        String token = UUID.randomUUID().toString().replace("-", "");
        r.state.supportFiles.put(token, file);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Answer.ok(null, data);
    }

    /** An upload not yet attached is deleted; else "404". */
    static Answer deleteUpload(Req r) {
        SupportFile file = r.state.supportFiles.get(r.p("token"));
        if (file == null || file.attached) {
            throw new Fail(Backend.NOT_FOUND, "No upload with token " + r.p("token"));
        }
        r.state.supportFiles.remove(r.p("token"));
        return Answer.ok(null, null);
    }

    /** An attached file's bytes (an attachment's contentUrl). */
    static Answer attachment(Req r) {
        SupportFile file = r.state.supportFiles.get(r.p("token"));
        if (file == null || !file.attached || !file.name.equals(r.p("name"))) {
            return new Answer(404, "text/plain", "no attachment", Backend.NOT_FOUND);
        }
        return new Answer(200, file.contentType != null ? file.contentType : "application/octet-stream", file.bytes, "file");
    }

    /** ?identifier= -> {code, data{identifier}}; kept, once. */
    static Answer registerPush(Req r) {
        String identifier = r.need("identifier");
        if (!r.state.supportPushIds.contains(identifier)) {
            r.state.supportPushIds.add(identifier);
        }
        JsonObject data = new JsonObject();
        data.addProperty("identifier", identifier);
        return Answer.ok(null, data);
    }

    /** Body {requestId, body}: support answers; a new request becomes open. Refused on a closed request. */
    static Answer agentComment(Req r) {
        JsonObject in = body(r);
        JsonObject request = open(request(r, text(in, "requestId")));
        if (text(in, "body") == null) {
            throw new Fail(Backend.BAD_REQUEST, "A comment needs a body.");
        }
        if ("new".equals(request.get("status").getAsString())) {
            request.addProperty("status", "open");
        }
        return Answer.ok(null, addComment(r, request, text(in, "body"), null, AGENT_ID));
    }

    /** Body {requestId, status}: one of new, open, pending, hold, solved, closed. A closed request stays closed. */
    static Answer setStatus(Req r) {
        JsonObject in = body(r);
        JsonObject request = open(request(r, text(in, "requestId")));
        String status = text(in, "status");
        if (!STATUSES.contains(status)) {
            throw new Fail(Backend.BAD_REQUEST, "Unknown status: " + status);
        }
        request.addProperty("status", status);
        Backend.log("help desk request " + request.get("id").getAsString() + " is " + status);
        return Answer.ok(null, request.deepCopy());
    }

    /** A public comment; upload tokens not yet attached become its attachments (other tokens are skipped). */
    private static JsonObject addComment(Req r, JsonObject request, String body, JsonElement tokens, long authorId) {
        JsonArray attachments = new JsonArray();
        for (JsonElement token : tokens != null && tokens.isJsonArray() ? tokens.getAsJsonArray() : new JsonArray()) {
            SupportFile file = token.isJsonNull() ? null : r.state.supportFiles.get(token.getAsString());
            if (file != null && !file.attached) {
                file.attached = true;
                JsonObject attachment = new JsonObject();
                attachment.addProperty("contentUrl", "http://" + r.host + "/zendesk/attachments/" + token.getAsString()
                        + "/" + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20"));
                attachments.add(attachment);
            }
        }
        JsonArray comments = request.getAsJsonArray("comments");
        long now = System.currentTimeMillis();
        JsonObject comment = new JsonObject();
        comment.addProperty("id", comments.size() + 1);
        comment.addProperty("body", body);
        comment.addProperty("authorId", authorId);
        comment.addProperty("createdAt", now);
        comment.addProperty("isPublic", true);
        comment.add("attachments", attachments);
        comments.add(comment);
        request.addProperty("commentCount", comments.size());
        request.addProperty("publicUpdatedAt", now);
        return comment.deepCopy();
    }

    private static JsonObject request(Req r, String id) {
        for (JsonObject request : r.state.supportRequests) {
            if (request.get("id").getAsString().equals(id)) {
                return request;
            }
        }
        throw new Fail(Backend.NOT_FOUND, "No request " + id);
    }

    private static JsonObject open(JsonObject request) {
        if ("closed".equals(request.get("status").getAsString())) {
            throw new Fail(Backend.BAD_REQUEST, "Request " + request.get("id").getAsString() + " is closed.");
        }
        return request;
    }

    private static JsonObject user(long id, String name, boolean agent) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("agent", agent);
        return user;
    }

    private static JsonObject body(Req r) {
        return r.body == null || r.body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(r.body).getAsJsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString();
    }
}
