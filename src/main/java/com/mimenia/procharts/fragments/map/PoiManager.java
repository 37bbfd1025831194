/*
 * Keeps map markers for four kinds of points of interest in step with the visible map area. Each
 * camera idle reads the visible bounds and handles each kind in turn: it clears the kind's markers
 * when its setting is off, or else loads the spots inside the bounds. Aids to navigation and
 * obstructions come from the local database on a background thread, and tides and currents come
 * from a web service through Volley. Every load ends in showSpots on the main thread, which swaps
 * the kind's markers for one per spot.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.DatabaseAccess;
import com.mimenia.procharts.model.Spot;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide single instance that shows the points of interest of the switched-on kinds inside
 * the map's visible region each time the camera settles. Index i of a kind's marker list is the
 * marker of index i of its spot list; the map's marker click handler relies on that pairing.
 */
public class PoiManager implements GoogleMap.OnCameraIdleListener {

    public final List<Spot> atnSpots = new ArrayList<>();
    public final List<Marker> atnMarkers = new ArrayList<>();
    public final List<Spot> obstructionSpots = new ArrayList<>();
    public final List<Marker> obstructionMarkers = new ArrayList<>();
    public final List<Spot> tideSpots = new ArrayList<>();
    public final List<Marker> tideMarkers = new ArrayList<>();
    public final List<Spot> currentSpots = new ArrayList<>();
    public final List<Marker> currentMarkers = new ArrayList<>();

    /**
     * Created by the first getInstance call; later calls return it unchanged and ignore their
     * argument, so a new map fragment must be passed through setFragment.
     */
    private static PoiManager mInstance;
    private MainFragment mFragment;
    private RequestQueue requestQueue;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PoiManager(Fragment fragment) {
        this.mFragment = (MainFragment) fragment;
    }

    public static PoiManager getInstance(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new PoiManager(fragment);
        }
        return mInstance;
    }

    /**
     * The next getInstance then builds a new instance with empty lists; markers held by the old
     * one are not removed here.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void setFragment(MainFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void onCameraIdle() {
        // Without a map there are no bounds to query, so nothing is loaded or cleared.
        if (mFragment == null || mFragment.googleMap == null) {
            return;
        }
        Context context = UIManager.getInstance().mActivity;
        // The south-west and north-east corners give the limits, e.g. a view from 40.1,-70.5 to
        // 40.3,-70.2 queries latitudes 40.1 to 40.3 and longitudes -70.5 to -70.2.
        LatLngBounds bounds = mFragment.googleMap.getProjection().getVisibleRegion().latLngBounds;
        double minLat = bounds.southwest.latitude;
        double minLon = bounds.southwest.longitude;
        double maxLat = bounds.northeast.latitude;
        double maxLon = bounds.northeast.longitude;

        loadLocalSpots(context, DataManager.ATN_KEY, atnSpots, atnMarkers, minLat, minLon, maxLat, maxLon);
        loadLocalSpots(context, DataManager.OBSTRUCTION_KEY, obstructionSpots, obstructionMarkers, minLat, minLon, maxLat, maxLon);
        loadRemoteSpots(context, DataManager.TIDES_KEY, "tides", tideSpots, tideMarkers, minLat, minLon, maxLat, maxLon);
        loadRemoteSpots(context, DataManager.CURRENTS_KEY, "currents", currentSpots, currentMarkers, minLat, minLon, maxLat, maxLon);
    }

    // aids to navigation and obstructions come from the local poi table
    private void loadLocalSpots(final Context context, final String key, final List<Spot> spots, final List<Marker> markers,
                                final double minLat, final double minLon, final double maxLat, final double maxLon) {
        // A kind that is switched off still goes through showSpots, with an empty list, which
        // removes its markers.
        if (!DataManager.getInstance(context).getValue(key, false)) {
            showSpots(context, key, spots, markers, new ArrayList<Spot>());
            return;
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
                databaseAccess.open();
                // Any key other than ATN_KEY reads obstructions; the bounds are passed in the
                // order north, west, south, east.
                final List<Spot> found = DataManager.ATN_KEY.equals(key)
                        ? databaseAccess.getAtNPois(maxLat, minLon, minLat, maxLon)
                        : databaseAccess.getObstructionPois(maxLat, minLon, minLat, maxLon);
                databaseAccess.close();
                // Markers are changed only on the main thread, so the result is posted there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSpots(context, key, spots, markers, found);
                    }
                });
            }
        });
    }

    // tides and currents come from the spot service
    private void loadRemoteSpots(final Context context, final String key, String type, final List<Spot> spots, final List<Marker> markers,
                                 double minLat, double minLon, double maxLat, double maxLon) {
        if (!DataManager.getInstance(context).getValue(key, false)) {
            showSpots(context, key, spots, markers, new ArrayList<Spot>());
            return;
        }
        // E.g. type tides with bounds 40.1,-70.5 to 40.3,-70.2 appends
        // ?type=tides&latmin=40.1&lonmin=-70.5&latmax=40.3&lonmax=-70.2 to the configured service
        // address.
        String url = context.getString(R.string.spot_service_url) + "?type=" + type
                + "&latmin=" + minLat + "&lonmin=" + minLon + "&latmax=" + maxLat + "&lonmax=" + maxLon;
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley delivers this on the main thread, so showSpots can add markers
                        // directly; Gson maps each array element to a Spot.
                        Spot[] found = new Gson().fromJson(response.toString(), Spot[].class);
                        showSpots(context, key, spots, markers, Arrays.asList(found));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, so the kind's current markers stay as
                        // they are.
                        Log.d("PoiManager", "spot service: " + error);
                    }
                });
        if (requestQueue == null) {
            // Made on the first remote load and then reused; it is built on the application
            // context rather than the activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // an answer for a region left behind must not replace the markers of the newer one
        requestQueue.cancelAll(key);
        // The tag is the kind's key, so cancelAll drops only the same kind's pending request, e.g.
        // a new tides load does not cancel currents.
        request.setTag(key);
        requestQueue.add(request);
    }

    // replaces a kind's markers by one per spot found; none when the kind is switched off
    private void showSpots(Context context, String key, List<Spot> spots, List<Marker> markers, List<Spot> found) {
        // Old markers are taken off the map before both lists are emptied, which keeps index i of
        // spots paired with index i of markers.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        spots.clear();
        // The setting is read again because it may have been switched off while a load was
        // running; in that case the lists stay empty.
        if (mFragment == null || mFragment.googleMap == null || !DataManager.getInstance(context).getValue(key, false)) {
            return;
        }
        for (Spot spot : found) {
            Marker marker = mFragment.googleMap.addMarker(new MarkerOptions().position(new LatLng(spot.latitude, spot.longitude)));
            spots.add(spot);
            markers.add(marker);
        }
    }

    /* Show the detail screen of a spot */
    public void handlePoiClickEvent(Spot spot) {
        // The detail screen receives the spot as JSON under the "spot" argument, through the same
        // Gson mapping used for service answers.
        Bundle bundle = new Bundle();
        bundle.putString("spot", new Gson().toJson(spot));
        UIManager.getInstance().mActivity.navController.navigate(R.id.action_mainFragment_to_poiDetailFragment, bundle);
    }
}
