package com.mimenia.procharts.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide position source. Takes fixes from the GPS and network providers of LocationManager
 * on the main looper, keeps the latest one in latitude, longitude and speed (m/s), and hands every
 * fix to each registered listener.
 */
public class GPSTracker implements LocationListener {

    public static final int REQUEST_CODE = 112;

    private static final long MIN_TIME_BW_UPDATES = 1000;      // ms
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // m
    private static final double METERS_PER_MILE = 1609.344;

    private static GPSTracker mInstance;

    private Context mContext;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private LocationManager locationManager;
    private boolean isUpdating = false;
    private final List<LocationChangeListener> listeners = new ArrayList<>();

    public Location location;
    public double latitude;
    public double longitude;
    public double speed;

    public interface LocationChangeListener {
        void locationChanged(Location location);
    }

    /**
     * Only the first context's application context is kept. Until location updates run, each call
     * tries to start them again, so they begin as soon as the location permission is granted.
     * The latest activity passed is remembered weakly to ask for that permission.
     */
    public static synchronized GPSTracker getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GPSTracker();
            mInstance.mContext = context.getApplicationContext();
            mInstance.locationManager = (LocationManager) mInstance.mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        if (context instanceof Activity) {
            mInstance.mActivity = new WeakReference<>((Activity) context);
        }
        if (!mInstance.isUpdating) {
            mInstance.startUpdates();
        }
        return mInstance;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startUpdates() {
        if (locationManager == null || !hasPermission()) {
            return;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                isUpdating = true;
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                    setLocation(lastKnown);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void setLocation(Location newLocation) {
        location = newLocation;
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
        speed = newLocation.getSpeed();
    }

    /**
     * True when location may be read and the GPS or network provider is on. Called with an
     * activity before the permission is granted, it asks the user for it.
     */
    public boolean canGetLocation() {
        if (!hasPermission()) {
            Activity activity = mActivity.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            }
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addLocationListener(LocationChangeListener listener) {
        listeners.add(listener);
    }

    public void removeLocationListener(LocationChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Distance in metres between two positions.
     */
    public double getDistance(Location from, Location to) {
        return from.distanceTo(to);
    }

    /**
     * Distance in metres from the current position.
     */
    public double getDistanceFromHere(Location target) {
        Location here = new Location("");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        return getDistance(here, target);
    }

    /**
     * Distance in statute miles from the current position.
     */
    public double mileFromHere(Location target) {
        return getDistanceFromHere(target) / METERS_PER_MILE;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        setLocation(newLocation);
        for (LocationChangeListener listener : new ArrayList<>(listeners)) {
            listener.locationChanged(newLocation);
        }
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
}
