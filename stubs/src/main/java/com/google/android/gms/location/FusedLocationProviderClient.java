package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Services' FusedLocationProviderClient. It reports what Android's
 * LocationManager holds: on each update (at once, then every request interval) the newest last
 * known location of the enabled providers goes to the callback's onLocationResult; when no
 * provider has one, onLocationAvailability reports that no location is available.
 */
@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, Update> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Delivers updates on the looper until removeLocationUpdates is called with the callback.
     */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Update update = new Update(request, callback, new Handler(looper));
        updates.put(callback, update);
        update.handler.post(update);
    }

    public synchronized void removeLocationUpdates(LocationCallback callback) {
        Update update = updates.remove(callback);
        if (update != null) {
            update.handler.removeCallbacks(update);
        }
    }

    /**
     * The newest last known location over the enabled providers, or null.
     */
    private Location newestLastKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null
                    || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        return newest;
    }

    private final class Update implements Runnable {
        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;

        Update(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.postDelayed(this, request.getInterval());
            Location location = newestLastKnownLocation();
            if (location != null) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            } else {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        }
    }
}
