package br.com.solvovia.puxxa;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * A push server call that also says where the device last was, when it knows.
 */
public abstract class LocatedPuxxaTask extends PuxxaTask {

	public LocatedPuxxaTask(Context context, Service service) {
		super(context, service);
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				addParameter("lat", String.valueOf(last.getLatitude()));
				addParameter("lng", String.valueOf(last.getLongitude()));
			}
		} catch (SecurityException e) {
			// without the location permission the call goes without it
		}
	}
}
