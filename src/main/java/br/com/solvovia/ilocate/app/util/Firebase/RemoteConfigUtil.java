/*
 * Wraps Firebase Remote Config in a lazily created singleton that fetches experiment values and
 * reads them as booleans. Callers take the shared instance from getInstance, call
 * fetchConfigWithListener to pull and activate values, and then query getBoolForExperiment. Until
 * a fetch is activated, reads see the values already active. After a successful fetch, each
 * Experiment's value is also recorded as a Firebase Analytics user property, so analytics can be
 * split by variant.
 */
package br.com.solvovia.ilocate.app.util.Firebase;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigUtil {

    public enum Experiment {

        /**
         * Each experiment pairs the analytics user-property name with the remote config key its
         * value is read from.
         */
        ATTACH_BUTTON_AS_TEXT("AttachButtonAsText", "attach_button_as_text");

        private String name;
        private String key;

        Experiment(String name, String key) {
            this.name = name;
            this.key = key;
        }
    }

    private static RemoteConfigUtil shared;

    private FirebaseRemoteConfig remoteConfig;

    private RemoteConfigUtil() {

        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The settings are built with no options, so the library's default settings apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        remoteConfig.setConfigSettings(configSettings);
    }

    public void fetchConfigWithListener(final Context context) {

        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {

                    // Activation makes the fetched values visible to getString and getBoolean.
                    // Without it they stay pending and reads keep returning the old values.
                    remoteConfig.activateFetched();

                    for (Experiment e : Experiment.values()) {

                        FirebaseAnalytics.getInstance(context).setUserProperty(e.name, remoteConfig.getString(e.key));
                    }
                }
                else {
                    // A failed fetch starts a new fetch straight away with the same context, with
                    // no delay or limit on attempts.
                    fetchConfigWithListener(context);
                }

            }
        });
    }

    public static RemoteConfigUtil getInstance() {

        // The check and the assignment are not synchronized. The first call creates the instance
        // and later calls reuse it.
        if (shared == null) {
            shared = new RemoteConfigUtil();
        }

        return shared;
    }

    public boolean getBoolForExperiment(Experiment experiment) {
        return remoteConfig.getBoolean(experiment.key);
    }
}
