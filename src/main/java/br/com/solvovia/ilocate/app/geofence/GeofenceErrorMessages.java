package br.com.solvovia.ilocate.app.geofence;

import android.content.Context;
import android.content.res.Resources;

import br.com.solvovia.ilocate.app.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Esta classe tem como suas responsabilidades converter a mensagem de erro em strings e exceções para facilitar o tratamento de erros.
 *
 */
public class GeofenceErrorMessages {

    /**
     * Esta classe não deve ser construída manualmente, então todos os seus métodos são estáticos.
     */
    private GeofenceErrorMessages() {
    }
    /**
     * Transforma uma Exception em uma mensagem de erro.
     * @ param context
     * @ param e
     * @ return exception
     */
    public static String getErrorString(Context context, Exception e) {
        // Only an ApiException carries a GeofenceStatusCodes value; any other exception type,
        // including null, gets the generic unknown-error text.
        if (e instanceof ApiException) {
            return getErrorString(context, ((ApiException) e).getStatusCode());
        } else {
            return context.getResources().getString(R.string.unknown_geofence_error);
        }
    }
    /**
     * Transforma um código de erro em uma mensagem de erro.
     * @ param context
     * @ param errorCode
     * @ return O texto de erro relacionado ao código.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        String message;
        // Only the three geofence limit codes have their own text.
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                message = mResources.getString(R.string.geofence_not_available);
                break;
        case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES :
            message = mResources.getString(R.string.geofence_too_many_geofences);
            break;
        case GeofenceStatusCodes
                            .GEOFENCE_TOO_MANY_PENDING_INTENTS :
                message = mResources.getString(R.string.geofence_too_many_pending_intents);
                break;
            // Every other code maps to the generic message instead of failing, including common
            // status codes.
            default:

                message = mResources.getString(R.string.unknown_geofence_error);
        }

        return message;
    }
}
