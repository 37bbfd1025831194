/*
 * Keeps shared map-screen state and wraps the values that DataManager persists for the active
 * navigation target and the last map camera. The four destination readouts (bearing, distance,
 * travel time and arrival clock time) each rebuild two android Location points: one from
 * GPSTracker's latest latitude, longitude and speed, and one from the stored destination. While
 * the NAVIGATION flag is off, each readout returns "---". A single instance exists, and
 * DataManager and GPSTracker are reached through the Context captured when that instance is first
 * created.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mimenia.procharts.R;
import com.mimenia.procharts.utils.DateUtils;

public class StatusManager {
    // Context
    private Context mContext;
    // Instance
    private static StatusManager mInstance;
    public enum CenterStatus { CENTER_STATUS0, CENTER_STATUS1, CENTER_STATUS2, CENTER_STATUS3 }
    public enum RulerStatus { RULER_DEFAULT, RULER_ENABLED, RULER_DISABLED }
    public enum TrackStatus { TRACK_ENABLED, TRACK_DISABLED }
    // Common var
    public CenterStatus centerStatus = CenterStatus.CENTER_STATUS0;
    public RulerStatus rulerStatus = RulerStatus.RULER_DEFAULT;

    // Call to use the class
    public static synchronized StatusManager getInstance(Context context) {
        // Only the first caller's Context is stored; later calls with another Context still get
        // the instance bound to the original one.
        if (mInstance == null) {
            mInstance = new StatusManager();
            mInstance.mContext = context;
        }
        return mInstance;
    }
    public void configureNavigation(boolean navigate) {
        // Enables or disables the NAVIGATION flag, which gates every destination getter below; the
        // coordinates stay stored when it is turned off.
        DataManager.getInstance(mContext).put("NAVIGATION", navigate);
    }
    public boolean getNavigationStatus() {
        return DataManager.getInstance(mContext).getValue("NAVIGATION", false);
    }
    /**
     * Coordinates are narrowed to float before storage, leaving about seven significant digits, so
     * 12.3456789 comes back as roughly 12.345679.
     */
    public void setNavigationDest(double lat, double longt) {
        DataManager.getInstance(mContext).put("NAVIGATION_LATITUDE", (float) lat);
        DataManager.getInstance(mContext).put("NAVIGATION_LONGITUDE", (float) longt);
    }
    /**
     * Returns null while navigation is off, even if coordinates are still saved; if the flag is on
     * but no destination was ever saved, the result is (0, 0).
     */
    public LatLng getNavigationDest() {
        boolean enabled = DataManager.getInstance(mContext).getValue("NAVIGATION", false);
        if (enabled) {
            double lat = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0f);
            double longt = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0f);
            return new LatLng(lat, longt);
        }
        return null;
    }
    public void startNavigation(double lat, double longt) {
        // The flag and the destination are persisted separately, so both calls are needed for the
        // getters to report a live target.
        configureNavigation(true);
        setNavigationDest(lat, longt);
    }
    public String getBearingDestination() {
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location pointA = new Location("");
            Location pointB = new Location("");
            double lat = GPSTracker.getInstance(mContext).latitude;
            double longt = GPSTracker.getInstance(mContext).longitude;
            pointA.setLatitude(lat); pointA.setLongitude(longt);
            double lat_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0f);
            double longt_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0f);
            pointB.setLatitude(lat_dest); pointB.setLongitude(longt_dest);
            // bearingTo yields degrees in the range -180 to 180; adding 360 and taking the
            // remainder maps this to 0–360, so -90 becomes 270.00 followed by the degree string.
            return (String.format("%.2f" , (pointA.bearingTo(pointB) + 360) % 360) + mContext.getResources().getString(R.string.degree));
        } else {
            return "---";
        }
    }
    public String getDistanceDestination() {
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location pointA = new Location("");
            Location pointB = new Location("");
            double lat = GPSTracker.getInstance(mContext).latitude;
            double longt = GPSTracker.getInstance(mContext).longitude;
            pointA.setLatitude(lat);
            pointA.setLongitude(longt);
            double lat_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0f);
            double longt_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0f);
            pointB.setLatitude(lat_dest);
            pointB.setLongitude(longt_dest);
            // distanceTo gives metres, and UnitUtils turns that into text in the unit chosen in
            // the settings.
            return UnitUtils.getDistanceStringWithSettings(mContext, pointA.distanceTo(pointB));
        } else {
            return "---";
        }
    }
    public String getTimeDestination() {
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location pointA = new Location("");
            Location pointB = new Location("");
            double lat = GPSTracker.getInstance(mContext).latitude;
            double longt = GPSTracker.getInstance(mContext).longitude;
            pointA.setLatitude(lat);
            pointA.setLongitude(longt);
            double lat_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0f);
            double longt_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0f);
            pointB.setLatitude(lat_dest);
            pointB.setLongitude(longt_dest);
            double dist = pointA.distanceTo(pointB); // in meter
            double speed = GPSTracker.getInstance(mContext).speed; // meter/s
            // A stationary fix gives zero speed, and dividing by it would produce an infinite
            // time, so a placeholder is returned instead.
            if (speed == 0) {
                return "---";
            }
            double time = dist / speed; // s
            // Travel time is distance divided by current speed; for example, 5400 m at 1 m/s gives
            // 5400 s, so hrs=1, min=(90)%60=30 and sec=0.
            int hrs  = (int) (time / 3600);
            int min  = (int) (time / 60) % 60;
            int sec  = (int) time % 60;
            // Under an hour the text shows minutes and zero-padded seconds, e.g. 125 s becomes "2
            // mins" and "05" seconds; otherwise it shows hours and minutes, and seconds are
            // dropped.
            if (hrs == 0) {
                return String.format("%d %s \n%02d%s", min, mContext.getResources().getString(R.string.mins),
                        sec, mContext.getResources().getString(R.string.seconds));
            }
            return String.format("%d %s \n%02d%s ", hrs, mContext.getResources().getString(R.string.hours),
                    min, mContext.getResources().getString(R.string.mins));
        } else {
            return "---";
        }
    }
    public String getEtaDestination() {
        if (DataManager.getInstance(mContext).getValue("NAVIGATION", false)) {
            Location pointA = new Location("");
            Location pointB = new Location("");
            double lat = GPSTracker.getInstance(mContext).latitude;
            double longt = GPSTracker.getInstance(mContext).longitude;
            pointA.setLatitude(lat);
            pointA.setLongitude(longt);
            double lat_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LATITUDE", 0.0f);
            double longt_dest = DataManager.getInstance(mContext).getValue("NAVIGATION_LONGITUDE", 0.0f);
            pointB.setLatitude(lat_dest);
            pointB.setLongitude(longt_dest);
            double dist = pointA.distanceTo(pointB); // in meter
            double speed = GPSTracker.getInstance(mContext).speed;
            if (speed == 0) {
                return "---";
            }
            // Seconds are truncated to an int before DateUtils turns them into a date and formats
            // it with the pattern "hh:mm a".
            int time = (int) (dist / speed); // in seconds
            return DateUtils.datetimeToString(DateUtils.getDateAfterTimeStamp(time), "hh:mm a");

        } else {
            return "---";
        }
    }
    public void saveMapZoomLevel(float level) {
        DataManager.getInstance(mContext).put("MAP_ZOOM_LEVEL", level);
    }
    public void saveMapPostion(LatLng latLng) {
        // Stored as floats, like the navigation destination, so the restored centre loses
        // precision beyond about seven digits.
        DataManager.getInstance(mContext).put("MAP_CENTER_LATITUDE", (float) latLng.latitude);
        DataManager.getInstance(mContext).put("MAP_CENTER_LONGITUDE", (float) latLng.longitude);
    }

    public void saveMapCache(double minLat, double minLon, double maxLat, double maxLon) {
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_LATITUDE_KEY", (float) minLat);
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_LONGITUDE_KEY", (float) minLon);
        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_LATITUDE_KEY", (float) maxLat);
        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_LONGITUDE_KEY", (float) maxLon);
        // The cached zoom range is always written as 1 to 15 (ints), whatever bounds are passed
        // in.
        DataManager.getInstance(mContext).put("MAP_CACHE_MIN_ZOOM_KEY", 1);
        DataManager.getInstance(mContext).put("MAP_CACHE_MAX_ZOOM_KEY", 15);

    }

    public float getMapZoomLevel() {
        // Returns 12 until a zoom level has been saved.
        return DataManager.getInstance(mContext).getValue("MAP_ZOOM_LEVEL", 12.0f);
    }

    public LatLng getMapCenterPostion() {
        double lat = DataManager.getInstance(mContext).getValue("MAP_CENTER_LATITUDE", 0.0f);
        double longt = DataManager.getInstance(mContext).getValue("MAP_CENTER_LONGITUDE", 0.0f);
        // If either saved coordinate is exactly zero, the saved centre is treated as missing and
        // the current GPS fix is used instead. As a result, a centre saved on the equator or the
        // prime meridian is also replaced.
        if (lat == 0 || longt == 0) {
            lat = GPSTracker.getInstance(mContext).latitude;
            longt = GPSTracker.getInstance(mContext).longitude;
        }
        return new LatLng(lat, longt);
    }

}
