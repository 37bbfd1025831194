/*
 * Runs the main chart screen: a Google Map with a boat marker, four configurable corner readouts,
 * a compass dial, a two-point ruler, a navigation line, chart tile overlays and a bulk tile
 * download. GPS fixes arrive through a GPSTracker listener and fan out to the readouts, the marker
 * and, depending on StatusManager's center mode, the camera. Sensor callbacks turn the compass,
 * the heading readouts and the boat or camera. Center, ruler and navigation state live in
 * StatusManager, and display choices are read from DataManager on each refresh. onAttach must set
 * mActivity before onCreateView, map work waits for onMapReady, and onDestroyView detaches the
 * sensor, the GPS listener and the timer.
 */
package com.mimenia.procharts.fragments.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SensorUtils;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.TileDownloadManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.provider.CustomTileProvider;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main application fragment
 */
public class MainFragment extends Fragment implements SensorEventListener, View.OnClickListener, TouchableWrapper.IGestureCallback {

    // parent
    MainActivity mActivity;

    // dialog options
    String[] longPressOptions = new String[] {"Create Waypoint", "Navigate To", "Cancel"};
    /**
     * Item labels for the boat-marker dialog. configureMyMarker replaces this array so that entry
     * 0 reads Enable or Disable to match SHOW_HEADING_LINE. The dialog handler switches on the
     * chosen index, so the order of the four entries must match its cases.
     */
    String[] myMarkerOptions = new String[] {"Disable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};
    /**
     * Items of the dialog opened by tapping the navigation line: index 0 hides the route and index
     * 1 dismisses.
     */
    String[] navigationOptions = new String[] {"Hide Route", "Cancel"};
    /**
     * Last speed converted to miles per hour, written by both speed formatters before any
     * conversion to the chosen unit.
     */
    float mSpeed;
    // map properties
    MapView mMapView;
    /**
     * Null until onMapReady assigns it. rotateCamera, which sensor events can reach early, returns
     * while it is null, and onStop skips saving while it is null.
     */
    public GoogleMap googleMap;
    /**
     * Boat marker at the GPS position. configureMyMarker removes and re-adds it when the icon or
     * heading-line setting changes, and the marker click handler compares clicked markers against
     * it with equals.
     */
    Marker myMarker;
    /**
     * Ruler endpoints picked by map taps while the ruler is enabled. Null means that point has not
     * been chosen yet, and rulerFunction resets both when the ruler is switched off.
     */
    LatLng rulerFirstLocation;
    LatLng rulerSecondLocation;
    /**
     * Markers drawn at the two ruler endpoints; removeLine removes and nulls them together with
     * rulerLine.
     */
    Marker rulerFirstMarker;
    Marker rulerSecondMarker;
    // overlay tiles
    private final HashMap<Integer, TileOverlay> tileOverlays = new HashMap<>();
    // navigate end point
    Polyline navigateLine;
    /**
     * Icons at the start and end of the navigation line. addNavigationRoute replaces them along
     * with navigateLine, and the hide-route dialog removes all three.
     */
    Marker navigationMarker1;
    Marker navigationMarker2;
    // icon ui
    ImageView centerIcon;
    /**
     * centerIcon, markIcon, trackIcon and searchIcon get this fragment as click listener in
     * initUI. rulerIcon only shows the ruler state; taps on the ruler reach onClick through the
     * rl_ruler container.
     */
    ImageView markIcon;
    ImageView trackIcon;
    ImageView searchIcon;
    ImageView rulerIcon;
    // campus ui
    ImageView campusImageView;
    /**
     * Bitmap of the compass dial. onSensorChanged rotates the dial only once both this and
     * campusImageView have been set by initUI, so early sensor events are ignored.
     */
    Bitmap campusBitmap;
    TextView campusDegreeTextView;
    /**
     * Speed label under the compass. configureCampusSpeedTextView writes it unconditionally,
     * unlike the corner speed, which depends on the corner choices.
     */
    TextView campusSpeedTextView;
    // menu corner uis
    TextView topLeftTextView, topRightTextView, bottomLeftTextView, bottomRightTextView, topLeftTypeTextView, topRightTypeTextView, bottomLeftTypeTextView, bottomRightTypeTextView;
    /**
     * Containers slid sideways by the shadow buttons in onClick; the matching is...Hidden flags
     * record which of them are off screen.
     */
    RelativeLayout topLeftContainer, topRightContainer, bottomLeftContainer, bottomRightContainer;
    // line
    Polyline rulerLine;
    /**
     * Panel showing the ruler distance in four units. drawLine makes it visible and switching the
     * ruler off in rulerFunction hides it.
     */
    LinearLayout distanceLayout;
    TextView distanceFeetTextView;
    TextView distanceMeterTextView;
    TextView distanceYardTextView;
    TextView distanceMileTextView;
    // scale
    MapScaleView scaleView;
    // flags
    boolean isTopLeftHidden = false;
    /**
     * Each flag mirrors whether its corner container is slid out. onClick flips the flag together
     * with the animation, so the two must stay in step or the next tap would slide the wrong way.
     */
    boolean isTopRightHidden = false;
    boolean isBottomLeftHidden = false;
    boolean isBottomRightHidden = false;
    // tile download
    TileDownloadManager tileDownloadManager;
    List<String> urlList;
    /**
     * Timer driving the track icon animation. It is non-null while the animation runs;
     * animateTrackButton uses that to avoid a second timer, and the frames it posts use it to drop
     * changes after a cancel.
     */
    Timer animateTimer;
    /**
     * Kept so that onDestroyView can unregister the same listener instance that trackLocation
     * registered.
     */
    GPSTracker.LocationChangeListener locationListener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored; the result is the same as calling the constructor.
     */
    public static MainFragment newInstance(String param1, String param2) {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and starts live inputs in a fixed order: the sensor and GPS listeners first,
     * then the MapView lifecycle calls, then initUI and the track restart. The MapView must
     * receive onCreate with the saved state before getMapAsync. Work that needs the map is
     * deferred to onMapReady. mActivity must already be set by onAttach, as almost every step here
     * goes through it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_main, container, false);
        // start sensor
        SensorUtils.getInstance(mActivity).startSensor(this);
        // start tracking
        trackLocation();
        // get map view
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs the host lifecycle forwarded by hand; this call, the extra onResume below
        // and the onPause, onResume, onDestroy and onLowMemory overrides do that.
        mMapView.onCreate(savedInstanceState);
        // needed to get the map to display immediately
        mMapView.onResume();
        // A failure here is only printed, and building the view continues.
        try {
            MapsInitializer.initialize(mActivity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get google map
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // googleMap is assigned before configureMapView, which reads it throughout.
                // Rotation gestures are switched off, so the bearing changes only through code
                // such as rotateCamera.
                googleMap = mMap;
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                configureMapView(view);
                // restart track session if necessary
                restartTrackIfNecessary();
            }
        });
        // configure ui
        initUI(view);
        // set fragment property for main activity
        mActivity.mainFragment = this;
        // restart track session if necessary
        restartTrackIfNecessary();
        return view;
    }

    // on background and killed state, track session should be restarted
    private void restartTrackIfNecessary() {
        // if track session was previously established, restart the same track session
        if (DataManager.getInstance(mActivity).getValue("TRACK_ACTIVE", false)) {
            // The TRACK_ACTIVE flag is cleared before startTracking. So of the two calls, in
            // onCreateView and in onMapReady, only the first restarts the session, unless
            // startTracking sets the flag again. configureIcons then updates the track icon, which
            // needs the views bound by initUI.
            DataManager.getInstance(mActivity).put("TRACK_ACTIVE", false);
            TrackManager.getInstance(this).startTracking();
            configureIcons();
        }
    }

    /**
     * Keep track location for current session
     */
    private void trackLocation() {
        // Registers one listener and keeps it for onDestroyView. Each fix refreshes the compass
        // speed, each corner readout type except heading, and the marker position. The camera
        // follows the fix in CENTER_STATUS2 and turns to the compass azimuth in CENTER_STATUS3.
        // Other modes leave the camera alone.
        GPSTracker.getInstance(mActivity).addLocationListener(locationListener = new GPSTracker.LocationChangeListener() {
            @Override
            public void locationChanged(Location location) {
                configureCampusSpeedTextView();
                configureSpeedTextView();
                configureCoordinateTextView();
                configureBearingToDestination();
                configureDistanceToDestination();
                configureTimeToDestination();
                configureEtaDestination();
                moveMarker();
                // based on current center status, move center accordingly
                if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS2) {
                    moveCamera();
                }
                if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3) {
                    rotateCamera(SensorUtils.getInstance(mActivity).mAzimuth);
                }
            }
        });
    }

    /**
     * Configures google map
     */
    private void configureMapView(View view) {
        // Basemap index 0, 1 or 2 selects satellite, hybrid or terrain; any other value leaves the
        // map's default type in place.
        int selectedBasemapValue = DataManager.getInstance(mActivity).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT);
        switch (selectedBasemapValue){
            case 0: // Satellite
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 1: // Hybrid
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 2: // Terrain
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
        }
        //configure my marker
        configureMyMarker();
        // configure start status
        configureInitialStatus();
        // start current position by fetching last location value
        LatLng currentLocation = StatusManager.getInstance(mActivity).getMapCenterPostion();
        // configure google map
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(currentLocation)      // Sets the center of the map to current location
                .zoom(StatusManager.getInstance(mActivity).getMapZoomLevel())                // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        // The camera starts from the center and zoom held by StatusManager and moves there without
        // animation. The scale bar is primed from the same position so it is right before any
        // camera callback fires.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        scaleView = view.findViewById(R.id.scaleView);
        // Distance index 1 shows a metric scale bar; 0, 2 and any other value show miles.
        int selectedDistanceUnit = DataManager.getInstance(mActivity).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT);
        switch(selectedDistanceUnit){
            case 0:
                scaleView.milesOnly();
                break;
            case 1:
                scaleView.metersOnly();
                break;
            case 2:
                scaleView.milesOnly();
                break;
            default:
                scaleView.milesOnly();
                break;
        }
        scaleView.setOutlineEnabled(true);
        scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        // Camera-idle events go to PoiManager. Move and change events only resize the scale bar,
        // whose length depends on both the zoom and the latitude.
        googleMap.setOnCameraIdleListener(PoiManager.getInstance(this));
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            public void onCameraMove() {
                CameraPosition mCameraPosition = googleMap.getCameraPosition();
                scaleView.update(mCameraPosition.zoom, mCameraPosition.target.latitude);
            }
        });
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition mCameraPosition) {
                scaleView.update(mCameraPosition.zoom, mCameraPosition.target.latitude);
            }
        });
        // remove navigation on line click
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                // navigateLine is made clickable in addNavigationRoute. Clicks on any other
                // polyline fall through without a dialog.
                if (polyline.equals(navigateLine)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setItems(navigationOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:// hide route
                                    // Navigation is switched off in StatusManager first, so the
                                    // four destination readouts refreshed just after pick up the
                                    // inactive state. The fields still hold the removed objects,
                                    // which addNavigationRoute removes again before drawing new
                                    // ones.
                                    StatusManager.getInstance(mActivity).configureNavigation(false);
                                    navigateLine.remove();
                                    navigationMarker1.remove();
                                    navigationMarker2.remove();
                                    configureBearingToDestination();
                                    configureDistanceToDestination();
                                    configureTimeToDestination();
                                    configureEtaDestination();
                                    break;

                                case 1: // cancel
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    alertDialogBuilder.show();

                }
            }
        });
        // on waypoint marker click, show options
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The checks are not exclusive: a marker present in several lists runs each
                // matching handler. Each point-of-interest marker list is parallel to its spot
                // list, and the marker's index picks the spot, so both lists must keep the same
                // order and length.
                if (WaypointManager.getInstance(MainFragment.this).waypointMarkers.contains(marker)) {
                    WaypointManager.getInstance(MainFragment.this).handleWaypointClickEvent(marker);
                }
                if (PoiManager.getInstance(MainFragment.this).atnMarkers.contains(marker)) {
                    int index = PoiManager.getInstance(MainFragment.this).atnMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this).handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).atnSpots.get(index));
                }
                if (PoiManager.getInstance(MainFragment.this).obstructionMarkers.contains(marker)) {
                    int index = PoiManager.getInstance(MainFragment.this).obstructionMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this).handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).obstructionSpots.get(index));
                }
                if (PoiManager.getInstance(MainFragment.this).tideMarkers.contains(marker)) {
                    int index = PoiManager.getInstance(MainFragment.this).tideMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this).handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).tideSpots.get(index));
                }
                if (PoiManager.getInstance(MainFragment.this).currentMarkers.contains(marker)) {
                    int index = PoiManager.getInstance(MainFragment.this).currentMarkers.indexOf(marker);
                    PoiManager.getInstance(MainFragment.this).handlePoiClickEvent(PoiManager.getInstance(MainFragment.this).currentSpots.get(index));
                }
                // Besides the waypoint and point-of-interest handlers, the boat marker opens its
                // own option dialog.
                if (marker.equals(myMarker)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setItems(myMarkerOptions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case 0:// on/off heading
                                    // The toggled setting is saved, and configureMyMarker rebuilds
                                    // the marker with the matching icon and relabels option 0.
                                    if(DataManager.getInstance(mActivity).getValue("SHOW_HEADING_LINE",false)){
                                        DataManager.getInstance(mActivity).put("SHOW_HEADING_LINE", false);
                                    }
                                    else {
                                        DataManager.getInstance(mActivity).put("SHOW_HEADING_LINE", true);
                                    }
                                    configureMyMarker();
                                    break;

                                case 1: // navigate to chart
                                    // Index 1 opens the chart screen.
                                    mActivity.navController.navigate(R.id.action_mainFragment_to_chartFragment);
                                    break;
                                case 2: // waypoint
                                    WaypointManager.getInstance(MainFragment.this).createWaypoint(myMarker.getPosition());
                                    break;
                                case 3: // cancel
                                   dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    alertDialogBuilder.show();
                }
                // Returning true consumes each marker click, so the map does not apply its default
                // behaviour of centering on the marker and opening an info window.
                return true;
            }
        });
        // on map click set ruler marker
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps are recorded only while the ruler is enabled. The first tap stores a point,
                // the second draws, and later taps shift the second point into the first: taps at
                // A, B and C show A to B, then B to C.
                if (StatusManager.getInstance(mActivity).rulerStatus == StatusManager.RulerStatus.RULER_ENABLED) {
                    if (rulerFirstLocation == null) {
                        rulerFirstLocation = latLng;
                    } else if (rulerSecondLocation == null) {
                        rulerSecondLocation = latLng;
                        drawLine();
                    } else {
                        rulerFirstLocation = rulerSecondLocation;
                        rulerSecondLocation = latLng;
                        drawLine();
                    }
                }
            }
        });
        // long press to show menu options
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                // A long press offers a waypoint or navigation to the pressed point; index 2 just
                // closes. Navigation goes through startNavigation, so it is subject to the
                // subscription check.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                alertDialogBuilder.setTitle(R.string.search_question);
                alertDialogBuilder.setItems(longPressOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0: // waypoint
                                WaypointManager.getInstance(MainFragment.this).createWaypoint(latLng);
                                break;
                            case 1: // navigate to
                                startNavigation(latLng.latitude, latLng.longitude);
                                break;
                            case 2:
                                dialog.dismiss();
                        }
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }

    // create a new marker at current location
    private void configureMyMarker() {
        // Removing the old marker first keeps one boat marker on the map. The new one is placed at
        // the current GPS fix with anchor 0.5, 0.5, so rotations turn it about its middle.
        if (myMarker != null) {
            myMarker.remove();
        }
        LatLng latLng = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(), GPSTracker.getInstance(mActivity).getLongitude());
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBoatBitmap())).anchor(0.5f, 0.5f);
        myMarker = googleMap.addMarker(markerOptions);

        // The label of option 0 follows the saved setting, so the dialog offers the opposite
        // state.
        if (DataManager.getInstance(mActivity).getValue("SHOW_HEADING_LINE", false)){
            myMarkerOptions = new String[] {"Disable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};
        }
        else {
            myMarkerOptions = new String[] {"Enable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"};
        }
    }

    /**
     * Picks the boat drawable by the saved icon index, from the heading-line array when that
     * setting is on, and scales it to 45 dp tall. The saved index must be valid in both arrays,
     * since either may be read.
     */
    private Bitmap getBoatBitmap() {
        int selectedIcon = DataManager.getInstance(mActivity).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT);

        int BoatSize = 45;
        Bitmap boatIcon;
        int mapResourceId;

        if (DataManager.getInstance(mActivity).getValue("SHOW_HEADING_LINE", false))
            mapResourceId = DataManager.BOAT_ICON_HEADING_ARRAY[selectedIcon];
        else
            mapResourceId = DataManager.BOAT_ICON_ARRAY[selectedIcon];

        // The cast expects the resource to load as a BitmapDrawable.
        Drawable drawable = getResources().getDrawable(mapResourceId);
        boatIcon = ((BitmapDrawable) drawable).getBitmap();
        // width keeps the image's whole-number aspect ratio
        int width = ((boatIcon.getWidth() / boatIcon.getHeight()) * BoatSize);
        // With integer division, a 90 by 45 pixel image gives ratio 2 and a width of 90 dp, while
        // a 60 by 45 image gives ratio 1 and 45 dp. Both sizes are then converted to pixels for
        // the screen density.
        return Bitmap.createScaledBitmap(boatIcon, UIUtility.dpToPx(mActivity,width), UIUtility.dpToPx(mActivity,BoatSize), false);
    }

    // remove ruler line and markers
    private void removeLine() {
        // Clears the ruler drawing but keeps the stored endpoints, so drawLine can call it and
        // then redraw from the same points.
        if (rulerLine != null) {
            rulerLine.remove();
            rulerLine = null;
        }
        if (rulerFirstMarker != null) {
            rulerFirstMarker.remove();
            rulerFirstMarker = null;
        }
        if (rulerSecondMarker != null) {
            rulerSecondMarker.remove();
            rulerSecondMarker = null;
        }
    }

    // draw ruler line
    private void drawLine() {
        // Requires both endpoints to be set. Old graphics are removed first, so each redraw leaves
        // one line and two markers. The line sits at zIndex 10, below the navigation line at 12.
        removeLine();

        MarkerOptions marker1 = new MarkerOptions().position(rulerFirstLocation).icon(BitmapDescriptorFactory.fromResource(R.mipmap.measure_annotation)).anchor(0.5f, 0.5f);

        MarkerOptions marker2 = new MarkerOptions().position(rulerSecondLocation).icon(BitmapDescriptorFactory.fromResource(R.mipmap.measure_annotation)).anchor(0.5f, 0.5f);

        rulerFirstMarker = googleMap.addMarker(marker1);
        rulerSecondMarker = googleMap.addMarker(marker2);

        rulerLine = googleMap.addPolyline(new PolylineOptions()
                .add(rulerFirstLocation, rulerSecondLocation)
                .width(10)
                .zIndex(10)
                .color(getResources().getColor(R.color.colorRulerView)));

        // The endpoints are wrapped as Location objects because GPSTracker.getDistance takes
        // Locations. Its result goes to four formatters that take meters.
        Location source = new Location("");
        source.setLatitude(rulerFirstLocation.latitude);
        source.setLongitude(rulerFirstLocation.longitude);
        Location dest = new Location("");
        dest.setLatitude(rulerSecondLocation.latitude);
        dest.setLongitude(rulerSecondLocation.longitude);

        distanceFeetTextView.setText(UnitUtils.getFeetDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(source,dest)));
        distanceMeterTextView.setText(UnitUtils.getMetersDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(source,dest)));
        distanceYardTextView.setText(UnitUtils.getYardsDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(source,dest)));
        distanceMileTextView.setText(UnitUtils.getMilesDistanceStringFromMeter(mActivity, GPSTracker.getInstance(mActivity).getDistance(source, dest)));
        distanceLayout.setVisibility(View.VISIBLE);
    }

    // remove overlay chart tiles from map
    private void clearOverlays() {
        // Removes each overlay from the map and then from the HashMap through the iterator, which
        // avoids a ConcurrentModificationException while emptying the map during the loop.
        Iterator<Map.Entry<Integer, TileOverlay> > itr = tileOverlays.entrySet().iterator();
        while (itr.hasNext()) {
            itr.next().getValue().remove();
            itr.remove();
        }
    }

    // based on chart selection, overlay tiles should be presented on the map
    private void configureOverlayTiles() {
        // clear current overlays
        clearOverlays();
        // At most one overlay is active. The old ones are cleared, and a saved CHART_OVERLAY index
        // from 1 to 9 creates a CustomTileProvider with that index, stored under the same key.
        // Index 0 or any other value leaves no overlay. The DISPLAY_DOWNLOADED flag is passed to
        // each provider created.
        boolean displayDownloaded = DataManager.getInstance(mActivity).getValue("DISPLAY_DOWNLOADED", false);
        switch (DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)) {
            case 0:
                // no overlay tiles
                break;
            case 1:
                // NOAA RNC
                TileProvider noaaRncTileProvider = new CustomTileProvider(1,displayDownloaded);
                tileOverlays.put(1, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(noaaRncTileProvider)));
                break;
            case 2:
                // NOAA ENC
                TileProvider noaaEncTileProvider = new CustomTileProvider(2,displayDownloaded);
                tileOverlays.put(2, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(noaaEncTileProvider)));
                break;
            case 3:
                // GLOBAL
                TileProvider globalTileProvider = new CustomTileProvider(3,displayDownloaded);
                tileOverlays.put(3, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(globalTileProvider)));
                break;
            case 4:
                TileProvider oceanTileProvider = new CustomTileProvider(4,displayDownloaded);
                tileOverlays.put(4, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(oceanTileProvider)));
                break;
            case 5:
                TileProvider transparentTileProvider = new CustomTileProvider(5,displayDownloaded);
                tileOverlays.put(5, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(transparentTileProvider)));
                break;
            case 6:
                TileProvider marineChartTileProvider = new CustomTileProvider(6,displayDownloaded);
                tileOverlays.put(6, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(marineChartTileProvider)));
                break;
            case 7:
                TileProvider seaChartsTileProvider = new CustomTileProvider(7,displayDownloaded);
                tileOverlays.put(7, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(seaChartsTileProvider)));
                break;
            case 8:
                // USGS Topo
                TileProvider seasUSGSTileProvider = new CustomTileProvider(8,displayDownloaded);
                tileOverlays.put(8, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(seasUSGSTileProvider)));
                break;
            case 9:
                // Brazil
                TileProvider seasBrazilTileProvider = new CustomTileProvider(9,displayDownloaded);
                tileOverlays.put(9, googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(seasBrazilTileProvider)));
                break;
        }
    }

    /**
     * After navigation indication has started, route should be added to the map
     * */
    private void addNavigationRoute() {
        // Does nothing unless StatusManager reports active navigation. The old line and markers
        // are removed first, so repeated calls do not stack routes. The line runs from the current
        // GPS fix to the saved destination at zIndex 12, above the ruler, and is made clickable
        // for the hide-route dialog.
        if (StatusManager.getInstance(mActivity).getNavigationStatus()){
            if(navigateLine != null)
                navigateLine.remove();
            if(navigationMarker1 != null)
                navigationMarker1.remove();
            if(navigationMarker2 != null)
                navigationMarker2.remove();
            LatLng so = new LatLng(GPSTracker.getInstance(mActivity).latitude, GPSTracker.getInstance(mActivity).longitude);
            LatLng des = StatusManager.getInstance(mActivity).getNavigationDest();
            navigateLine = googleMap.addPolyline(new PolylineOptions()
                    .add(so, des)
                    .width(10)
                    .color(getResources().getColor(R.color.colorPink))
                    .zIndex(12));
            navigateLine.setClickable(true);

            MarkerOptions mOptions1 = new MarkerOptions().position(new LatLng(so.latitude, so.longitude));
            MarkerOptions mOptions2 = new MarkerOptions().position(new LatLng(des.latitude, des.longitude));

            mOptions1.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navigate)).anchor(0.5f, 0.5f);
            mOptions2.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_navigate)).anchor(0.5f, 0.5f);

            navigationMarker1 = googleMap.addMarker(mOptions1);
            navigationMarker2 = googleMap.addMarker(mOptions2);

            // The destination readouts are refreshed once the route exists.
            configureBearingToDestination();
            configureDistanceToDestination();
            configureTimeToDestination();
            configureEtaDestination();
        }
    }

    // Movement of current position
    private void moveMarker() {
        // Only moves the marker; the caller moves the camera according to the center mode. Before
        // the map is ready myMarker is null and the fix is ignored here.
        LatLng latLng = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(), GPSTracker.getInstance(mActivity).getLongitude());
        if (myMarker != null) {
            myMarker.setPosition(latLng);
        }
    }

    //move camera based on gps location
    private void moveCamera() {
        // The camera animates to the fix unless either coordinate is exactly 0.0, in which case it
        // stays where it is.
        LatLng latLng = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(), GPSTracker.getInstance(mActivity).getLongitude());
        if (latLng.latitude != 0.0 && latLng.longitude != 0.0) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    // rotate camera based on sensor value
    public void rotateCamera(float azimuth) {
        // Nothing to turn before the map is ready
        if (googleMap == null || myMarker == null) return;
        // The camera is centered on the fix with its bearing set to the azimuth and the current
        // zoom kept, applied at once with moveCamera. The boat gets a fixed -90 degree rotation
        // while the map turns beneath it. In other modes onSensorChanged uses azimuth minus 90
        // instead, which is -60 at azimuth 30.
        LatLng latLng = new LatLng(GPSTracker.getInstance(mActivity).getLatitude(), GPSTracker.getInstance(mActivity).getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to current location
                .bearing(azimuth)                // Sets the orientation of the camera to the given azimuth
                .zoom(googleMap.getCameraPosition().zoom)
                .build();                   // Creates a CameraPosition from the builder
        myMarker.setPosition(latLng);
        myMarker.setRotation(-90);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Start navigation indication based on entered lat and long values
     * */
    public void startNavigation(double lat, double lon){
        // When validateExpiration returns true, the subscription alert is shown and no navigation
        // starts. Otherwise StatusManager stores the destination and the route is drawn.
        if(SubscriptionManager.getInstance().validateExpiration())
            SubscriptionManager.getInstance().showSubscriptionAlert(null);
        else {
            StatusManager.getInstance(mActivity).startNavigation(lat,lon);
            addNavigationRoute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts these again for the next view
        SensorUtils.getInstance(mActivity).stopSensor(this);
        GPSTracker.getInstance(mActivity).removeLocationListener(locationListener);
        // Cancelling and nulling the timer also makes any frame already posted by it skip its icon
        // change.
        if (animateTimer != null) {
            animateTimer.cancel();
            animateTimer = null;
        }
    }

    /**
     * The MapView is destroyed with the fragment itself, after the view-level cleanup in
     * onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Binds views, wires click listeners and fills the first readouts. The download button is
     * looked up in the activity window because it lives in the custom action bar set just above,
     * so that bar must be configured first.
     */
    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(true, R.string.app_name);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_main);

        View navigationView = mActivity.getWindow().getDecorView();

        ImageView imv = navigationView.findViewById(R.id.imv_download);
        imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadChart();
            }
        });

        // ui for campus view
        campusImageView = view.findViewById(R.id.imv_campus);
        // The compass drawable must load as a BitmapDrawable for this cast. The bitmap serves only
        // as a readiness check in onSensorChanged.
        campusBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_campus_rate)).getBitmap();
        campusDegreeTextView = view.findViewById(R.id.txv_campus_degree);
        campusSpeedTextView = view.findViewById(R.id.txv_campus_speed);

        // ui for menu corners
        topLeftTextView = view.findViewById(R.id.txv_topLeft);
        topRightTextView = view.findViewById(R.id.txv_topRight);
        bottomLeftTextView = view.findViewById(R.id.txv_bottomLeft);
        bottomRightTextView = view.findViewById(R.id.txv_bottomRight);

        topLeftTypeTextView = view.findViewById(R.id.txv_topleft_type);
        topRightTypeTextView = view.findViewById(R.id.txv_topright_type);
        bottomLeftTypeTextView = view.findViewById(R.id.txv_bottomleft_type);
        bottomRightTypeTextView = view.findViewById(R.id.txv_bottomright_type);

        topLeftContainer = view.findViewById(R.id.rl_topleft_container);
        topRightContainer = view.findViewById(R.id.rl_topright_container);
        bottomLeftContainer = view.findViewById(R.id.rl_bottomleft_container);
        bottomRightContainer = view.findViewById(R.id.rl_bottomright_container);

        // ui for icons
        centerIcon = view.findViewById(R.id.imv_center);
        markIcon = view.findViewById(R.id.imv_mark);
        trackIcon = view.findViewById(R.id.imv_track);
        searchIcon = view.findViewById(R.id.imv_search);
        rulerIcon = view.findViewById(R.id.imv_ruler);

        // ui for line distance
        distanceLayout = view.findViewById(R.id.rl_distance);
        distanceFeetTextView = view.findViewById(R.id.txv_distance_feet);
        distanceMeterTextView = view.findViewById(R.id.txv_distance_meters);
        distanceYardTextView = view.findViewById(R.id.txv_distance_yards);
        distanceMileTextView = view.findViewById(R.id.txv_distance_miles);

        // Clicks on icons, corner panels and shadows all reach onClick, which switches on the view
        // id.
        centerIcon.setOnClickListener(this);
        markIcon.setOnClickListener(this);
        trackIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        view.findViewById(R.id.rl_ruler).setOnClickListener(this);

        // The map container reports drag and long-press gestures to onDrag and onLongPress.
        TouchableWrapper touchableWrapper = view.findViewById(R.id.map_container);
        touchableWrapper.setOnDragListener(this);

        view.findViewById(R.id.rl_topleft_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_topright_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomleft_shadow).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomright_shadow).setOnClickListener(this);

        view.findViewById(R.id.rl_topleft).setOnClickListener(this);
        view.findViewById(R.id.rl_topright).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomleft).setOnClickListener(this);
        view.findViewById(R.id.rl_bottomright).setOnClickListener(this);

        // configure menu corner
        configureCornerMenus();

        // initial state for the center icon
        configureIcons();
        // configure campus speed for map compass
        configureCampusSpeedTextView();
    }

    // configure menu corner
    private void configureCornerMenus() {
        // Each corner reads its own saved type, with defaults speed (0), coordinates (1), heading
        // (6) and bearing to destination (2). The key strings must match those in each refresh
        // method and in onClick exactly, or a corner would read a different setting than the one
        // saved.
        configureCornerMenus(topLeftTextView, topLeftTypeTextView, DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0));
        configureCornerMenus(topRightTextView, topRightTypeTextView, DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1));
        configureCornerMenus(bottomLeftTextView, bottomLeftTypeTextView, DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6));
        configureCornerMenus(bottomRightTextView, bottomRightTypeTextView, DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2));
    }

    // configure menu corner (helper)
    private void configureCornerMenus(TextView valueTextView, TextView typeTextView, int type) {
        // Sets the text sizes and label for one corner, then calls the matching refresh. That
        // refresh rechecks all four keys to find the corners showing its type. Returns early when
        // detached; types outside 0 to 6 leave the corner as it was.
        if (mActivity == null) {
            return;
        }
        switch (type) {
            case 0:
                valueTextView.setTextSize(12.0f);
                valueTextView.setLines(1);
                configureSpeedTextView();
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("Speed");
                break;
            case 1:
                valueTextView.setTextSize(12.0f);
                valueTextView.setLines(2);
                typeTextView.setTextSize(12.0f);
                configureCoordinateTextView();
                typeTextView.setText("Coordniates");
                break;
            case 2:
                valueTextView.setTextSize(18.0f);
                valueTextView.setLines(1);
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("Brg Dest");
                configureBearingToDestination();
                break;
            case 3:
                valueTextView.setTextSize(18.0f);
                valueTextView.setLines(1);
                valueTextView.setText("---");
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("Dist Dest");
                configureDistanceToDestination();
                break;
            case 4:
                valueTextView.setTextSize(18.0f);
                valueTextView.setLines(1);
                valueTextView.setText("---");
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("Time Dest");
                configureTimeToDestination();
                break;
            case 5:
                valueTextView.setTextSize(18.0f);
                valueTextView.setLines(1);
                valueTextView.setText("---");
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("ETA Dest");
                configureEtaDestination();
                break;
            case 6:
                valueTextView.setTextSize(24.0f);
                valueTextView.setLines(1);
                configureHeadingView();
                typeTextView.setTextSize(18.0f);
                typeTextView.setText("Heading");
                break;
        }
    }

    // configure heading
    private void configureHeadingView() {
        // Writes the integer azimuth plus a degree sign into each corner whose saved type is 6.
        // Sensor events call it, so it checks for a detached fragment.
        if (mActivity != null) {
            if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 6) {
                topLeftTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 6) {
                topRightTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 6) {
                bottomLeftTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
            if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 6) {
                bottomRightTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth) + getResources().getString(R.string.degree));
            }
        }
    }

    // configure speed
    private void configureSpeedTextView() {
        // The tracker speed is multiplied by 2.23694, the factor from meters per second to miles
        // per hour, then converted to the chosen unit: 0 mph, 1 kph, 2 knots. The result goes to
        // each corner whose type is 0.
        mSpeed = (float) GPSTracker.getInstance(mActivity).speed * 2.23694f;
        String speedText;
        String speedUnit;

        int unit = DataManager.getInstance(mActivity).getValue("SPEED", DataManager.SPEED_DEFAULT);
        switch (unit) {
            // mph
            case 0: {
                speedText = String.format("%.1f", mSpeed);
                speedUnit = "mph";
                break;
            }
            // kph
            case 1: {
                speedText = String.format("%.1f", Utils.convertMPhToKph(mSpeed));
                speedUnit = "kph";
                break;
            }
            // knots
            case 2: {
                speedText = String.format("%.1f", Utils.convertMPhToKnots(mSpeed));
                speedUnit = "knots";
                break;
            }
            default: {
                speedText = "";
                speedUnit = "";
                break;
            }
        }
        // The span offsets assume the formatted number contains exactly one decimal separator,
        // '.' or the locale's ','. For example, 5 m/s becomes "11.2 mph", which splits into "11"
        // and "2". The integer digits [0,2) are drawn at 2x and the decimals [3,4) at 1.5x. The
        // unit keeps normal size.
        String[] speedTextParts = speedText.split("[.,]");
        String speedFinalText = speedText + " " + speedUnit;
        SpannableString speedSpannable = new SpannableString(speedFinalText);
        speedSpannable.setSpan(new RelativeSizeSpan(2f), 0,speedTextParts[0].length(), 0); // set size
        speedSpannable.setSpan(new RelativeSizeSpan(1.5f), speedTextParts[0].length() + 1,speedText.length(), 0); // set size
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 0) {
            topLeftTextView.setText(speedSpannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 0) {
            topRightTextView.setText(speedSpannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 0) {
            bottomLeftTextView.setText(speedSpannable);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 0) {
            bottomRightTextView.setText(speedSpannable);
        }
    }

    // configure speed for campus
    private void configureCampusSpeedTextView() {
        // Same formatting and size spans as configureSpeedTextView, but the result goes only to
        // the compass speed label, independent of the corner choices.
        mSpeed = (float) GPSTracker.getInstance(mActivity).speed * 2.23694f;
        String speedText;
        String speedUnit;
        int unit = DataManager.getInstance(mActivity).getValue("SPEED", DataManager.SPEED_DEFAULT);
        switch (unit) {
            // mph
            case 0: {
                speedText = String.format("%.1f", mSpeed);
                speedUnit = "mph";
                break;
            }
            // kph
            case 1: {
                speedText = String.format("%.1f", Utils.convertMPhToKph(mSpeed));
                speedUnit = "kph";
                break;
            }
            // knots
            case 2: {
                speedText = String.format("%.1f", Utils.convertMPhToKnots(mSpeed));
                speedUnit = "knots";
                break;
            }
            default: {
                speedText = "";
                speedUnit = "";
                break;
            }
        }
        String[] speedTextParts = speedText.split("[.,]");
        String speedFinalText = speedText + " " + speedUnit;
        SpannableString speedSpannable = new SpannableString(speedFinalText);
        speedSpannable.setSpan(new RelativeSizeSpan(2f), 0,speedTextParts[0].length(), 0); // set size
        speedSpannable.setSpan(new RelativeSizeSpan(1.5f), speedTextParts[0].length() + 1,speedText.length(), 0); // set size
        campusSpeedTextView.setText(speedSpannable);
    }

    // configure coordinate
    private void configureCoordinateTextView() {
        // Latitude and longitude are formatted according to the user's settings and joined on two
        // lines, which is why the coordinate corner type gives its value view two lines.
        final String result = UnitUtils.getLatitudeWithSettings(mActivity, GPSTracker.getInstance(mActivity).latitude) + "\n" + UnitUtils.getLongitudeWithSettings(mActivity, GPSTracker.getInstance(mActivity).longitude );
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 1) {
            topLeftTextView.setText(result);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 1 ) {
            topRightTextView.setText(result);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 1 ) {
            bottomLeftTextView.setText(result);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 1 ) {
            bottomRightTextView.setText(result);
        }
    }

    // configure bearing
    private void configureBearingToDestination() {
        // The four destination refreshes share one pattern: StatusManager supplies a ready string,
        // and it is written to each corner whose type matches, 2 for bearing, 3 distance, 4 time
        // and 5 ETA.
        String bearingResult = StatusManager.getInstance(mActivity).getBearingDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 2) {
            topLeftTextView.setText(bearingResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 2) {
            topRightTextView.setText(bearingResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 2) {
            bottomLeftTextView.setText(bearingResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 2) {
            bottomRightTextView.setText(bearingResult);
        }
    }

    // configure distance
    private void configureDistanceToDestination() {
        // Distance to destination for corners of type 3; refreshed on each fix and when navigation
        // starts or stops.
        String distanceResult = StatusManager.getInstance(mActivity).getDistanceDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 3) {
            topLeftTextView.setText(distanceResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 3) {
            topRightTextView.setText(distanceResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 3) {
            bottomLeftTextView.setText(distanceResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 3) {
            bottomRightTextView.setText(distanceResult);
        }
    }

    // configure time
    private void configureTimeToDestination() {
        // Time to destination for corners of type 4; refreshed on the same occasions as the
        // distance.
        String timeResult = StatusManager.getInstance(mActivity).getTimeDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 4) {
            topLeftTextView.setText(timeResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 4) {
            topRightTextView.setText(timeResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 4) {
            bottomLeftTextView.setText(timeResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 4) {
            bottomRightTextView.setText(timeResult);
        }
    }

    // configure eta
    private void configureEtaDestination() {
        // ETA for corners of type 5; refreshed on the same occasions as the other destination
        // readouts.
        String etaResult = StatusManager.getInstance(mActivity).getEtaDestination();
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LEFT_KEY", 0) == 5) {
            topLeftTextView.setText(etaResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_TOP_LIGHT_KEY", 1) == 5) {
            topRightTextView.setText(etaResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_LEFT_KEY ", 6) == 5) {
            bottomLeftTextView.setText(etaResult);
        }
        if (DataManager.getInstance(mActivity).getValue("CORNER_BOTTOM_RIGHT_KEY", 2) == 5) {
            bottomRightTextView.setText(etaResult);
        }
    }

    // configure waypoint and poi markers at initial stage
    private void configureInitialStatus() {
        // Runs from configureMapView once googleMap exists. The managers receive this fragment,
        // then the saved track line, the waypoints, the chart overlay and any active navigation
        // route are drawn.
        TrackManager.getInstance(this).setFragment(this);
        PoiManager.getInstance(this).setFragment(this);
        WaypointManager.getInstance(this).setFragment(this);
        TrackManager.getInstance(this).drawInitialTrackLine();
        WaypointManager.getInstance(this).addWaypoints();
        configureOverlayTiles();
        addNavigationRoute();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The host must be MainActivity, or this cast throws. Nearly every method reads mActivity, so
     * it must be set before onCreateView runs.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }
    /**
     * After detach mActivity is null; configureCornerMenus and configureHeadingView return early
     * in that case.
     */
    @Override
    public void onDetach(){
        super.onDetach();
        mActivity = null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // internal listener - sensor event
    @Override
    public void onSensorChanged(SensorEvent event) {
        // rotate campus
        if (campusImageView != null && campusBitmap != null) {
            // The dial turns by minus the azimuth: at azimuth 90 it is rotated by -90.
            campusImageView.setRotation(-SensorUtils.getInstance(mActivity).mAzimuth);
        }
        // rotate degree
        if (campusDegreeTextView != null) {
            campusDegreeTextView.setText(Integer.toString(SensorUtils.getInstance(mActivity).mAzimuth));
        }
        // rotate camera for status 3
        if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3) {
            // if center in the center of boat
            rotateCamera(SensorUtils.getInstance(mActivity).mAzimuth);
        }
        else {
            // rotate boat
            if (myMarker != null) {
                // Outside CENTER_STATUS3 the map keeps its bearing and the boat icon turns
                // instead, offset by -90 degrees.
                myMarker.setRotation(SensorUtils.getInstance(mActivity).mAzimuth - 90);
            }
        }
        // rotate heading
        configureHeadingView();
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // internal listener - click event
    @Override
    public void onClick(final View v) {
        // The four corner panels share one dialog. The chosen index is stored as that corner's
        // type unless it is the last entry, which closes without saving. configureCornerMenus then
        // redraws all corners.
        switch (v.getId()) {
            case R.id.rl_topleft:
            case R.id.rl_topright:
            case R.id.rl_bottomleft:
            case R.id.rl_bottomright: {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                alertDialogBuilder.setTitle("Display");
                alertDialogBuilder.setItems(DataManager.MAIN_MAP_OPTIONS_ARRAY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DataManager.MAIN_MAP_OPTIONS_ARRAY.length - 1) {
                            switch (v.getId()) {
                                case R.id.rl_topleft: {
                                    DataManager.getInstance(mActivity).put("CORNER_TOP_LEFT_KEY", which);
                                    break;
                                }
                                case R.id.rl_topright: {
                                    DataManager.getInstance(mActivity).put("CORNER_TOP_LIGHT_KEY", which);
                                    break;
                                }
                                case R.id.rl_bottomleft: {
                                    DataManager.getInstance(mActivity).put("CORNER_BOTTOM_LEFT_KEY ", which);
                                    break;
                                }
                                case R.id.rl_bottomright: {
                                    DataManager.getInstance(mActivity).put("CORNER_BOTTOM_RIGHT_KEY", which);
                                    break;
                                }
                            }
                            configureCornerMenus();
                        }
                    }
                });
                alertDialogBuilder.show();
                break;
            }
            case R.id.imv_center: {
                centerFunction();
                break;
            }
            case R.id.imv_mark: {
                markFunction();
                break;
            }
            case R.id.imv_track: {
                // Tracking is gated on the subscription: a true result from validateExpiration
                // shows the alert instead of toggling the track.
                if (SubscriptionManager.getInstance().validateExpiration())
                    SubscriptionManager.getInstance().showSubscriptionAlert(this);
                else trackFunction();
                break;
            }
            case R.id.imv_search: {
                searchFunction();
                break;
            }
            case R.id.rl_topleft_shadow: {
                if (isTopLeftHidden) {
                    // Left-side panels slide 90 dp to the left and right-side panels 90 dp to the
                    // right; a translation of 0 brings them back.
                    topLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isTopLeftHidden = false;
                } else {
                    topLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, -90));
                    isTopLeftHidden = true;
                }
                break;
            }
            case R.id.rl_topright_shadow: {
                if (isTopRightHidden) {
                    topRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isTopRightHidden = false;
                } else {
                    topRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 90));
                    isTopRightHidden = true;
                }
                break;
            }
            case R.id.rl_bottomleft_shadow: {
                if (isBottomLeftHidden) {
                    bottomLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isBottomLeftHidden = false;
                } else {
                    bottomLeftContainer.animate().translationX(UIUtility.dpToPx(mActivity, -90));
                    isBottomLeftHidden = true;
                }
                break;
            }
            case R.id.rl_bottomright_shadow: {
                if (isBottomRightHidden) {
                    bottomRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 0));
                    isBottomRightHidden = false;
                } else {
                    bottomRightContainer.animate().translationX(UIUtility.dpToPx(mActivity, 90));
                    isBottomRightHidden = true;
                }
                break;
            }
            case R.id.rl_ruler: {
                rulerFunction();
                break;
            }
        }
    }

    // center function
    private void centerFunction() {
        // Each tap advances the center mode 0 to 1 to 2 to 3 and back to 1. Modes 0 to 2 recenter
        // on the fix, while leaving mode 3 resets the bearing to north through rotateCamera(0). A
        // drag drops any follow mode back to 0 in onDrag. The icon is refreshed at the end.
        switch (StatusManager.getInstance(mActivity).centerStatus) {
            case CENTER_STATUS0: {
                // center on current position
                moveCamera();
                // change to status 1
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS1;
                break;
            }
            case CENTER_STATUS1: {
                // center on current position
                moveCamera();
                // change to status 2
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS2;
                break;
            }
            case CENTER_STATUS2: {
                // center on current position
                moveCamera();
                // change to status 3
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS3;
                // Rotation gestures stay off on entering and leaving mode 3, as in onMapReady and
                // onDrag.
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                break;
            }
            case CENTER_STATUS3: {
                // center on current position
                rotateCamera(0.0f);
                // change to status 1
                StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS1;
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                break;
            }
        }
        configureIcons();
    }

    // mark function to show an waypoint editing
    private void markFunction() {
        // Sets DataManager's waypoint icon to the default entry before opening the create-waypoint
        // screen, which receives a bundle under the waypoint key.
        Bundle bundle = new Bundle();
        bundle.putString("waypoint", "");
        DataManager.getInstance(mActivity).waypointIcon = DataManager.getWaypointIcons()[DataManager.getDefaultWaypointIcon()];
        mActivity.navController.navigate(R.id.action_mainFragment_to_createWaypointFragment, bundle);
    }

    // track function should be activated depending on current status
    private void trackFunction() {
        // Toggles recording between the two track states, then refreshes the icons, which starts
        // or stops the icon animation.
        switch (TrackManager.getInstance(this).trackStatus) {
            case TRACK_DISABLED: {
                TrackManager.getInstance(this).startTracking();
                break;
            }
            case TRACK_ENABLED: {
                TrackManager.getInstance(this).stopTracking();
                break;
            }
        }
        configureIcons();
    }

    // search function for entering locations
    private void searchFunction() {
        mActivity.navController.navigate(R.id.action_mainFragment_to_placeSearchFragment);
    }

    // ruler function
    private void rulerFunction() {
        // The default and disabled states both switch to enabled. Leaving enabled hides the
        // distance panel, removes the drawing and forgets both endpoints, so the next session
        // starts from a first tap.
        switch (StatusManager.getInstance(mActivity).rulerStatus) {
            // default status, when fragment is created
            case RULER_DEFAULT: {
                rulerIcon.setImageResource(R.mipmap.ic_ruler);
                // change to enable mode
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_ENABLED;
                break;
            }
            // in enabled mode, show disable ui and hide distance indicator
            case RULER_ENABLED: {
                // change to disable mode
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_DISABLED;
                rulerIcon.setImageResource(R.mipmap.ic_ruler_disabled);
                // hide distance indicator
                distanceLayout.setVisibility(View.GONE);
                removeLine();
                rulerFirstLocation = null;
                rulerSecondLocation = null;
                break;
            }
            // in disabled mode, show enable ui
            case RULER_DISABLED: {
                rulerIcon.setImageResource(R.mipmap.ic_ruler);
                // change to enable mode
                StatusManager.getInstance(mActivity).rulerStatus = StatusManager.RulerStatus.RULER_ENABLED;
                break;
            }
        }
    }

    // default/track ui for center/track menu icons
    private void configureIcons() {
        // Modes 0 and 1 share an icon. The track part starts the animation timer when recording is
        // on and cancels it with a static icon when off.
        switch (StatusManager.getInstance(mActivity).centerStatus) {
            case CENTER_STATUS0: {
                centerIcon.setImageResource(R.mipmap.ic_center1);
                break;
            }
            case CENTER_STATUS1: {
                centerIcon.setImageResource(R.mipmap.ic_center1);
                break;
            }
            case CENTER_STATUS2: {
                centerIcon.setImageResource(R.mipmap.ic_center2);
                break;
            }
            case CENTER_STATUS3: {
                centerIcon.setImageResource(R.mipmap.ic_center3);
                break;
            }
        }
        switch (TrackManager.getInstance(this).trackStatus) {
            case TRACK_DISABLED: {
                disableTrackButton();
                break;
            }
            case TRACK_ENABLED: {
                animateTrackButton();
                break;
            }
        }
    }

    // animate track icon
    private void animateTrackButton() {
        // Schedules one frame per second starting at once. A running timer is kept, so repeated
        // calls do not stack timers.
        final int[] icons = new int[] {
                R.mipmap.ic_track_enabled0,
                R.mipmap.ic_track_enabled1,
                R.mipmap.ic_track_enabled2,
                R.mipmap.ic_track_enabled3,
                R.mipmap.ic_track_enabled4
        };
        if (animateTimer == null) {
            animateTimer = new Timer();
            animateTimer.schedule(new TimerTask() {
                // index is advanced before use, so the frames run 1, 2, 3, 4, 0, 1 and so on.
                int index = 0;
                @Override
                public void run() {
                    if (index == 4) {
                        index = 0;
                    }
                    else {
                        index ++;
                    }
                    // The timer thread may not touch views: the frame is set on the main thread.
                    final int icon = icons[index];
                    trackIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animateTimer != null) trackIcon.setImageResource(icon);
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    // disabled track icon
    private void disableTrackButton() {
        // Cancels and nulls the timer before setting the static icon, so a frame already posted
        // skips its change and the disabled icon stays.
        if (animateTimer != null) {
            animateTimer.cancel();
            animateTimer = null;
        }
        trackIcon.setImageResource(R.mipmap.ic_track_disabled);
    }

    /**
     * Returns a tile URL template for overlays 1, 2, 3 and 8, where && marks the place of the tile
     * path; downloadTiles splits it there into prefix and suffix. Other overlay indices give an
     * empty string.
     */
    private String getPrefixSuffixForLayer() {

        String prefixSuffix = "";
        switch(DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)){
            case 1: // NOAA RNC
                prefixSuffix = "https://tileservice.charts.noaa.gov/tiles/50000_1/&&.png";
                break;
            case 2: // NOAA ENC
                prefixSuffix = "https://s3.amazonaws.com/tile-cache.charts.example/noaa-enc/&&.png";
                break;
            case 3: // GLOBAL
                prefixSuffix = "http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/&&.jpg";
                break;
            case 8: // USGS
                prefixSuffix = "https://s3.amazonaws.com/tile-cache.charts.example/usgs/&&.jpeg";
                break;
        }

        return prefixSuffix;

    }

    /**
     * Short label per overlay, handed to TileDownloadManager as its prefix. Overlay 9 has a label
     * although availableForbulkCaching rejects it, and other indices give an empty string.
     */
    private String getPrefix() {

        String prefix = "";
        switch(DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)){
            case 1: // NOAA RNC
                prefix = "NOAA_RNC";
                break;
            case 2: // NOAA ENC
                prefix = "NOAA_ENC";
                break;
            case 3: // GLOBAL
                prefix = "GLOBAL";
                break;
            case 8: // USGS
                prefix = "USGS_TOPO";
                break;
            case 9: // Brazil
                prefix = "BRAZIL";
                break;
        }

        return prefix;

    }

    /**
     * Three outcomes: without connectivity an OK-only warning, for an overlay that cannot be
     * cached another warning, and otherwise a confirmation whose Continue button starts
     * downloadTiles. The warnings and the Cancel button do nothing further.
     */
    private void downloadChart() {

        if( ! Utils.getConnectivityStatus(mActivity))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.network_warning);
            alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();
        }
        else if (! availableForbulkCaching()){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.cache_tiles_warning);
            alertDialogBuilder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();
        }
        else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.download_charts);
            View waypointAlertLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView details = waypointAlertLayout.findViewById(R.id.txv_details);
            details.setText(R.string.cache_tiles_alert);
            alertDialogBuilder.setView(waypointAlertLayout);
            alertDialogBuilder.setPositiveButton(R.string.continue_button,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.d("Download Chart -- " ,"Continue");
                    downloadTiles();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Reached only after availableForbulkCaching passed, so the overlay is 1, 2, 3 or 8, each with
     * a template containing &&, and the split yields both parts read here. The bounds and zoom
     * range come from DataManager with zero defaults.
     */
    private void downloadTiles(){

        tileDownloadManager = new TileDownloadManager();
        tileDownloadManager.minLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LATITUDE_KEY", 0.0f);
        tileDownloadManager.minLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LONGITUDE_KEY", 0.0f);
        tileDownloadManager.maxLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LATITUDE_KEY", 0.0f);
        tileDownloadManager.maxLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LONGITUDE_KEY", 0.0f);
        tileDownloadManager.minZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_ZOOM_KEY", 0);
        tileDownloadManager.maxZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_ZOOM_KEY", 0);
        tileDownloadManager.urlPrefix = getPrefixSuffixForLayer().split("&&")[0];
        tileDownloadManager.urlSuffix = getPrefixSuffixForLayer().split("&&")[1];
        tileDownloadManager.prefix = getPrefix();

        // result[1] is parsed as a float size and compared with 3000 and 300, which the log texts
        // call 3 GB and 300 MB. Above 3000 the download is refused, above 300 it needs
        // confirmation, and otherwise it starts at once: 450 shows the warning and 120 proceeds
        // directly.
        String[] result = tileDownloadManager.calculateTilesForMapBounds();
        float size = Float.parseFloat(result[1]);

        Log.d("Tile Cache size --", Float.toString(size));

        if (size > 3000) {

            Log.d("Chart Download", "Greater than 3 GB");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.cache_tiles_size_exceed_title);
            View waypointAlertLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView details = waypointAlertLayout.findViewById(R.id.txv_details);
            details.setText(R.string.cache_tiles_size_exceed);
            alertDialogBuilder.setView(waypointAlertLayout);
            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();

        } else if (size > 300) {

            Log.d("Chart Download", "Greater than 300 MB");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.warning);
            View waypointAlertLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView details = waypointAlertLayout.findViewById(R.id.txv_details);
            details.setText(R.string.cache_tiles__size_exceed_warning);
            alertDialogBuilder.setView(waypointAlertLayout);
            alertDialogBuilder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming the warning runs the same download path as a small area.
                    cacheTiles();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialogBuilder.show();

        } else {

            Log.d("Chart Download", "Less than 300MB");
            cacheTiles();
        }
    }

    private void cacheTiles(){

        Log.d("Chart Download -- " ,"Download Continue");
        // The URL list is reset before fetching. Nothing is fetched unless downloadTiles has
        // created tileDownloadManager.
        urlList = null;
        if(tileDownloadManager != null){
            tileDownloadManager.acquireTileList(mActivity);
        }
    }

    /**
     * Overlays 1, 2, 3 and 8 can be cached; any other index, including no overlay, cannot. This
     * set must match the cases of getPrefixSuffixForLayer, since downloadTiles splits that
     * template.
     */
    private boolean availableForbulkCaching() {

        boolean availableForbulkCaching = false;

        switch (DataManager.getInstance(mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)) {

            case 1: // NOAA RNC
                availableForbulkCaching = true;
                break;
            case 2: // NOAA ENC
                availableForbulkCaching = true;
                break;
            case 3: // GLOBAL
                availableForbulkCaching = true;
                break;
            case 8: // USGS
                availableForbulkCaching = true;
                break;
            default:
                availableForbulkCaching = false;
                break;
        }

        return availableForbulkCaching;
    }

    // drag gesture on google map
    @Override
    public void onDrag() {
        // Dragging in a follow mode (1 to 3) returns to free mode 0: the icon updates, rotation
        // gestures stay off, the camera recenters on the fix and rotateCamera(0) resets the
        // bearing to north. In mode 0 a drag changes nothing.
        Log.d("Drag", "Drag");
        if (StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS3 ||
                StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS2 ||
                StatusManager.getInstance(mActivity).centerStatus == StatusManager.CenterStatus.CENTER_STATUS1) {
            StatusManager.getInstance(mActivity).centerStatus = StatusManager.CenterStatus.CENTER_STATUS0;
            configureIcons();
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            moveCamera();
            rotateCamera(0.0f);
        }
    }

    // long press on google map
    @Override
    public void onLongPress() {
        // Long presses are only logged here; the map's own long-click listener shows the options
        // dialog.
        Log.d("Long press", "Long press");
    }

    // save map center position, zoom level and caching area
    @Override
    public void onStop(){
        // Runs only when the map exists. It saves the camera target and zoom through
        // StatusManager, then the visible region as cache bounds, rebuilt from the center and the
        // absolute spans. A region from (10, 20) to (12, 24) has height 2 and width 4 around
        // center (11, 22), giving latitude 10 to 12 and longitude 20 to 24.
        super.onStop();
        if (googleMap != null) {
            StatusManager.getInstance(mActivity).saveMapPostion(googleMap.getCameraPosition().target);
            StatusManager.getInstance(mActivity).saveMapZoomLevel(googleMap.getCameraPosition().zoom);

            VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
            LatLngBounds bounds = vr.latLngBounds;
            double height = Math.abs(bounds.northeast.latitude - bounds.southwest.latitude);
            double width = Math.abs(bounds.northeast.longitude - bounds.southwest.longitude);
            double maxLat = bounds.getCenter().latitude + (height / 2);
            double minLon = bounds.getCenter().longitude - (width / 2);
            double minLat = bounds.getCenter().latitude - (height / 2);
            double maxLon = bounds.getCenter().longitude + (width / 2);

            StatusManager.getInstance(mActivity).saveMapCache(minLat, minLon, maxLat, maxLon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

}
