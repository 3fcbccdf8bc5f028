/*
 * Static fan-out to analytics back ends. Events go to Google Analytics and then Firebase, screen
 * views go to Localytics and then Google Analytics, and exceptions go to Google Analytics only.
 * Each call runs the back ends one after another in the order written.
 */
package br.com.solvovia.ilocate.app.util;

import android.content.Context;

import br.com.solvovia.ilocate.app.model.AnalyticsEvent;
import br.com.solvovia.ilocate.app.model.AnalyticsScreen;
import br.com.solvovia.ilocate.app.util.Firebase.FirebaseAnalyticsSender;
import br.com.solvovia.ilocate.app.util.Localytics.LocalyticsUtils;

public class AnalyticsSender {

	public static void sendEvent(AnalyticsEvent event, Context ctx) {
		GoogleAnalyticsUtils.fireEvent(event, ctx);
		FirebaseAnalyticsSender.sendEvent(event, ctx);
	}

	public static void sendScreenView(AnalyticsScreen screen, Context ctx) {
		LocalyticsUtils.trackScreenView(screen);
		GoogleAnalyticsUtils.trackScreenView(screen, ctx);
	}

	public static void sendException(Context ctx, Throwable e) {
		GoogleAnalyticsUtils.sendException(ctx, e);
	}
}
