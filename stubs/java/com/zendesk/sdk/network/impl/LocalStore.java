// Stand-in for the Zendesk SDK (not served by any registry): keeps requests in the app's files.
package com.zendesk.sdk.network.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.*;
import com.zendesk.sdk.model.push.PushRegistrationResponse;
import com.zendesk.sdk.model.request.*;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;

/**
 * Keeps requests (with their comments) and uploads in files/zendesk/store.json; uploaded files are
 * copied to files/zendesk/uploads/<token>/. Work is done at once; the answer is posted to the main
 * thread. All comments are public and written by the end user (id 1, not an agent).
 */
class LocalStore implements RequestProvider, UploadProvider {
    private static final long END_USER_ID = 1L;
    private static final String END_USER_NAME = "Voc\u00ea";

    // Dates are stored as milliseconds; only read back into the model classes.
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
            (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong())).create();

    private interface Op<T> {
        T run(JsonObject db) throws Exception;
    }

    @Override
    public void getRequests(final String statuses, ZendeskCallback<List<Request>> callback) {
        perform(callback, false, db -> {
            Set<String> wanted = new HashSet<>();
            for (String s : (statuses != null ? statuses : "").split(",")) {
                if (!s.trim().isEmpty()) wanted.add(s.trim().toLowerCase(Locale.US));
            }
            List<Request> found = new ArrayList<>();
            JsonArray requests = db.getAsJsonArray("requests");
            for (int i = requests.size() - 1; i >= 0; i--) { // newest first
                JsonObject r = requests.get(i).getAsJsonObject();
                if (wanted.isEmpty() || wanted.contains(r.get("status").getAsString())) {
                    found.add(gson.fromJson(r, Request.class));
                }
            }
            return found;
        });
    }

    @Override
    public void createRequest(final CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        perform(callback, true, db -> {
            JsonObject in = gson.toJsonTree(request).getAsJsonObject();
            String description = text(in, "description");
            if (description == null) throw new IllegalArgumentException("a request needs a description");
            long now = System.currentTimeMillis();
            String id = String.valueOf(nextId(db));
            JsonObject r = obj("id", id, "subject", text(in, "subject"), "description", description,
                    "status", "new", "createdAt", now, "customFields", in.get("customFields"), "comments", new JsonArray());
            appendComment(db, r, description, in.get("attachments"), now);
            db.getAsJsonArray("requests").add(r);
            in.addProperty("id", id);
            return gson.fromJson(in, CreateRequest.class);
        });
    }

    @Override
    public void addComment(final String requestId, final EndUserComment comment, ZendeskCallback<Comment> callback) {
        perform(callback, true, db -> {
            JsonObject r = find(db, requestId);
            String status = r.get("status").getAsString();
            if ("closed".equals(status)) throw new IllegalStateException("request " + requestId + " is closed");
            JsonObject in = gson.toJsonTree(comment).getAsJsonObject();
            String body = text(in, "value");
            if (body == null) throw new IllegalArgumentException("a comment needs a body");
            if (!"new".equals(status)) r.addProperty("status", "open"); // an end-user reply reopens
            JsonObject c = appendComment(db, r, body, in.get("attachments"), System.currentTimeMillis());
            return gson.fromJson(c, Comment.class);
        });
    }

    @Override
    public void getComments(final String requestId, ZendeskCallback<CommentsResponse> callback) {
        perform(callback, false, db -> {
            JsonArray users = new JsonArray();
            users.add(obj("id", END_USER_ID, "name", END_USER_NAME, "agent", false));
            return gson.fromJson(obj("users", users, "comments", find(db, requestId).get("comments")), CommentsResponse.class);
        });
    }

    @Override
    public void uploadAttachment(final String fileName, final File file, final String mimeType,
                                 ZendeskCallback<UploadResponse> callback) {
        perform(callback, true, db -> {
            if (file == null || !file.isFile()) throw new FileNotFoundException(String.valueOf(file));
            String token = UUID.randomUUID().toString().replace("-", "");
            String name = new File(fileName != null && !fileName.isEmpty() ? fileName : file.getName()).getName();
            File copy = new File(new File(new File(dir(), "uploads"), token), name);
            if (!copy.getParentFile().mkdirs()) throw new IOException("cannot create " + copy.getParent());
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            db.getAsJsonObject("uploads").add(token, obj("path", copy.getPath(), "contentType", mimeType));
            return gson.fromJson(obj("token", token), UploadResponse.class);
        });
    }

    /** Deletes an upload not yet attached to a comment; an unknown token is an error. */
    @Override
    public void deleteAttachment(final String token, ZendeskCallback<Void> callback) {
        perform(callback, true, db -> {
            JsonElement upload = token != null ? db.getAsJsonObject("uploads").remove(token) : null;
            if (upload == null) throw new IllegalArgumentException("no upload with token " + token);
            File copy = new File(upload.getAsJsonObject().get("path").getAsString());
            copy.delete();
            copy.getParentFile().delete();
            return null;
        });
    }

    void registerPush(String identifier, ZendeskCallback<PushRegistrationResponse> callback) {
        deliver(callback, gson.fromJson(obj("identifier", identifier), PushRegistrationResponse.class), null);
    }

    /** Adds a public end-user comment; upload tokens become its attachments (used up). */
    private JsonObject appendComment(JsonObject db, JsonObject request, String body, JsonElement tokens, long now) {
        JsonArray attachments = new JsonArray();
        if (tokens != null && tokens.isJsonArray()) {
            for (JsonElement token : tokens.getAsJsonArray()) {
                JsonElement upload = token.isJsonNull() ? null : db.getAsJsonObject("uploads").remove(token.getAsString());
                if (upload == null) continue; // unknown tokens are skipped
                File copy = new File(upload.getAsJsonObject().get("path").getAsString());
                attachments.add(obj("contentUrl", Uri.fromFile(copy).toString()));
            }
        }
        JsonObject c = obj("id", nextId(db), "body", body, "authorId", END_USER_ID, "createdAt", now,
                "isPublic", true, "attachments", attachments);
        JsonArray comments = request.getAsJsonArray("comments");
        comments.add(c);
        request.addProperty("commentCount", comments.size());
        request.addProperty("publicUpdatedAt", now);
        return c;
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject find(JsonObject db, String requestId) {
        for (JsonElement e : db.getAsJsonArray("requests")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(requestId)) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no request " + requestId);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString();
    }

    private static long nextId(JsonObject db) {
        long id = db.get("nextId").getAsLong();
        db.addProperty("nextId", id + 1);
        return id;
    }

    private synchronized <T> void perform(ZendeskCallback<T> callback, boolean write, Op<T> op) {
        T result = null;
        String error = null;
        try {
            JsonObject db = load();
            result = op.run(db);
            if (write) save(db);
        } catch (Exception e) {
            error = e.toString();
        }
        deliver(callback, result, error);
    }

    private static <T> void deliver(final ZendeskCallback<T> callback, final T result, final String error) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(new ErrorResponse() {
                    @Override
                    public String toString() {
                        return error;
                    }
                });
            }
        });
    }

    private static File dir() {
        Context context = ZendeskConfig.INSTANCE.context();
        if (context == null) throw new IllegalStateException("ZendeskConfig.init was not called");
        File dir = new File(context.getFilesDir(), "zendesk");
        dir.mkdirs();
        return dir;
    }

    private JsonObject load() throws IOException {
        File file = new File(dir(), "store.json");
        JsonObject db = null;
        if (file.exists()) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                db = gson.fromJson(in, JsonObject.class);
            }
        }
        if (db == null) db = new JsonObject();
        if (!db.has("nextId")) db.addProperty("nextId", 1L);
        if (!db.has("requests")) db.add("requests", new JsonArray());
        if (!db.has("uploads")) db.add("uploads", new JsonObject());
        return db;
    }

    private void save(JsonObject db) throws IOException {
        File file = new File(dir(), "store.json");
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8")) {
            gson.toJson(db, out);
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
    }
}
