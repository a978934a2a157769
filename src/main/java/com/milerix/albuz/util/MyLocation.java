/*
 * Asks each enabled provider for updates and hands the first position any of them sends to the
 * LocationResult. If none arrives in time, a timer on the main looper hands over the newest last
 * known position instead. deliver is the single exit: the done flag lets only its first call
 * through, and that call cancels both the timer and the updates. One instance serves one request,
 * since done is never set back to false.
 */
package com.milerix.albuz.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Gets one position from the GPS or network provider, whichever answers first; after 20 s the
 * last known position is given instead, or null when there is none or no right to ask.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Both the timer and the listener run on the main looper, so deliver and its done flag are
     * only ever used from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private LocationResult result;
    private boolean done;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest position wins by its time. For example, a GPS position at time 1000
                // and a network position at time 2000 give the network one.
                if (last != null && (best == null || last.getTime() > best.getTime()))
                    best = last;
            }
            deliver(best);
        }
    };

    public void getLocation(Context context, LocationResult result) {
        this.result = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission, null is delivered at once and no provider is asked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(null);
            return;
        }
        boolean asked = false;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // A minimum time and distance of 0 ask for positions as soon as the provider has
                // them.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                asked = true;
            }
        }
        // With no enabled provider nothing could answer, so null is delivered at once and no timer
        // is set.
        if (asked)
            handler.postDelayed(timeout, TIMEOUT_MS);
        else
            deliver(null);
    }

    private void deliver(Location location) {
        if (done)
            return;
        done = true;
        handler.removeCallbacks(timeout);
        if (locationManager != null)
            locationManager.removeUpdates(listener);
        // The result is passed on last, after the timer and updates are stopped, so a late
        // position cannot reach the callback twice.
        result.gotLocation(location);
    }
}
