package com.obmetro;

import android.location.GpsStatus;
import android.location.LocationListener;

/**
 * The platform location and GPS status callbacks in one type, so an activity can pass itself to
 * LocationManager.requestLocationUpdates.
 */
public interface IBaseGpsListener extends LocationListener, GpsStatus.Listener {
}
