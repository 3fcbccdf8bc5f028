/*
 * Sets up crash reporting and event analytics through Fabric with the Crashlytics and Answers
 * kits, and wraps their calls in static helpers. initFabric registers both kits, and the other
 * helpers send login, geofence, job and custom events, caught exceptions and user identity through
 * them, so initFabric is expected to run first.
 */
package br.com.solvovia.ilocate.app.util;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

import io.fabric.sdk.android.Fabric;

public class FabricUtil {

    public static void initFabric(Application app){
        // debuggable(true) turns on the SDK's own debug output.
        Fabric fabric = new Fabric.Builder(app)
                .kits(new Crashlytics(), new Answers())
                .debuggable(true)
                .build();

        Fabric.with(fabric);
    }

    public static void logAnswersLogin(boolean success) {
        Answers.getInstance().logLogin(new LoginEvent()
                .putSuccess(success));
    }

    /**
     * All geofence events share the event name Geofence, and the argument becomes only the type
     * attribute, so they are grouped together.
     */
    public static void logAnswersGeofence(String customEventName){
        Answers.getInstance().logCustom(new CustomEvent("Geofence")
        .putCustomAttribute("type", customEventName));
    }

    /**
     * The flag picks one of two event names, and both carry the same job and worker attributes.
     */
    public static void logAnswersAcceptanceOrRefuse(String jobId, String workerId, boolean accept){
        Answers.getInstance().logCustom(new CustomEvent(accept ? "Job Acceptance" : "Job Refuse")
                .putCustomAttribute("Job ID", jobId)
                .putCustomAttribute("Worker ID", workerId));
    }

    public static void logAnswersPreWorkerSignUp() {
        Answers.getInstance().logCustom(new CustomEvent("PreWorker SignUp"));
    }

    /**
     * The tag is the event name itself, so each distinct tag shows up as a separate custom event.
     */
    public static void logAnswersEventWithTag(String eventTag) {
        Answers.getInstance().logCustom(new CustomEvent(eventTag));
    }

    public static void logException(Throwable exception) {
        Crashlytics.logException(exception);
    }

    /**
     * The name and the email below attach identity to crash reports sent afterwards.
     */
    public static void setUserName(String name) {
        Crashlytics.setUserName(name);
    }

    public static void setUserEmail(String email) {
        Crashlytics.setUserEmail(email);
    }

}
