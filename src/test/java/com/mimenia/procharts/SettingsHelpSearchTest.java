/*
 * Robolectric tests that drive the settings, help, user-manual and place-search screens of a
 * signed-in MainActivity through real clicks and navigation. Each test starts its own session with
 * startSignedIn and keeps the activity in the shared main field, which every helper reads. The
 * open, pick and back helpers click or pop, then wait until the NavController reaches an expected
 * destination, so every step runs only after the screen has changed. The tests check what is shown
 * on screen, stored in DataManager, sent out as intents or loaded into web views.
 */
package com.mimenia.procharts;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.model.LatLng;
import com.mimenia.procharts.manager.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsHelpSearchTest extends AppSession {

    /**
     * Set at the start of each test; every helper reads it, so none of them may run before
     * startSignedIn.
     */
    private MainActivity main;

    /**
     * Clicks a view and then waits for the navigation, so the next lookup finds the new screen's
     * views rather than the old one's.
     */
    private void open(int viewId, int destination) {
        main.findViewById(viewId).performClick();
        idleUntil(() -> main.navController.getCurrentDestination().getId() == destination);
    }

    /**
     * Reads from the whole activity, so the id must be on the screen that is showing now.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens a general setting's list from the General screen and picks a row. */
    private void pick(int row, int position) {
        // The row opens the shared list screen; picking an item returns to the General screen, and
        // the stored value is the list position.
        open(row, R.id.generalsettingFragment);
        ListView list = main.findViewById(R.id.listView);
        shadowOf(list).performItemClick(position);
        // Moves the main looper's clock ahead by 300 ms, so work posted with a delay up to that
        // long runs before the wait for the General screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.generalFragment);
    }

    /**
     * Pops one screen and waits for the given destination, so the caller names the screen it
     * expects to be under the current one.
     */
    private void back(int destination) {
        main.navController.popBackStack();
        idleUntil(() -> main.navController.getCurrentDestination().getId() == destination);
    }

    @Test
    public void generalSettingsAreStoredShownAndUsed() throws Exception {
        main = startSignedIn();
        open(R.id.ll_general, R.id.generalFragment);
        // The defaults before any pick, so the checks after the picks show a real change.
        assertEquals("MPH", text(R.id.txv_speed));
        assertEquals("Decimal", text(R.id.txv_coordinate_format));
        // Position 2 of the speed list shows Knots and is stored as 2 under SPEED; each pick below
        // is checked the same way, on screen and then in storage.
        pick(R.id.rl_speed, 2);
        pick(R.id.rl_distance, 1);
        pick(R.id.rl_heading_orientation, 2);
        pick(R.id.rl_coordinate_format, 1);
        assertEquals("Knots", text(R.id.txv_speed));
        assertEquals("Kilometers", text(R.id.txv_distance));
        assertEquals("GPS", text(R.id.txv_heading_orientation));
        assertEquals("Degrees Minutes", text(R.id.txv_coordinate_format));
        DataManager data = DataManager.getInstance(app);
        assertEquals(2, data.getValue("SPEED", 0));
        assertEquals(1, data.getValue("DISTANCE", 0));
        assertEquals(2, data.getValue("HEADING_ORIENTATION", 0));
        assertEquals(1, data.getValue("COORDINATE_FORMAT", 0));

        // the map's readouts: speed corner, coordinate corner and the scale
        Object left = main.mainFragment.googleMap;
        // Returning to the map gives the main fragment a new map object, so this waits until
        // googleMap is no longer the one seen before leaving.
        back(R.id.mainFragment);
        idleUntil(() -> main.mainFragment.googleMap != left);
        // The message argument is the readout itself, so a failure prints what was shown.
        assertTrue(text(R.id.txv_topLeft), text(R.id.txv_topLeft).endsWith("knots"));
        // Degrees and minutes with three decimals and either decimal mark, a hemisphere letter, a
        // newline, then the longitude; (?s) lets the dot cross the newline. For example "41°
        // 30.000' N\n71° 15.000' W" matches.
        assertTrue(text(R.id.txv_topRight), text(R.id.txv_topRight).matches("(?s)-?\\d+\\S* \\d+[.,]\\d{3}' [NS]\n.*' [EW]"));
        String scale = ((MapScaleView) main.findViewById(R.id.scaleView)).getScaleText();
        // With distance set to Kilometers the scale reads in metres or kilometres.
        assertTrue(scale, scale.endsWith(" m") || scale.endsWith(" km"));

        // the waypoint screen shows degrees and minutes
        open(R.id.imv_mark, R.id.createWaypointFragment);
        // Coordinate format 1 shows the degree-and-minute fields and hides the decimal ones.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_latitude_minute).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_latitude_decimal).getVisibility());
    }

    @Test
    public void helpStartsMailAndStoreAndOpensPages() throws Exception {
        main = startSignedIn();
        open(R.id.ll_help, R.id.helpFragment);
        main.findViewById(R.id.ll_contact_support).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // store intent.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(app.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.email_body), mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.ll_rate_app).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // with no mail or store app, a message instead of a crash
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.ll_contact_support).performClick();
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast());
        // Turned off again so the web page opens below are not checked for a matching activity.
        shadowOf(app).checkActivities(false);

        open(R.id.ll_privacy_policy, R.id.helpwebviewFragment);
        assertEquals("Privacy Policy", main.toolbar.getTitle().toString());
        // Only part of the address is checked, so the host may change without breaking the test.
        assertTrue(loadedUrl().contains("/privacy/"));
        back(R.id.helpFragment);
        open(R.id.ll_terms_of_service, R.id.helpwebviewFragment);
        assertEquals("Terms of Service", main.toolbar.getTitle().toString());
        assertTrue(loadedUrl().contains("/terms-of-use/"));
    }

    @Test
    public void userManualOpensTheManualPage() throws Exception {
        main = startSignedIn();
        open(R.id.ll_usermanual, R.id.usermanualFragment);
        assertEquals("User Manual", main.toolbar.getTitle().toString());
        assertTrue(loadedUrl().contains("/user-manual/"));
        // the manual, like the app's other own addresses, is plain http
        assertTrue((app.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void placeSearchMovesTheMapToThePickedPlace() throws Exception {
        main = startSignedIn();
        Object left = main.mainFragment.googleMap;
        open(R.id.imv_search, R.id.placeSearchFragment);
        EditText search = main.findViewById(R.id.edt_search);
        ListView list = main.findViewById(R.id.listView);
        search.setText("bay");
        // "bay" gives five places, "nowhere" none, and "KEY" the single Key West place, so the
        // match ignores case.
        idleUntil(() -> list.getAdapter().getCount() == 5);
        search.setText("nowhere");
        idleUntil(() -> list.getAdapter().getCount() == 0);
        search.setText("KEY");
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The row is built from the adapter, so its text can be read before the list lays it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Key West Harbor", ((TextView) row.findViewById(R.id.txv_primary)).getText().toString());
        assertEquals("Key West, FL, USA", ((TextView) row.findViewById(R.id.txv_secondary)).getText().toString());

        shadowOf(list).performItemClick(0);
        // Picking a place returns to the map and gives it a new map object; both must hold before
        // its camera is read.
        idleUntil(() -> main.navController.getCurrentDestination().getId() == R.id.mainFragment
                && main.mainFragment.googleMap != left);
        LatLng target = main.mainFragment.googleMap.getCameraPosition().target;
        // The camera target must be within 1e-4 degrees of the picked place.
        assertEquals(24.56, target.latitude, 1e-4);
        assertEquals(-81.805, target.longitude, 1e-4);
    }

    /**
     * The last address the shadowed WebView was asked to load, so it works without any network.
     */
    private String loadedUrl() {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
