// Stand-in for the Zendesk SDK (not served by any registry): talks to the help desk server at the URL given to init.
package com.zendesk.sdk.network.impl;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call is one HTTP request to the help desk server (the local backend's zendesk/ routes), sent on a
 * background thread; the answer {code, data} is posted to the main thread (code "001" is success).
 * The server keeps requests, comments, uploads and push identifiers.
 */
class ServerStore implements RequestProvider, UploadProvider {

    // Dates come as milliseconds.
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
            (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong())).create();
    private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "zendesk");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void getRequests(String statuses, ZendeskCallback<List<Request>> callback) {
        call(callback, "GET", "requests?status=" + encode(statuses != null ? statuses : ""), null, null,
                data -> Arrays.asList(gson.fromJson(data, Request[].class)));
    }

    @Override
    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        call(callback, "POST", "requests", json(request), "application/json",
                data -> gson.fromJson(data, CreateRequest.class));
    }

    @Override
    public void addComment(String requestId, EndUserComment comment, ZendeskCallback<Comment> callback) {
        call(callback, "POST", "requests/" + encode(requestId) + "/comments", json(comment), "application/json",
                data -> gson.fromJson(data, Comment.class));
    }

    @Override
    public void getComments(String requestId, ZendeskCallback<CommentsResponse> callback) {
        call(callback, "GET", "requests/" + encode(requestId) + "/comments", null, null,
                data -> gson.fromJson(data, CommentsResponse.class));
    }

    @Override
    public void uploadAttachment(final String fileName, final File file, final String mimeType,
                                 ZendeskCallback<UploadResponse> callback) {
        network.execute(() -> {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (Exception e) {
                deliver(callback, null, e.toString());
                return;
            }
            String name = new File(fileName != null && !fileName.isEmpty() ? fileName : file.getName()).getName();
            send(callback, "POST", "uploads?filename=" + encode(name)
                            + (mimeType != null ? "&contentType=" + encode(mimeType) : ""), bytes, mimeType,
                    data -> gson.fromJson(data, UploadResponse.class));
        });
    }

    /** Deletes an upload not yet attached to a comment; an unknown token is an error. */
    @Override
    public void deleteAttachment(String token, ZendeskCallback<Void> callback) {
        call(callback, "DELETE", "uploads/" + encode(token), null, null, data -> null);
    }

    void registerPush(String identifier, ZendeskCallback<PushRegistrationResponse> callback) {
        call(callback, "POST", "push?identifier=" + encode(identifier), null, null,
                data -> gson.fromJson(data, PushRegistrationResponse.class));
    }

    private interface Read<T> {
        T from(JsonElement data);
    }

    private byte[] json(Object body) {
        return gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void call(ZendeskCallback<T> callback, String method, String path, byte[] body, String type, Read<T> read) {
        network.execute(() -> send(callback, method, path, body, type, read));
    }

    /** On the network thread: the request, then its answer or error to the callback. */
    private <T> void send(ZendeskCallback<T> callback, String method, String path, byte[] body, String type, Read<T> read) {
        T result = null;
        String error = null;
        try {
            String base = ZendeskConfig.INSTANCE.url();
            if (base == null) throw new IllegalStateException("ZendeskConfig.init was not called");
            HttpURLConnection c = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (body != null) {
                c.setDoOutput(true);
                if (type != null) c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + c.getResponseCode());
            JsonObject answer;
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                answer = gson.fromJson(in, JsonObject.class);
            }
            // Success needs a JSON body whose "code" is "001" with the payload under "data"; the
            // Zendesk REST API that the real SDK calls returns plain JSON without this envelope.
            if (!"001".equals(answer.get("code").getAsString())) {
                throw new IOException(answer.get("code").getAsString() + " " + answer.get("message"));
            }
            result = read.from(answer.get("data"));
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
}
