/*
 * Drives the chart screen end to end under Robolectric, each test starting from a signed-in main
 * activity and working through its map fragment. Tests feed the screen simulated GPS fixes, sensor
 * events, taps, long presses and touch drags, then read back the map's camera, markers and
 * polylines, the corner text views and the dialogs. Helpers advance the main looper after each
 * input so the handlers have run before anything is asserted. Some tests set a paid profile first,
 * and one checks that the gated actions show the subscription alert without it.
 */
package com.mimenia.procharts.fragments.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.mimenia.procharts.AppSession;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SensorUtils;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen: each job from a signed-in start, then the rules they rest on. */
public class MapTest extends AppSession {
    private MainActivity main;
    private MainFragment map;
    private GoogleMap gmap;
    private DataManager data;

    /**
     * The map is created asynchronously, so the fixture waits until the fragment holds it before
     * caching it; the paid profile is applied only after the screen is up.
     */
    private void start(boolean paid) throws Exception {
        main = startSignedIn();
        map = main.mainFragment;
        idleUntil(() -> map.googleMap != null);
        gmap = map.googleMap;
        if (paid) setPaidProfile();
    }

    private void fix(double lat, double lon, float speed) {
        // Advancing the looper clock first gives each simulated fix a later system and elapsed
        // time than the one before.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix through the location manager shadow, then idles the looper so the
        // screen's listeners have updated the views before the caller asserts.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int image(int id) {
        // Returns the resource id the image view's drawable was built from, so icons can be
        // compared by id rather than by pixels.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog dialog() {
        // Reads the most recent dialog and fails unless it is still on screen, so a dismissed
        // dialog cannot satisfy a later check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> menu() {
        ListAdapter items = dialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(items.getItem(i).toString());
        return labels;
    }

    /**
     * Fails with the label as its message if the menu lacks it; the click passes no view and uses
     * the index as both position and id.
     */
    private static void choose(String label) {
        int index = menu().indexOf(label);
        assertTrue(label, index >= 0);
        dialog().getListView().performItemClick(null, index, index);
        shadowOf(getMainLooper()).idle();
    }

