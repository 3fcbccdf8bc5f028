/*
 * Registers stored geofences with the Google Play services GeofencingClient, with
 * GeofenceEventIntentService as the target of their transition events. A new geofence (id 0) is
 * first saved with its event parameters through SharedPreferencesManager, and it is only
 * registered if that save succeeds. addPendingGeofences registers every geofence that storage
 * reports as pending. All registrations go through the single instance returned by getInstance and
 * reuse the one PendingIntent cached in that instance. The asynchronous result reaches Listener,
 * which marks and re-saves the geofence on success, or posts an error ConsoleData on EventBus and
 * logs the status code name.
 */
package br.com.solvovia.ilocate.app.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.solvovia.ilocate.app.console.ConsoleData;
import br.com.solvovia.ilocate.app.controller.service.GeofenceEventIntentService;
import br.com.solvovia.ilocate.app.util.FabricUtil;
import br.com.solvovia.ilocate.app.util.SharedPreferencesManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * Classe que registra as {@link SouNormemexGeofence} no {@link GeofencingClient}, tendo o
 * {@link br.com.solvovia.ilocate.app.controller.service.GeofenceEventIntentService} como destino dos eventos.<br>
 * <br>Também redireciona aos UIs o resultado dos eventos<br>
 * Usa {@link FabricUtil} para reportar os erros.<br>
 *
 */

public final class GeofenceUtils {

    private static final int ONE_MINUTE_MS = 1000*60;
    private static final AtomicInteger gen = new AtomicInteger();

    private PendingIntent pi = null;

    /**
     * Atualiza ou cria Geofence.
     * @param geofence
     * @param eventParams
     */
    @SuppressLint("MissingPermission")
    public void createGeofence(Context context, SouNormemexGeofence geofence, List<GeofenceEventParam> eventParams) {
        // addGeofence and the Listener receive the application context, so nothing started here
        // holds a reference to the caller's context.
        Context ctx = context.getApplicationContext();

        // An invalid geofence is dropped without a log, a save or a registration.
        if (geofence.isValid()){
            boolean success = true;
            // geofence sem id ainda não foi salva no banco
            if (geofence.getId() == 0){
                // A geofence that already has an id skips the save, and eventParams is then not
                // used at all. A failed save stops the registration.
                success =  SharedPreferencesManager.shared().saveGeofence(geofence, eventParams);
            }
            if (success) {
                addGeofence(ctx, geofence);
            }
        }
    }

    public void addPendingGeofences(Context context){
        // A null list does nothing. An empty list only logs "Added pending geofences: 0". Unlike
        // createGeofence, the caller's context is passed on unchanged.
        List<SouNormemexGeofence> geos = SharedPreferencesManager.shared().findPendingGeofences();
        if (geos != null) {
            for (SouNormemexGeofence g : geos)
                addGeofence(context, g);
            Log.w(TAG, "Added pending geofences: "+geos.size());
        }
    }

    /**
     * Builds a request that holds exactly one geofence. Its request id is the geofence id as a
     * decimal string, so id 42 gives "42".
     */
    private GeofencingRequest getGeofenceRequest(SouNormemexGeofence gd) {

        Geofence.Builder geoBuilder = new Geofence.Builder();
        GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();

        geoBuilder
                .setRequestId(Long.toString(gd.getId()))
                .setCircularRegion(gd.getLatitude(), gd.getLongitude(), gd.getRadius());
        // The loitering delay is set only when it is non-zero, and the expiration only when the
        // duration is non-null. Otherwise the builder's own defaults apply.
        if (gd.getLoitering() != 0){
            geoBuilder.setLoiteringDelay(gd.getLoitering());
        }
        if (gd.getDuration() != null){
            geoBuilder.setExpirationDuration(gd.getDuration());
        }

        // getEventTypes is passed as it stands as the transition mask, so it must already hold the
        // combined transition flags.
        geoBuilder.setTransitionTypes(gd.getEventTypes());
        requestBuilder.addGeofence(geoBuilder.build());

        return requestBuilder.build();
    }

