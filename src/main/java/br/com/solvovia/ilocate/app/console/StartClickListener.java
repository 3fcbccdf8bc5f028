/*
 * Click handler for the console's start button. On the first click it replaces the activity's
 * display text with a status message, redraws it, asks ShiftService to run with the DEBUG_GEOFENCE
 * action, and marks the activity as started. Later clicks only show a toast, because the started
 * flag lives on the activity and is not reset here.
 */
package br.com.solvovia.ilocate.app.console;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import br.com.solvovia.ilocate.app.controller.service.ShiftService;

class StartClickListener implements View.OnClickListener {

	private final ConsoleActivity activity;

	StartClickListener(ConsoleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(!activity.started) {
			activity.rawText = "<b><font color='#35B63F'>Obtendo informações...</font></b><br />Enviando solicitação ao serviço...<br/><br/>";
			activity.flushToDisplay();
			Intent intent = new Intent(activity, ShiftService.class);
			intent.setAction("DEBUG_GEOFENCE");
			activity.startService(intent);

			activity.started = true;
		}else {
			Toast.makeText(activity, "Já iniciado, acompanhe", Toast.LENGTH_LONG).show();
		}
	}

}
