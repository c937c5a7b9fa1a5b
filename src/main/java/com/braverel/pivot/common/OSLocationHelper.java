/*
 * Obtains one device location fix and hands it to a caller-supplied LocationResult. startLocation
 * checks which of the GPS and network providers are enabled, registers a listener on each enabled
 * one, and schedules a ten-second timer task. Whichever listener fires first, or the timer if
 * neither fires in time, cancels the timer and unregisters both listeners. The shared mDelivered
 * flag makes sure locationFinished is reached at most once per helper instance. On timeout the
 * newer of the providers' last known locations is delivered, or null when neither has one.
 */
package com.braverel.pivot.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.GPSLocation;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class OSLocationHelper {
	LocationManager lm;
	private Timer timer;
	
	private static final String TAG = "OSLocationManager";
	
	private LocationResult mLocationResult;
	private boolean mIsGpsEnabled = false;
	private boolean mIsNetworkEnabled = false;
	/**
	 * Claimed by compareAndSet on whichever path gets there first: either listener or the timeout
	 * task. A late callback racing the timer therefore delivers nothing. The flag is never reset.
	 */
	private final AtomicBoolean mDelivered = new AtomicBoolean(false);


	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Cancelling and unregistering come before the delivery check, so both providers are
			// released even when a listener already delivered.
			timer.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
			if (!mDelivered.compareAndSet(false, true)) {
				return;
			}

			Location net_loc = null, gps_loc = null;
			if (mIsGpsEnabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (mIsNetworkEnabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}


			// When both fixes exist the newer timestamp wins. For example, a GPS time of 1000
			// against a network time of 900 picks GPS; equal times pick the network fix.
			if (gps_loc != null && net_loc != null) {
				if (gps_loc.getTime() > net_loc.getTime()) {
					mLocationResult.locationFinished(gps_loc);
				} else {
					mLocationResult.locationFinished(net_loc);
				}
			} else if (gps_loc != null) {
				mLocationResult.locationFinished(gps_loc);
			} else if (net_loc != null) {
				mLocationResult.locationFinished(net_loc);
			} else {
				mLocationResult.locationFinished(null);
			}
		}
	}
	
	private LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The timer is stopped first so the timeout task cannot start a second delivery after
			// this real fix.
			timer.cancel();
			lm.removeUpdates(locationListenerNetwork);
			lm.removeUpdates(this);
			if (mDelivered.compareAndSet(false, true)) {
				mLocationResult.locationFinished(location);
			}
		}

		public void onProviderDisabled(String provider) {
			OSLog.i(TAG, "Provider:" + provider + " is disabled!");
		}

		public void onProviderEnabled(String provider) {
			OSLog.i(TAG, "Provider:" + provider + " is enabled!");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
			if (mDelivered.compareAndSet(false, true)) {
				mLocationResult.locationFinished(location);
			}
		}

		public void onProviderDisabled(String provider) {
			OSLog.i(TAG, "Provider:" + provider + " is disabled!");
		}

		public void onProviderEnabled(String provider) {
			OSLog.i(TAG, "Provider:" + provider + " is enabled!");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private interface LocationResultListener {
		public void onLocationFinished(GPSLocation location);
	}

	/**
	 * Builds a fresh helper for each request, so each call gets its own timer and delivered flag.
	 * Returns false when neither provider is enabled, and in that case the callback is never
	 * invoked.
	 */
	public static boolean location(LocationResult result) {
		return new OSLocationHelper().startLocation(result);
	}

	public boolean startLocation(LocationResult mLocationResult) {
		OSLog.d("OSLocationHelper", "Start location");
		this.mLocationResult = mLocationResult;
		if (lm == null) {
			lm = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		// A failure from isProviderEnabled is logged and leaves the flag false. That provider is
		// then skipped instead of aborting the whole request.
		try {
			mIsGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			OSLog.i("GPS location permission not granted!");
		}

		try {
			mIsNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			OSLog.i("Network location permission not granted!");
		}

		if (!mIsGpsEnabled && !mIsNetworkEnabled) {
			return false;
		}
		
		if(mIsGpsEnabled) {
			OSLog.d("OSLocationHelper", "Using GPS provider location");
			// A minimum time and distance of 0 ask for updates as soon as possible. Only the first
			// update matters, because the listener unregisters itself.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}
		if(mIsNetworkEnabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			OSLog.d("OSLocationHelper", "Using Network provider location");
		}

		// Fall back to the last known location if no update arrives within 10 seconds
		timer = new Timer();
		timer.schedule(new GetLastLocation(), 10000);
		return true;
	}

	/**
	 * Subclasses implement onLocationFinished. The final locationFinished copies accuracy,
	 * latitude and longitude into a GPSLocation, and passes null when no location was found.
	 */
	public static abstract class LocationResult implements LocationResultListener {
		final void locationFinished(Location location) {
			GPSLocation loc = null;
			if (location != null) {
				loc = new GPSLocation();
				loc.setAccuracy(location.getAccuracy());
				loc.setLatitude(location.getLatitude());
				loc.setLongitude(location.getLongitude());
			}
			onLocationFinished(loc);
		}
	}
}