    @SuppressLint("MissingPermission")
    private void addGeofence(Context ctx, SouNormemexGeofence geofence) {
        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(ctx);

        // The PendingIntent is built once and kept in the singleton, so every later registration
        // reuses it. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new
        // intent's extras instead of creating a second one.
        if (pi == null){
            Intent intent = new Intent(ctx, GeofenceEventIntentService.class);
            pi = PendingIntent.getService(ctx, 1000, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Registration is asynchronous. Nothing is known about success until Listener.onComplete
        // runs.
        mGeofencingClient.addGeofences(getGeofenceRequest(geofence), pi)
                .addOnCompleteListener(new Listener(ctx, geofence));
    }

    /**
     * Pega do banco de dados lista de {@link SouNormemexGeofence} não registradas
     * @return
     */
    public List<SouNormemexGeofence> getPendingGeofences(){
        return SharedPreferencesManager.shared().findPendingGeofences();
    }

    /**
     * Classe interna para esperar sucesso ou falha da requisição de criar geofence além de lidar com as possíveis exceções
     */
    static class Listener implements OnCompleteListener<Void> {

        WeakReference<Context> ctx;
        SouNormemexGeofence geofence;

        Listener(Context ctx, SouNormemexGeofence geofence){
            this.ctx = new WeakReference<>(ctx);
            this.geofence = geofence;
        }

        @Override
        public void onComplete(@NonNull Task<Void> task) {
            // On success the geofence is flagged as created and saved again with null event
            // params, and a success line is posted to the console.
            if (task.isSuccessful()) {
                ConsoleData data = new ConsoleData();
                String m = String.format("Geofence added [%s,%s]", geofence.getLatitude(), geofence.getLongitude());
                Log.w(TAG, m);
                data.success("Geo", m);
                EventBus.getDefault().post(data);
                geofence.setCreated(true);
                SharedPreferencesManager.shared().saveGeofence(geofence, null);
                // This return keeps the failure handling below from running for a successful task.
                return;
            }
            ConsoleData data2 = new ConsoleData();
            // Only an ApiException with one of the three listed status codes produces output. Any
            // other exception or code returns silently. Each listed case posts an error with the
            // coordinates, reports the code name through FabricUtil and logs it.
            Exception e = task.getException();
            if (e instanceof ApiException) {
                int code = ((ApiException) e).getStatusCode();
                switch (code){
                    case GeofenceStatusCodes
                            .GEOFENCE_NOT_AVAILABLE:
                        data2.error("Geo", String.format("Geofence not aval. [%s,%s]", geofence.getLatitude(), geofence.getLongitude()));
                        EventBus.getDefault().post(data2);
                        FabricUtil.logAnswersGeofence("GEOFENCE_NOT_AVAILABLE");
                        Log.e(TAG, "GEOFENCE_NOT_AVAILABLE");
                        break;
                    case GeofenceStatusCodes
                            .GEOFENCE_TOO_MANY_GEOFENCES :
                        data2.error("Geo", String.format("Too many fences! [%s,%s]", geofence.getLatitude(), geofence.getLongitude()));
                        EventBus.getDefault().post(data2);
                        FabricUtil.logAnswersGeofence("GEOFENCE_TOO_MANY_GEOFENCES");
                        Log.e(TAG, "GEOFENCE_TOO_MANY_GEOFENCES");
                        break;
                    case GeofenceStatusCodes
                            .GEOFENCE_TOO_MANY_PENDING_INTENTS :
                        data2.error("Geo", String.format("Too many pending! [%s,%s]", geofence.getLatitude(), geofence.getLongitude()));
                        EventBus.getDefault().post(data2);
                        FabricUtil.logAnswersGeofence("GEOFENCE_TOO_MANY_PENDING_INTENTS");
                        Log.e(TAG, "GEOFENCE_TOO_MANY_PENDING_INTENTS");
                        break;
                }

            }
        }
    }

    /**
     * ShiftGeofenceStrategy, GeofenceEventParam and the strategy factory also use this tag, so all
     * their geofence logs share one tag.
     */
    static final String TAG = "GEOFENCE";

    /**
     * The nested Holder class idiom: the instance is created on the first access to Holder, and
     * class initialization makes that creation thread-safe.
     */
    public static GeofenceUtils getInstance(){
        return Holder.instance;
    }

    private GeofenceUtils() { }

    public static class Holder {
        public static final GeofenceUtils instance = new GeofenceUtils();
    }

}
