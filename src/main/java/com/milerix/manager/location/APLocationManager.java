/*
 * Obtains the device position and reports it once to the web service. start delays runManager,
 * which, with location permission, registers a listener on the best enabled provider and seeds the
 * shared position from the last known fix. Each update overwrites that position, which
 * getCurrentLocation returns. While existsLocation is false the listener also posts the fix, and a
 * "true" reply sets the flag so no listener posts again.
 */
package com.milerix.manager.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.milerix.APConst;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.log.APLog;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APPermissionUtils;

public class APLocationManager extends MileRixModuleManagerBase {

	private static LocationManager lManager;
	private static Location maLocation; // Ma position actuelle
	protected static boolean existsLocation = false;

	private static class APLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Stored before the flag check, so getCurrentLocation sees the newest fix even after
			// posting has stopped.
			maLocation = location;

			if(!existsLocation) {

				// On envoie l'information au serveur webservice
				APWSStringRequest stringRequest = new APWSStringRequest(APWSManager.HttpMethod.POST, APConst.ACTION_LOCATION);

				stringRequest.setIsSdkRequest(true);

				stringRequest.addPostParam("latitude",String.valueOf(maLocation.getLatitude()));
				stringRequest.addPostParam("longitude", String.valueOf(maLocation.getLongitude()));
				stringRequest.addPostParam("accuracy", String.valueOf(maLocation.getAccuracy()));
				stringRequest.addPostParam("altitude", String.valueOf(maLocation.getAltitude()));
				stringRequest.addPostParam("bearing", String.valueOf(maLocation.getBearing()));
				stringRequest.addPostParam("provider", String.valueOf(maLocation.getProvider()));
				stringRequest.addPostParam("speed", String.valueOf(maLocation.getSpeed()));

				stringRequest.setUseLocalOnError(false);
				stringRequest.setUseLocalIfNoChange(false);
				stringRequest.setUseLocalCache(false);

				stringRequest.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
					@Override
					public void onResponse(APWSRequest apwsRequest, String s) {
						// Only the exact reply "true" sets the flag; null or any other text leaves
						// it false.
						if(s != null && s.equals("true")) {
							existsLocation = true;
						}
					}

					// Unregistering ends updates to this listener, so maLocation keeps the last
					// fix it received.
					@Override
					public void doAfter(APWSRequest apwsRequest) {
						// On ne récupère qu'une fois la localisation
						lManager.removeUpdates(APLocationListener.this);
					}
				});

				APWSManager.doRequest(stringRequest);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			APLog.printAPLog(APLocationManager.class,"Location disabled");
		}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}

	/**
	 * Permet de lancer le manager de localisation
	 * @param delay delai de lancement du manager en seconde.
	 */
	public static void start(final int delay) {
		// new Handler() binds to the calling thread's Looper, so start needs a Looper thread; a
		// delay of 3 posts runManager after 3000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				APLog.printAPLog(APLog.Level.WARN, APLocationManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
				runManager();
			}

		}, delay * 1000);
	}

	protected static void runManager() {

		// Without fine-location permission nothing is registered and maLocation keeps its value,
		// which is null if it was never set.
		if(!APPermissionUtils.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}

		// On récupère le service location
		lManager = (LocationManager) getContext().getSystemService(Activity.LOCATION_SERVICE);

		Criteria crit = new Criteria();

		// On récupere le meilleur provider disponible
		String provider = lManager.getBestProvider(crit, true);

		if (provider != null) {
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
				// At most one update per 1000 ms and per 1 m of movement; each runManager call
				// registers a new listener.
				lManager.requestLocationUpdates(provider, 1000L, 1f, new APLocationListener());
			}
			// getLastKnownLocation may throw SecurityException; any failure sets the position to
			// null rather than propagating.
			try {
				maLocation = lManager.getLastKnownLocation(provider);
			} catch (Exception e) {
				maLocation = null;
			}
		}
	}

	/**
	 *
	 * @return La position géographique de la localisation actuelle
	 */
	public static Location getCurrentLocation() {
		return maLocation;
	}

}
