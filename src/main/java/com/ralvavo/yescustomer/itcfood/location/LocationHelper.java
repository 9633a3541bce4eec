/*
 * Tracks the device's position for one activity and turns coordinates into an address with
 * Geocoder. It merges two sources: fixes pushed to its own listener and the last known fix of each
 * enabled provider. Two flags set the order of calls. startUpdates does nothing until connect has
 * run with the permission held, and stopUpdates undoes what startUpdates registered. When the
 * permission is missing, connect only asks for it, so the activity must forward the answer to
 * onRequestPermissionsResult, which connects and starts updates.
 */
package com.ralvavo.yescustomer.itcfood.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's location for an activity, through LocationManager and Geocoder. connect() asks for
 * the location permission when it is missing and connects once it is granted; an activity that
 * implements GoogleApiClient.ConnectionCallbacks is told through onConnected.
 */
public class LocationHelper {
    /**
     * Sent with the permission request and checked again in onRequestPermissionsResult, so answers
     * to the activity's other requests are ignored.
     */
    private static final int LOCATION_REQUEST_CODE = 1001;
    /**
     * Fine and coarse are asked for together; hasPermission accepts either one.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Activity activity;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    /**
     * Set by connect only after the permission check passes; startUpdates registers nothing while
     * it is false.
     */
    private boolean connected;
    /**
     * Keeps startUpdates from registering the listener a second time; stopUpdates clears it.
     */
    private boolean updating;
    /**
     * Newest fix delivered to the listener; null until the first update, then weighed against each
     * provider's last known fix.
     */
    private Location lastLocation;

    /**
     * One listener for every provider, so the single removeUpdates call in stopUpdates unregisters
     * all of them.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Only the fix is kept; provider status and enable or disable events change nothing.
            lastLocation = location;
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

    public LocationHelper(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(activity, Locale.getDefault());
    }

    /**
     * True when either permission is granted, so a coarse-only grant is enough.
     */
    private boolean hasPermission() {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void connect() {
        if (!hasPermission()) {
            // Returns without connecting; connecting happens later, in onRequestPermissionsResult,
            // once a grant arrives.
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, LOCATION_REQUEST_CODE);
            return;
        }
        connected = true;
        // onConnected gets a null bundle because there is no connection hint to pass.
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            ((GoogleApiClient.ConnectionCallbacks) activity).onConnected(null);
        }
    }

    public void disconnect() {
        // Updates are removed before the flag drops, so no registration outlives the connection.
        stopUpdates();
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Listens on every enabled provider, with no minimum interval and a 10 meter minimum distance.
     */
    public void startUpdates() {
        // Any one of these conditions makes the call a no-op, so calling it twice does not
        // register the listener twice.
        if (!connected || updating || !hasPermission()) {
            return;
        }
        // getProviders(true) returns only enabled providers; a provider enabled later gets no
        // registration until stopUpdates and startUpdates run again.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 10, locationListener);
        }
        updating = true;
    }

    public void stopUpdates() {
        locationManager.removeUpdates(locationListener);
        updating = false;
    }

    /**
     * The newest fix from the updates or from any provider's last known location; null when
     * there is none or the permission is missing.
     */
    public Location getLastLocation() {
        if (!hasPermission()) {
            return null;
        }
        Location best = lastLocation;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The later fix time wins: a listener fix at time 1000 and a provider fix at 1500
            // return the provider fix. Providers with no fix are skipped.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * The first address the Geocoder finds at the point, or null.
     */
    public Address getAddress(double latitude, double longitude) {
        try {
            // Asks for at most one match.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            // An I/O failure is printed and ends in the same null as an empty result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwarded from the activity: connects and starts updates once the location permission is
     * granted. Other requests are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST_CODE) {
            return;
        }
        // One granted entry, fine or coarse, is enough. If every entry is denied, or the array is
        // empty, nothing happens.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                // connect now passes its check and sets connected, which startUpdates needs before
                // it will register.
                connect();
                startUpdates();
                return;
            }
        }
    }
}
