/*
 * Sets a repeating wake-up alarm that broadcasts to this receiver every three minutes, starting
 * five seconds after it is set. Each alarm tick hands heartbeat work to SendHeartBeatService under
 * a wake lock.
 */
package br.com.solvovia.ilocate.app.controller.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import br.com.solvovia.ilocate.app.controller.service.SendHeartBeatService;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class PollSendHeartBeatReceiver extends BroadcastReceiver {
  private static final int PERIOD = 3 * 60000;        // 3 minutes in ms
  private static final int INITIAL_DELAY = 5000;

  public static void scheduleAlarms(Context ctxt) {
    AlarmManager mgr = (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(ctxt, PollSendHeartBeatReceiver.class);
    PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, 0);

    // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device, so the first tick comes
    // at now + 5000 ms and then every 180000 ms.
    mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + INITIAL_DELAY,
            PERIOD, pi);
  }

  @Override
  public void onReceive(Context ctxt, Intent i) {
    // The alarm intent built in scheduleAlarms has no action, so a null action marks an alarm
    // tick. Any intent with an action instead re-arms the alarm with the same PendingIntent, which
    // replaces the earlier one.
    if (i.getAction() == null) {
      WakefulIntentService.sendWakefulWork(ctxt, SendHeartBeatService.class);
    }
    else {
      scheduleAlarms(ctxt);
    }
  }
}
