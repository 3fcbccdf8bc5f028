package br.com.solvovia.ilocate.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.gson.JsonParser;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import br.com.solvovia.ilocate.app.model.AppConfigsRequest;
import br.com.solvovia.ilocate.app.model.LoginRequest;
import br.com.solvovia.ilocate.app.util.Constants;
import br.com.solvovia.ilocate.app.util.GsonHelper;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;
import br.com.solvovia.ilocate.app.util.preferences.LocalCache;
import br.com.solvovia.ilocate.app.util.preferences.PreferenceKey;
import localbackend.Backend;

/**
 * The local backend for a test, and waiting for the app's background work (Volley, MQTT) while
 * the main looper runs.
 */
public final class TestServers {

    private TestServers() {
    }

    /** Starts the seeded backend on a free port and points the app and its help desk at it. */
    public static Backend startBackend() throws Exception {
        Backend backend = Backend.start(0, new File("stubs/backend/seed.json"));
        Constants.setURL_HOST("http://127.0.0.1:" + backend.getPort() + "/");
        ZendeskConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), Constants.URL_HOST() + "zendesk/", null, null);
        return backend;
    }

    /**
     * Stops the backend once the help desk has answered every request sent so far. It sends them one
     * at a time, and one that the stopping server cuts off can wait out its read timeout, holding
     * back the next test's requests.
     */
    public static void stop(Backend backend) throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        ZendeskConfig.INSTANCE.provider().requestProvider().getRequests("", new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                answered.set(true);
            }

            @Override
            public void onError(ErrorResponse error) {
                answered.set(true);
            }
        });
        waitUntil(answered::get);
        backend.stop();
    }

    /** The login the app keeps after a worker logged in. */
    public static void saveLogin(long workerId) {
        SharedPreferencesManager.shared().setLoginBean(GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"workerId\":" + workerId + "}}", LoginRequest.class));
    }

    /**
     * The app keeps these service configs, and the server answers them too: the app's own fetch at
     * its start can come late, after the test saved a login, and then it finds the same.
     */
    public static void appConfigs(Backend backend, String serviceConfigs) {
        backend.getState().appConfig.add("serviceConfigs", new JsonParser().parse(serviceConfigs));
        LocalCache.get().updateField(PreferenceKey.APP_CONFIG, GsonHelper.getInstance().parseString(
                "{\"code\":\"001\",\"data\":{\"serviceConfigs\":" + serviceConfigs + "}}", AppConfigsRequest.class));
    }

    /** A request to the backend as another party (an operator, the server side) would send it; the body it answers. */
    public static String http(Backend backend, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString("UTF-8");
    }

    /** A camera app is installed: it answers the app's image capture intents. */
    public static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Waits for the app to start a service of the class, passing over the others it started. */
    public static Intent startedService(final Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
