package br.com.solvovia.ilocate.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.eclipse.paho.android.service.MqttService;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import br.com.solvovia.ilocate.app.application.NormemexApplication;

/**
 * The app's Application for the tests. Robolectric creates the Application anew for every test in
 * one process, but EventBus's default instance, which onCreate installs, would outlive it. Like
 * the host, it binds Paho's MqttService, which Robolectric does not start by itself.
 */
public class TestApplication extends NormemexApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MqttService mqttService = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MqttService.class), mqttService.onBind(new Intent()));
        super.onCreate();
    }
}
