package br.com.solvovia.ilocate.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import br.com.solvovia.ilocate.app.application.NormemexApplication;
import br.com.solvovia.ilocate.app.controller.mqtt2.MqttManager;
import br.com.solvovia.ilocate.app.util.RequestHelper;

/**
 * The app's Application for the tests. Robolectric creates the Application anew for every test in
 * one process, but EventBus's default instance, which onCreate installs, would outlive it. Like
 * the host, it binds Paho's MqttService, which Robolectric does not start by itself; and like a
 * new process, it starts with no MQTT connection left by an earlier test, nor FileProvider roots
 * in an earlier test's folders. As at a process's end, the HTTP requests a test leaves are
 * dropped, so that no answer reaches a later test.
 */
public class TestApplication extends NormemexApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            Field manager = MqttManager.class.getDeclaredField("me");
            manager.setAccessible(true);
            if (manager.get(null) != null) {
                Field client = MqttManager.class.getDeclaredField("client");
                client.setAccessible(true);
                ((MqttAndroidClient) client.get(manager.get(null))).unregisterResources();
                manager.set(null, null);
            }
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a device's clock shows the time of day; its battery state is a sticky broadcast
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MqttService.class), mqttService.onBind(new Intent()));
        // held so that background work left by an earlier test cannot create a default EventBus
        // before onCreate installs the app's
        synchronized (EventBus.class) {
            try {
                Field instance = EventBus.class.getDeclaredField("defaultInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        RequestHelper.getDefaultQueue().cancelAll(request -> true);
    }
}