    private void assertSubscriptionAlert() {
        assertEquals(app.getString(R.string.subscription_required),
                ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    private List<Waypoint> storedWaypoints() throws InterruptedException {
        List<List<Waypoint>> out = new ArrayList<>();
        // The DAO call runs on its own thread, joined before returning, so the query is not made
        // from the main thread; if that thread fails, the list stays empty and get(0) throws.
        Thread t = new Thread(() -> out.add(AppDatabase.getInstance(app).waypointDao().getWaypointList()));
        t.start();
        t.join();
        return out.get(0);
    }

    @Test
    public void mapOpensAtTheSavedCameraWithTheBoatAtTheGpsPosition() throws Exception {
        data = DataManager.getInstance(app);
        // The camera and display settings are stored before the screen starts, so the test covers
        // restoring them rather than applying them later.
        data.put("MAP_CENTER_LATITUDE", 41.5f);
        data.put("MAP_CENTER_LONGITUDE", -70.25f);
        data.put("MAP_ZOOM_LEVEL", 9f);
        data.put("BASEMAP", 2);
        data.put("DISTANCE", 1);
        fix(41.4, -70.1, 0);
        start(false);

        assertEquals(new LatLng(41.5, -70.25), gmap.getCameraPosition().target);
        assertEquals(9f, gmap.getCameraPosition().zoom, 0);
        // The test expects a stored basemap value of 2 to give the terrain map type.
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, gmap.getMapType());
        // Only the boat marker is expected on a fresh map, with no waypoints or route marks.
        assertEquals(asList(map.myMarker), gmap.getMarkers());
        assertEquals(new LatLng(41.4, -70.1), map.myMarker.getPosition());
        MapScaleView scale = main.findViewById(R.id.scaleView);
        // At zoom 9 near latitude 41.5 the scale bar reads 20 km; after moving to zoom 14 it reads
        // 500 m.
        assertEquals("20 km", scale.getScaleText());
        gmap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(41.5, -70.25), 14, 0, 0)));
        shadowOf(getMainLooper()).idle();
        assertEquals("500 m", scale.getScaleText());
        // The toolbar title is expected to be this literal string rather than a string resource.
        assertEquals("Marine Charts", main.toolbar.getTitle().toString());
    }

    @Test
    public void cornersShowTheChosenReadoutsOnEachFixAndSlideOut() throws Exception {
        data = DataManager.getInstance(app);
        data.put("SPEED", 2);
        data.put("COORDINATE_FORMAT", 1);
        start(false);

        // A speed of 5 m/s is 5 × 1.94384 ≈ 9.72 knots, shown to one decimal place as 9.7 in both
        // the corner and the compass readout.
        fix(41.5, -70.25, 5);
        assertEquals("Speed", text(R.id.txv_topleft_type));
        assertEquals("9.7 knots", text(R.id.txv_topLeft));
        assertEquals("9.7 knots", text(R.id.txv_campus_speed));
        // 41.5° becomes 41° and 0.5 × 60 = 30.000 minutes; for -70.25 the degree keeps its sign
        // beside the W, with 0.25 × 60 = 15.000 minutes.
        assertEquals("41° 30.000' N\n-70° 15.000' W", text(R.id.txv_topRight));
        // Within a degree of the equator or the meridian the hemisphere still shows.
        fix(-0.5, -0.25, 10);
        assertEquals("19.4 knots", text(R.id.txv_topLeft));
        // 10 m/s gives 19.4 knots; for -0.5 and -0.25 the degree part rounds to 0, so the
        // hemisphere letter is all that shows the sign.
        assertEquals("0° 30.000' S\n0° 15.000' W", text(R.id.txv_topRight));
        // The default locale is restored in the finally block so the change cannot leak into later
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);  // a decimal comma
        try {
            fix(-0.5, -0.25, 5);
            assertEquals("9,7 knots", text(R.id.txv_topLeft));
            assertEquals("9,7 knots", text(R.id.txv_campus_speed));
        } finally {
            Locale.setDefault(before);
        }

        click(R.id.rl_topleft);
        // Tapping a corner opens a list dialog whose items must match the data manager's options
        // array in order.
        assertEquals(asList(DataManager.MAIN_MAP_OPTIONS_ARRAY), menu());
        choose("Coordinates");
        // The test expects the Coordinates choice to be saved under the top-left key as the value
        // 1.
        assertEquals(1, data.getValue("CORNER_TOP_LEFT_KEY", 0));
        fix(42, -70.25, 10);
        assertEquals("42° 0.000' N\n-70° 15.000' W", text(R.id.txv_topLeft));

        View topLeft = main.findViewById(R.id.rl_topleft_container);
        click(R.id.rl_topleft_shadow);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the shadow tapped, the corner slides left by 90 dp, converted to pixels by screen
        // density, with a half-pixel tolerance.
        assertEquals(-90 * app.getResources().getDisplayMetrics().density, topLeft.getTranslationX(), 0.5);
        click(R.id.rl_topleft_shadow);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, topLeft.getTranslationX(), 0);
    }

    @Test
    public void compassTurnsWithTheSensors() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        start(false);

        // Flat, with magnetic north to the right: the phone's top points west. Sent twice, as the
        // listeners take each event in no set order.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        for (int i = 0; i < 2; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {30, 0, -40}).build());
        }
        // The azimuth is read from the sensor singleton and the views are checked against it, so
        // the ±1 tolerance applies to the heading alone.
        int heading = SensorUtils.getInstance(app).mAzimuth;
        assertEquals(270, heading, 1);
        assertEquals(Integer.toString(heading), text(R.id.txv_campus_degree));
        assertEquals(-heading, main.findViewById(R.id.imv_campus).getRotation(), 0);
        // Outside the heading-up mode the boat marker is turned to heading - 90, so 270 gives 180,
        // while the compass image turns the opposite way.
        assertEquals(heading - 90, map.myMarker.getRotation(), 0);
        assertEquals(heading + "°", text(R.id.txv_bottomLeft));

        // Centre mode 3 turns the camera with the heading and keeps the boat upright.
        for (int i = 0; i < 3; i++) click(R.id.imv_center);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {30, 0, -40}).build());
        assertEquals(heading, gmap.getCameraPosition().bearing, 0);
        assertEquals(-90, map.myMarker.getRotation(), 0);
        // A new map screen, still in mode 3, takes readings before its map is ready.
        MainFragment early = Robolectric.buildActivity(MainActivity.class).create().start().get().mainFragment;
        assertEquals(null, early.googleMap);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {30, 0, -40}).build());
        idleUntil(() -> early.googleMap != null);

        // Turning through south: readings of about 178 then -178 average near 180, not 0.
        for (int i = 0; i < 23; i++) {
            float east = i < 15 ? -1 : 1;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {east, -30, -40}).build());
        }
        assertEquals(180, SensorUtils.getInstance(app).mAzimuth, 2);
    }

    @Test
    public void aMapScreenLeftBehindListensNoMoreUntilItsReturn() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        start(true);
        click(R.id.imv_track);
        // The tracker's private listener list is read by reflection so the test can count fix
        // subscribers before and after leaving the screen.
        Field field = GPSTracker.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> fixListeners = (List<?>) field.get(GPSTracker.getInstance(app));
        int listening = fixListeners.size();
        assertTrue(shadowOf(sensors).hasListener(map) && map.animateTimer != null);

        click(R.id.ll_waypoint);
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.waypointsFragment);
        assertFalse(shadowOf(sensors).hasListener(map));
        // Leaving for another screen must drop exactly one fix listener, the sensor listener and
        // the animation timer, and returning must restore all three.
        assertEquals(listening - 1, fixListeners.size());
        assertEquals(null, map.animateTimer);

        main.navController.popBackStack();
        idleUntil(() -> map.getView() != null);
        assertTrue(shadowOf(sensors).hasListener(map) && map.animateTimer != null);
        assertEquals(listening, fixListeners.size());
    }

    @Test
    public void centreButtonCyclesItsModesAndADragStopsFollowing() throws Exception {
        start(false);
        fix(41.5, -70.25, 0);
        // The first tap centres the camera on the last fix, at 41.5, -70.25.
        click(R.id.imv_center);
        assertEquals(R.mipmap.ic_center1, image(R.id.imv_center));
        assertEquals(new LatLng(41.5, -70.25), gmap.getCameraPosition().target);
        click(R.id.imv_center);
        assertEquals(R.mipmap.ic_center2, image(R.id.imv_center));
        // In mode 2 each new fix moves both the camera and the boat marker.
        fix(41.7, -70.3, 0);
        assertEquals(new LatLng(41.7, -70.3), gmap.getCameraPosition().target);
        assertEquals(new LatLng(41.7, -70.3), map.myMarker.getPosition());
        click(R.id.imv_center);
        assertEquals(R.mipmap.ic_center3, image(R.id.imv_center));
        // A fourth tap wraps back to mode 1, so the cycle has three states.
        click(R.id.imv_center);
        assertEquals(R.mipmap.ic_center1, image(R.id.imv_center));
        click(R.id.imv_center);
        assertEquals(R.mipmap.ic_center2, image(R.id.imv_center));

        View wrapper = main.findViewById(R.id.map_container);
        long now = SystemClock.uptimeMillis();
        // A one-pixel move is too small to count as a drag, so the centre mode stays at 2.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 101, 100, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 101, 100, 0));
        assertEquals(R.mipmap.ic_center2, image(R.id.imv_center));
        now += 1000;
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move of 60 by 40 pixels counts as a drag; it drops the mode to 1 without an up event,
        // and the next fix leaves the camera where it was.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 160, 140, 0));
        assertEquals(R.mipmap.ic_center1, image(R.id.imv_center));
        fix(41.9, -70.3, 0);
        assertEquals(new LatLng(41.7, -70.3), gmap.getCameraPosition().target);
    }

    @Test
    public void rulerMeasuresBetweenTapsUntilSwitchedOff() throws Exception {
        start(false);
        click(R.id.rl_ruler);
        assertEquals(R.mipmap.ic_ruler, image(R.id.imv_ruler));
        gmap.performMapClick(new LatLng(10, 20));
        // 0.01° of latitude is about 1106 m, which is 3629 ft, 1210 yd and 0.69 mi, each rounded
        // for display.
        gmap.performMapClick(new LatLng(10.01, 20));
        assertEquals(asList(new LatLng(10, 20), new LatLng(10.01, 20)), gmap.getPolylines().get(0).getPoints());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_distance).getVisibility());
        assertEquals("3629 feet", text(R.id.txv_distance_feet));
        assertEquals("1106 meters", text(R.id.txv_distance_meters));
        assertEquals("1210 yards", text(R.id.txv_distance_yards));
        assertEquals("0.69 miles", text(R.id.txv_distance_miles));

        // A third tap starts a new segment from the second point instead of adding a line, so only
        // one polyline remains; 0.01° of longitude at latitude 10.01 is about 1096 m.
        gmap.performMapClick(new LatLng(10.01, 20.01));
        assertEquals(1, gmap.getPolylines().size());
        assertEquals(asList(new LatLng(10.01, 20), new LatLng(10.01, 20.01)), gmap.getPolylines().get(0).getPoints());
        assertEquals("1096 meters", text(R.id.txv_distance_meters));
        // The three markers are presumably the boat and the two ends of the segment.
        assertEquals(3, gmap.getMarkers().size());

        click(R.id.rl_ruler);
        // Switching the ruler off clears the line and hides the distance panel, and later taps
        // draw nothing.
        assertEquals(R.mipmap.ic_ruler_disabled, image(R.id.imv_ruler));
        assertTrue(gmap.getPolylines().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.rl_distance).getVisibility());
        gmap.performMapClick(new LatLng(10, 20));
        gmap.performMapClick(new LatLng(10.01, 20));
        assertTrue(gmap.getPolylines().isEmpty());
    }

    @Test
    public void longPressNavigatesToThePointOrMarksIt() throws Exception {
        data = DataManager.getInstance(app);
        // Corner settings are stored before the screen starts, and the navigation test reads its
        // distance, time, clock and bearing through them.
        data.put("CORNER_TOP_LEFT_KEY", 3);
        data.put("CORNER_TOP_LIGHT_KEY", 4);
        data.put("CORNER_BOTTOM_LEFT_KEY ", 5);
        start(true);
        fix(10, 20, 5);

        gmap.performMapLongClick(new LatLng(10.01, 20));
        // A long press on the map offers exactly three choices in this order.
        assertEquals(asList("Create Waypoint", "Navigate To", "Cancel"), menu());
        choose("Navigate To");
        Polyline route = map.navigateLine;
        assertEquals(asList(route), gmap.getPolylines());
        assertEquals(new LatLng(10, 20), route.getPoints().get(0));
        assertEquals(10.01, route.getPoints().get(1).latitude, 1e-6);
        assertEquals(R.mipmap.ic_navigate, map.navigationMarker2.getIcon().getResourceId());
        // The three markers are the boat and the two ends of the route.
        assertEquals(3, gmap.getMarkers().size());
        assertEquals("0.69 mi", text(R.id.txv_topLeft));
        // 1106 m at 5 m/s is about 221 s, shown as 3 min 41 sec, with the line break kept inside
        // the text.
        assertEquals("3 min \n41sec", text(R.id.txv_topRight));
        assertTrue(text(R.id.txv_bottomLeft).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals("0.00°", text(R.id.txv_bottomRight));
        fix(10.005, 20, 0);
        // Halfway along, 553 m is 0.34 mi; at zero speed no time or arrival clock can be worked
        // out, so both show dashes.
        assertEquals("0.34 mi", text(R.id.txv_topLeft));
        assertEquals("---", text(R.id.txv_topRight));
        assertEquals("---", text(R.id.txv_bottomLeft));
        fix(10.005, 20, 0.0002f); // some 32 days to go
        float[] metres = new float[1];
        Location.distanceBetween(10.005, 20, 10.01f, 20, metres);
        // The expected arrival is the distance divided by 0.0002 m/s, added to now; 553 m takes
        // about 2.77 million seconds.
        long eta = DateTime.now().getMillis() + (long) (metres[0] / 0.0002f) * 1000;
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm a");
        // The minute before is also accepted, because the screen computes its clock a moment
        // before the test does and the two can fall on either side of a minute change.
        assertTrue(text(R.id.txv_bottomLeft), asList(clock.format(eta - 60000), clock.format(eta)).contains(text(R.id.txv_bottomLeft)));

        gmap.performPolylineClick(route);
        assertEquals(asList("Hide Route", "Cancel"), menu());
        // Hiding the route removes the line and its end markers and resets the corners to dashes.
        choose("Hide Route");
        assertTrue(gmap.getPolylines().isEmpty());
        assertEquals(asList(map.myMarker), gmap.getMarkers());
        assertEquals("---", text(R.id.txv_topLeft));
        assertEquals("---", text(R.id.txv_bottomRight));

        gmap.performMapLongClick(new LatLng(10.5, 20.5));
        choose("Create Waypoint");
        // The waypoint is saved asynchronously, so the test waits for its marker to appear before
        // querying the database.
        idleUntil(() -> gmap.getMarkers().size() == 2);
        Waypoint stored = storedWaypoints().get(0);
        // The first waypoint gets the name 0001.
        assertEquals("0001", stored.name);
        assertEquals(new LatLng(10.5, 20.5), new LatLng(stored.latitude, stored.longitude));
    }

    @Test
    public void boatMenuTogglesTheHeadingLineOpensBoatIconsAndMarksTheBoat() throws Exception {
        start(true);
        fix(10, 20, 0);
        Bitmap heading = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_boat_heading1);
        Bitmap plain = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon_boat1);
        assertFalse(heading.sameAs(plain));
        // Without a heading line, the boat marker shows the plain boat image; the two images are
        // first checked to differ so the comparison means something.
        assertTrue(boatShows(plain));

        gmap.performMarkerClick(map.myMarker);
        assertEquals(asList("Enable Heading Line", "Change Boat Icon", "Create Waypoint", "Cancel"), menu());
        choose("Enable Heading Line");
        // The toggle is saved as a setting and switches the marker's image without adding a second
        // marker.
        assertTrue(DataManager.getInstance(app).getValue("SHOW_HEADING_LINE", false));
        assertEquals(asList(map.myMarker), gmap.getMarkers());
        assertTrue(boatShows(heading));
        gmap.performMarkerClick(map.myMarker);
        // Once enabled, the menu item's label reads Disable, so the same item turns the line off
        // again.
        choose("Disable Heading Line");
        assertTrue(boatShows(plain));

        gmap.performMarkerClick(map.myMarker);
        choose("Create Waypoint");
        idleUntil(() -> gmap.getMarkers().size() == 2);
        // A waypoint made from the boat marker takes the boat's position, here latitude 10.
        assertEquals(10, storedWaypoints().get(0).latitude, 1e-9);

        gmap.performMarkerClick(map.myMarker);
        choose("Change Boat Icon");
        // Changing the boat icon navigates to the chart settings screen.
        assertEquals(R.id.chartFragment, main.navController.getCurrentDestination().getId());
    }

    private boolean boatShows(Bitmap image) {
        Bitmap icon = map.myMarker.getIcon().getBitmap();
        // The reference image is scaled to the marker icon's size without filtering and then
        // compared pixel by pixel.
        return Bitmap.createScaledBitmap(image, icon.getWidth(), icon.getHeight(), false).sameAs(icon);
    }

    @Test
    public void eachDrawerRowOpensItsScreenWithABackArrowToTheMap() throws Exception {
        start(true);
        GoogleMap before = gmap;
        gmap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(30, -80), 11, 0, 0)));
        // Each row holds the drawer item, the destination it should reach and the title string it
        // should show.
        int[][] rows = {
                {R.id.ll_waypoint, R.id.waypointsFragment, R.string.nav_waypoints},
                {R.id.ll_tracks, R.id.tracksFragment, R.string.nav_tracks},
                {R.id.ll_poi, R.id.poiFragment, R.string.title_poi},
                {R.id.ll_chart, R.id.chartFragment, R.string.nav_chart},
                {R.id.ll_general, R.id.generalFragment, R.string.nav_general},
                {R.id.ll_account, R.id.accountFragment, R.string.title_account},
                {R.id.ll_help, R.id.helpFragment, R.string.nav_help},
                {R.id.ll_usermanual, R.id.usermanualFragment, R.string.user_manual}};
        Toolbar toolbar = main.toolbar;
        for (int[] row : rows) {
            click(row[0]);
            idleUntil(() -> main.navController.getCurrentDestination().getId() == row[1]);
            assertEquals(app.getString(row[2]), toolbar.getTitle().toString());
            assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertFalse(main.mDrawerToggle.isDrawerIndicatorEnabled());
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // The toolbar's up arrow is found among its children by matching the navigation
                // icon drawable, then clicked as a user would.
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) child.performClick();
            }
            idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.mainFragment);
            assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
            assertTrue(main.mDrawerToggle.isDrawerIndicatorEnabled());
            // Each return rebuilds the map fragment, so the test waits for a map object other than
            // the first before going to the next row.
            idleUntil(() -> main.mainFragment.googleMap != before);
        }
        // The map comes back where it was left.
        CameraPosition camera = main.mainFragment.googleMap.getCameraPosition();
        // The camera moved to 30, -80 at zoom 11 before the loop must survive all eight round
        // trips.
        assertEquals(30, camera.target.latitude, 1e-5);
        assertEquals(-80, camera.target.longitude, 1e-5);
        assertEquals(11, camera.zoom, 0);
    }

    @Test
    public void withoutSubscriptionTheGatedActionsShowTheAlert() throws Exception {
        start(false);
        gmap.performMapLongClick(new LatLng(10.5, 20.5));
        choose("Navigate To");
        assertSubscriptionAlert();
        assertTrue(gmap.getPolylines().isEmpty());
        // Refusing navigation must also leave the stored navigation flag off.
        assertFalse(DataManager.getInstance(app).getValue("NAVIGATION", false));
        gmap.performMapLongClick(new LatLng(10.5, 20.5));
        choose("Create Waypoint");
        assertSubscriptionAlert();
        gmap.performMarkerClick(map.myMarker);
        choose("Create Waypoint");
        assertSubscriptionAlert();
        for (int row : new int[] {R.id.ll_tracks, R.id.ll_poi}) {
            click(row);
            assertSubscriptionAlert();
            // Tracks and points of interest are gated too, and the screen stays on the map after
            // the alert.
            assertEquals(R.id.mainFragment, main.navController.getCurrentDestination().getId());
        }
        // The wait gives any asynchronous save time to run, so the empty waypoint table shows that
        // nothing was written.
        idleFor(300);
        assertTrue(storedWaypoints().isEmpty());
        assertEquals(asList(map.myMarker), gmap.getMarkers());

        // The alert's positive button opens the account screen.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.accountFragment);
    }
}
