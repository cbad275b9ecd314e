/*
 * Feeds GPS fixes from the platform into notifyService.updateGPS. INITGPS must run before any fix
 * arrives: it stops any earlier listener, binds a new one to the given service and subscribes it,
 * and STOPGPS unsubscribes it. Each fix goes out with its distance to the cfg point, and a
 * provider shutdown goes out as a no-fix update built from the last values in gps.
 */
package eu.talririo.GeoFencing.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.notifyService;

/**
 * Asks the LocationManager for GPS fixes and hands each one, with its distance to the gate point,
 * to notifyService.updateGPS. One listener at a time: INITGPS replaces the previous one.
 */
public class GPSTracker implements LocationListener {

    private static LocationManager locationManager;
    private static GPSTracker tracker;
    private final notifyService service;

    private GPSTracker(notifyService service) {
        this.service = service;
    }

    public static void INITGPS(Context context, notifyService service) {
        // Otherwise a repeat INITGPS would leave the old listener subscribed as well.
        STOPGPS();
        tracker = new GPSTracker(service);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // At most one fix per 1000 ms, with no minimum move. A missing permission throws here;
            // the exception is only logged, and tracker stays set but hears nothing.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, tracker);
        } catch (SecurityException e) {
            PROCKI.LogException(e);
        }
    }

    public static void STOPGPS() {
        if (locationManager != null && tracker != null)
            locationManager.removeUpdates(tracker);
        tracker = null;
    }

    // metres to the gate point, or -99999 while the point is unset
    private static double distanceToPoint(Location location) {
        if (cfg.latitudePoint == cfg.NULL_VALUE || cfg.longtitudePoint == cfg.NULL_VALUE)
            return cfg.NULL_VALUE;
        float[] result = new float[1];
        // With a one-element array, only the distance in metres is filled in.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), cfg.latitudePoint, cfg.longtitudePoint, result);
        return result[0];
    }

    @Override
    public void onLocationChanged(Location location) {
        service.updateGPS(true, location.getLatitude(), location.getLongitude(), location.getAltitude(), distanceToPoint(location));
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Repeats the last shared position with no altitude, flagged as having no fix.
        service.updateGPS(false, gps.latitude, gps.longtitude, 0, gps.distance);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
