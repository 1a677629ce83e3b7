package com.lorvivel.internal;

import android.location.Location;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

/**
 * A plain copy of a Location that can be stored in a PersistableBundle. The value -1 marks a
 * missing accuracy, bearing, altitude or speed. Times default to 0 and the provider to "N/A".
 */
public class LocationSnapshot {
	public float accuracy = -1;
	public float bearing = -1;
	public double altitude = -1;
	public long elapsedRealtimeNanos = 0;
	public double latitude = -1;
	public double longitude = -1;
	public String provider = "N/A";
	public float speed = -1;
	public long time = 0;

	public static LocationSnapshot fromLocation(Location location) {
		LocationSnapshot locationSnapshot = new LocationSnapshot();

		// A null location yields all the defaults.
		if (location == null) {
			return locationSnapshot;
		}

		if (location.hasAccuracy()) {
			locationSnapshot.accuracy = location.getAccuracy();
		}

		if (location.hasAltitude()) {
			locationSnapshot.altitude = location.getAltitude();
		}

		if (location.hasBearing()) {
			locationSnapshot.bearing = location.getBearing();
		}

		if (location.hasSpeed()) {
			locationSnapshot.speed = location.getSpeed();
		}

		// These fields are copied even when unset, unlike the optional ones above.
		locationSnapshot.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
		locationSnapshot.latitude = location.getLatitude();
		locationSnapshot.longitude = location.getLongitude();
		locationSnapshot.provider = location.getProvider();
		locationSnapshot.time = location.getTime();

		return locationSnapshot;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public PersistableBundle toBundle() {
		PersistableBundle bundle = new PersistableBundle();

		// PersistableBundle has no float putter, so float fields are widened to double. fromBundle
		// narrows them back.
		bundle.putDouble( "KEY_LOCATION_ACCURACY", accuracy);
		bundle.putDouble( "KEY_LOCATION_BEARING", bearing);
		bundle.putDouble( "KEY_LOCATION_ALTITUDE", altitude);
		bundle.putLong( "KEY_LOCATION_ELAPS_REALTIME_NANOS", elapsedRealtimeNanos);
		bundle.putDouble( "KEY_LOCATION_LAT", latitude);
		bundle.putDouble( "KEY_LOCATION_LON", longitude);
		bundle.putString( "KEY_LOCATION_PROVIDER", provider);
		bundle.putDouble( "KEY_LOCATION_SPEED", speed);
		bundle.putLong( "KEY_LOCATION_TIME", time);

		return bundle;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static LocationSnapshot fromBundle(PersistableBundle bundle) {
		LocationSnapshot locationSnapshot = new LocationSnapshot();

		// A missing key reads as 0 or null, not as the -1 and "N/A" defaults.
		locationSnapshot.accuracy = (float) bundle.getDouble("KEY_LOCATION_ACCURACY");
		locationSnapshot.bearing = (float) bundle.getDouble( "KEY_LOCATION_BEARING");
		locationSnapshot.altitude = bundle.getDouble( "KEY_LOCATION_ALTITUDE");
		locationSnapshot.elapsedRealtimeNanos = bundle.getLong( "KEY_LOCATION_ELAPS_REALTIME_NANOS");
		locationSnapshot.latitude = bundle.getDouble( "KEY_LOCATION_LAT");
		locationSnapshot.longitude = bundle.getDouble( "KEY_LOCATION_LON");
		locationSnapshot.provider = bundle.getString( "KEY_LOCATION_PROVIDER");
		locationSnapshot.speed = (float) bundle.getDouble( "KEY_LOCATION_SPEED");
		locationSnapshot.time = bundle.getLong( "KEY_LOCATION_TIME");

		return locationSnapshot;
	}

	/**
	 * The setters mark accuracy, bearing and speed as present. A -1 sentinel comes back as a real
	 * value.
	 */
	public Location toLocation() {
		Location location = new Location(provider);
		location.setAccuracy(accuracy);
		location.setAltitude(altitude);
		location.setBearing(bearing);
		location.setElapsedRealtimeNanos(elapsedRealtimeNanos);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setTime(time);

		return location;
	}
}
