/*
 * Robolectric tests of the points-of-interest feature, which take the POI screen's switches
 * through to the markers on the map. setSwitches opens the screen from the drawer, sets the four
 * switches and returns to the map. panToBoston moves the camera and waits for PoiManager's four
 * marker lists to reach the expected sizes. insertPoi writes rows straight into the poi table
 * before the app starts. The tide and current markers, at positions and names not inserted here,
 * come from outside that table.
 */
package com.mimenia.procharts;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mimenia.procharts.fragments.map.PoiManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.model.DatabaseOpenHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PoiTest extends AppSession {

    private MainActivity main;

    /**
     * Signs in, then gives the profile paid time, which the POI screen requires.
     */
    private MainActivity startPaid() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        return main;
    }

    /** Opens the POI screen from the drawer and sets its four switches. */
    private void setSwitches(boolean tides, boolean currents, boolean aids, boolean obstructions) {
        main.findViewById(R.id.ll_poi).performClick();
        // Waits until the destination id is the POI screen, since the drawer click navigates
        // asynchronously.
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.poiFragment);
        tap(R.id.sw_tides, tides);
        tap(R.id.sw_currents, currents);
        tap(R.id.sw_aids_to_navigation, aids);
        tap(R.id.sw_obstructions, obstructions);
        main.navController.popBackStack();
        // The wait also needs the map view, so the map is ready to show markers again.
        idleUntil(() -> main.mainFragment.googleMap != null && main.findViewById(R.id.mapView) != null);
    }

    private void tap(int id, boolean on) {
        Switch s = main.findViewById(id);
        // Clicks only when the state differs, so the result does not depend on what was stored
        // before.
        if (s.isChecked() != on) s.performClick();
    }

    /** Pans the map to a box around Boston harbor, as a drag would, and waits for what it shows. */
    private GoogleMap panToBoston(int tides, int currents, int aids, int obstructions) {
        GoogleMap map = main.mainFragment.googleMap;
        // Zoom 9 with tilt and bearing 0 around 42.34, -71.01.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(42.34, -71.01), 9, 0, 0)));
        PoiManager poi = PoiManager.getInstance(main.mainFragment);
        // The counts must match exactly. A kind that produces too many markers keeps the wait
        // going until the 15-second timeout.
        idleUntil(() -> poi.tideMarkers.size() == tides && poi.currentMarkers.size() == currents
                && poi.atnMarkers.size() == aids && poi.obstructionMarkers.size() == obstructions);
        // Waits a little longer after the counts match, so markers still being added show up
        // before the caller's checks.
        idleFor(300);
        return map;
    }

    private void insertPoi(int id, String name, double lat, double lon, int type) {
        // Opens its own helper and closes the database after the insert. The type value is written
        // both to type and to marker.
        SQLiteDatabase db = new DatabaseOpenHelper(app).getWritableDatabase();
        db.execSQL("insert into poi (id, name, latitude, longitude, line5, line6, type, marker, details) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{id, name, lat, lon, "l5", "l6", type, type, "http://poi.example/" + id});
        db.close();
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> out = new ArrayList<>();
        for (Marker m : markers) out.add(m.getPosition());
        return out;
    }

    @Test
    public void poiScreenStoresItsSwitches() throws Exception {
        // without subscription time the POI row shows the subscription alert instead
        main = startSignedIn();
        main.findViewById(R.id.ll_poi).performClick();
        idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The refused click leaves navigation on the map screen.
        assertEquals(R.id.mainFragment, main.navController.getCurrentDestination().getId());
        ShadowDialog.getLatestDialog().dismiss();
        setPaidProfile();
        setSwitches(true, true, true, true);
        setSwitches(true, false, true, false);
        DataManager data = DataManager.getInstance(app);
        // Each default passed here is the opposite of the expected value, so a key that was never
        // stored fails the check.
        assertTrue(data.getValue("TIDES", false));
        assertFalse(data.getValue("CURRENTS", true));
        assertTrue(data.getValue("AIDS_TO_NAVIGATION", false));
        assertFalse(data.getValue("OBSTRCUTIONS", true));

        // the screen shows the stored choice when opened again
        main.findViewById(R.id.ll_poi).performClick();
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.poiFragment);
        assertTrue(((Switch) main.findViewById(R.id.sw_tides)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.sw_currents)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.sw_aids_to_navigation)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.sw_obstructions)).isChecked());
    }

    @Test
    public void mapShowsMarkersOfSwitchedOnKindsInView() throws Exception {
        // Type 6 counts as an aid to navigation and type 4 as an obstruction, as the expected
        // counts of 1 aid and 3 obstructions show.
        insertPoi(1, "Buoy 1", 42.35, -71.00, 6);
        insertPoi(2, "Wreck 2", 42.30, -70.95, 4);
        // the other obstruction types; a kind of neither list; a buoy outside the view
        insertPoi(3, "Rock 3", 42.31, -70.96, 3);
        insertPoi(4, "Pile 4", 42.32, -70.97, 5);
        insertPoi(5, "Other 5", 42.33, -70.98, 7);
        insertPoi(6, "Buoy 6", 44.00, -68.00, 6);
        // The rows are inserted before the app starts and signs in.
        startPaid();
        setSwitches(true, true, true, true);
        // Expects 1 tide, 1 current, 1 aid and 3 obstructions: type 7 is in neither list, and the
        // buoy at 44, -68 lies outside the view.
        GoogleMap map = panToBoston(1, 1, 1, 3);
        PoiManager poi = PoiManager.getInstance(main.mainFragment);
        List<LatLng> shown = positions(map.getMarkers());
        // Neither this tide position nor the current position checked next is among the inserted
        // rows.
        assertTrue(shown.contains(new LatLng(42.3548, -71.0503)));
        assertTrue(shown.contains(new LatLng(42.3310, -70.9780)));
        assertTrue(shown.contains(new LatLng(42.35, -71.00)));
        assertTrue(shown.contains(new LatLng(42.30, -70.95)));
        assertEquals("Tide Station 1", poi.tideSpots.get(0).name);

        // kinds switched off go when the map settles again
        setSwitches(false, true, false, true);
        // The counts drop only after the camera moves again, which panToBoston does.
        map = panToBoston(0, 1, 0, 3);
        shown = positions(map.getMarkers());
        assertFalse(shown.contains(new LatLng(42.3548, -71.0503)));
        assertFalse(shown.contains(new LatLng(42.35, -71.00)));
        assertTrue(shown.contains(new LatLng(42.3310, -70.9780)));
    }

    @Test
    public void poiMarkerClickOpensItsDetail() throws Exception {
        startPaid();
        setSwitches(true, false, false, false);
        GoogleMap map = panToBoston(1, 0, 0, 0);
        // Clicks the first tide marker.
        map.performMarkerClick(PoiManager.getInstance(main.mainFragment).tideMarkers.get(0));
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.poiDetailFragment);
        assertEquals("Tide Station 1", main.toolbar.getTitle().toString());
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        // The detail page loads a URL that names the tide station's spot id.
        assertTrue(url, url.contains("spotid=101"));
    }
}
