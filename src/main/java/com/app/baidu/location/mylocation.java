/*
 * Keeps the phone's position as strings in BusinessUtils.longitude and latitude, read from
 * Android's LocationManager. start seeds both fields from each enabled provider's last known fix
 * and then registers this listener with every such provider. Each later report overwrites both
 * fields, so the latest report from any provider wins.
 */
package com.app.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.minedex.bbpos.utils.BusinessUtils;

/**
 * The phone's position from Android's location service, kept in BusinessUtils' location fields.
 */
public class mylocation implements LocationListener {

	private final LocationManager manager;

	public mylocation(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Takes the last known fix of each provider, then follows the updates. */
	public void start() {
		try {
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null) onLocationChanged(last);
				// Asks for an update every 60000 ms and 100 m of movement. The main looper is
				// passed so the callbacks run on the UI thread even when start is called from
				// another thread.
				manager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Without location permission the loop stops at the first provider that throws, and
			// the fields keep their earlier values.
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		BusinessUtils.longitude = String.valueOf(location.getLongitude());
		BusinessUtils.latitude = String.valueOf(location.getLatitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
