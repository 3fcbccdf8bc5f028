package br.com.solvovia.ilocate.app.controller.mqtt2.parser;

import android.content.Context;
import android.content.Intent;

import br.com.solvovia.ilocate.app.business.AvailabilityBO;
import br.com.solvovia.ilocate.app.controller.activity.HomeActivity;

public final class JobListParser implements MqttMessageParser {

    /**
     * Recebe a String JSON da lista de jobs e, se o usuário estiver disponível,
     * abre a Home repassando a mensagem.
     * @param message - A mensagem JSON do MQTT
     */
    @Override
    public void parse(String message, Context ctx) {
        // Home is opened only when availability reports the user as available. Otherwise the job
        // list message is dropped.
        if (ctx != null && AvailabilityBO.shared(ctx).isAvailable() && (AvailabilityBO.shared() == null || AvailabilityBO.shared().isAvailable())) {
            Intent intent = new Intent(ctx, HomeActivity.class);
            // NEW_TASK is needed because ctx may not be an activity. CLEAR_TASK makes Home the
            // root of a fresh task that carries the job list extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("MQTT_JOB_LIST_ARRIVED", message);
            ctx.startActivity(intent);
        }
    }
}
