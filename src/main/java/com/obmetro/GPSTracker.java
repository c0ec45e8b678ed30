package com.obmetro;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last known fix of the enabled location providers, taken when the tracker is made.
 * Latitude and longitude are 0.0 when there is no fix or no location permission.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        if (location == null) return 0.0;
        return location.getLatitude();
    }

    public double getLongitude() {
        if (location == null) return 0.0;
        return location.getLongitude();
    }
}
