/*
 * Robolectric tests for waypoints: the list with search and sort, the create and edit screen, the
 * icon picker, map markers with their dialog and menus, CSV export, coordinate formats and
 * subscription gating. Tests put rows straight into the Room waypoint table on a worker thread,
 * set the boat's GPS fix, then drive the screens by clicks and read back both the views and the
 * table. The shared main field holds the activity, and helpers such as view, shown and openRow
 * wait for views or dialogs to appear before use. Tests with setPaidProfile can save; the last one
 * shows that without it nothing is saved or created.
 */
package com.mimenia.procharts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The waypoint list, create and edit screen, icon picker, map markers and CSV export. */
public class WaypointsTest extends AppSession {

    /**
     * Set at the start of each test before any helper runs; every helper reads it.
     */
    MainActivity main;

    @Test
    public void listShowsSearchesAndSortsWaypoints() throws Exception {
        main = startSignedIn();
        // The boat position is what the listed distances are measured from.
        boatAt(45.0, -122.0);
        store("bravo", 45.2, -122.0, "01/03/2024 10:00 AM", true);
        store("alpha", 45.3, -122.0, "01/02/2024 09:00 AM", true);
        store("charlie", 45.1, -122.0, "01/02/2024 01:00 PM", true);
        main.findViewById(R.id.ll_waypoint).performClick();
        ListView list = view(R.id.listView);
        // Rows come out sorted by name before any sort option is picked.
        idleUntil(() -> rows(list).equals("[alpha, bravo, charlie]"));
        View row = list.getAdapter().getView(2, null, list);
        // charlie is 0.1° of latitude north of the boat, about 11.12 km or 6.91 miles.
        assertEquals("01/02/2024 01:00 PM 6.91", text(row, R.id.txv_create_time) + " " + text(row, R.id.txv_waypoint_distance));
        // store sets no icon, and the row shows waypoint_icon11.
        assertEquals(R.mipmap.waypoint_icon11, shadowOf(((ImageView) row.findViewById(R.id.imv_icon)).getDrawable()).getCreatedFromResId());

        // Option 1 gives names in reverse order; option 2 gives creation time from oldest, with
        // alpha and charlie on 01/02 before bravo on 01/03.
        sortBy(1);
        idleUntil(() -> rows(list).equals("[charlie, bravo, alpha]"));
        sortBy(2);
        idleUntil(() -> rows(list).equals("[alpha, charlie, bravo]"));
        ((EditText) view(R.id.edt_search)).setText("AR");
        idleUntil(() -> rows(list).equals("[charlie]"));
    }

    @Test
    public void createAndEditSaveAndAskOnUnsavedBack() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        boatAt(45.5, -122.25);
        // With one stored waypoint, the new one is prefilled as "0002".
        store("first", 1, 2, "01/01/2024 10:00 AM", true);
        // Format 1 is degrees and minutes, so the edit screen opens with minute fields.
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 1);
        main.findViewById(R.id.ll_waypoint).performClick();
        view(R.id.imv_add).performClick();
        EditText name = view(R.id.edt_waypoint_name);
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("0002", name.getText().toString());
        // 45.5 becomes 45° plus 0.5 × 60 = 30.000 minutes, and 122.25 becomes 122° 15.000' W.
        assertEquals("45 30.000 N", fields(R.id.edt_latitude_degree, R.id.edt_latitude_minute, R.id.txv_latitude_direction_minute));
        assertEquals("122 15.000 W", fields(R.id.edt_longitude_degree, R.id.edt_longitude_minute, R.id.txv_longitude_direction_minute));
        // Tapping the hemisphere turns N into S, which is why the stored latitude is -45.5.
        main.findViewById(R.id.txv_latitude_direction_minute).performClick();
        ((EditText) main.findViewById(R.id.edt_depth)).setText("2.5");
        ((EditText) main.findViewById(R.id.edt_notes)).setText("reef");
        // a cleared coordinate is refused, and the screen stays
        EditText minutes = main.findViewById(R.id.edt_latitude_minute);
        minutes.setText("");
        main.findViewById(R.id.imv_waypoint_save).performClick();
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        // With the minutes back, the save goes through and adds the second row.
        minutes.setText("30.000");
        main.findViewById(R.id.imv_waypoint_save).performClick();
        idleUntil(() -> stored().size() == 2);
        Waypoint made = stored().get(1);
        assertEquals("0002 -45.5 -122.25 2.5 reef true", made.name + " " + made.latitude + " " + made.longitude + " "
                + made.depth + " " + made.note + " " + made.visible);
        // The creation time is stored as MM/dd/yyyy hh:mm AM or PM.
        assertTrue(made.create_date.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));

        // a changed note asks on back, and Yes updates the row ("0002" sorts first)
        openRow(0);
        // The edit screen shows the stored time, note and depth.
        assertEquals(made.create_date + " reef 2.5", fields(R.id.txv_created, R.id.edt_notes, R.id.edt_depth));
        ((EditText) main.findViewById(R.id.edt_notes)).setText("reef, north side");
        back();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> stored().get(1).note.equals("reef, north side"));
        // Yes updates the same row instead of adding one.
        assertEquals(2, stored().size());

        // no change: back returns with no question
        openRow(0);
        // The latest dialog before going back; the same one afterwards shows that no new dialog
        // was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        back();
        idleUntil(() -> screen() == R.id.waypointsFragment);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void iconPickerShowsIconsAndSavesThePick() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        main.findViewById(R.id.ll_waypoint).performClick();
        view(R.id.imv_add).performClick();
        view(R.id.change_waypoint_icon).performClick();
        GridView grid = view(R.id.gridview);
        // The grid has one cell for each icon in DataManager's list, and cell 3 shows
        // waypoint_icon3.
        assertEquals(DataManager.getWaypointIcons().length, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(3, null, grid);
        assertEquals(R.mipmap.waypoint_icon3, shadowOf(((ImageView) cell.findViewById(R.id.imv_item)).getDrawable()).getCreatedFromResId());
        grid.performItemClick(cell, 3, 3);
        ImageView shown = view(R.id.waypoint_icon_title);
        // The pick is shown at once on the screen's icon and stored by its resource name.
        assertEquals(R.mipmap.waypoint_icon3, shadowOf(shown.getDrawable()).getCreatedFromResId());
        EditText name = view(R.id.edt_waypoint_name);
        idleUntil(() -> name.getText().length() > 0);
        main.findViewById(R.id.imv_waypoint_save).performClick();
        idleUntil(() -> stored().size() == 1);
        assertEquals("waypoint_icon3", stored().get(0).icon);
    }

    @Test
    public void editScreenActionsShareViewOnChartNavigateAndDelete() throws Exception {
        // reef is stored hidden; rows are sorted by name, so reef is row 0 and wreck row 1.
        store("reef", 44.25, -124.5, "01/01/2024 10:00 AM", false);
        store("wreck", 44.75, -124.125, "01/01/2024 10:00 AM", true);
        main = startSignedIn();
        setPaidProfile();

        openEdit(0);
        main.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared as the name, then both coordinates with seven decimals.
        assertEquals("reef (44.2500000,-124.5000000)", share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.ll_view_on_chart).performClick();
        idleUntil(() -> screen() == R.id.mainFragment);
        // View on chart returns to the map with the camera on the waypoint.
        idleUntil(() -> main.mainFragment.googleMap.getCameraPosition().target.equals(new LatLng(44.25, -124.5)));

        openEdit(1);
        main.findViewById(R.id.ll_navigate).performClick();
        idleUntil(() -> screen() == R.id.mainFragment);
        // The destination is kept as a float; 44.75 fits a float exactly, so == holds.
        assertTrue(StatusManager.getInstance(main).getNavigationDest().latitude == 44.75f);

        openEdit(1);
        main.findViewById(R.id.ll_delete).performClick();
        // After the delete is confirmed the list returns, with only reef left.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen() == R.id.waypointsFragment);
        assertEquals(1, stored().size());
        assertEquals("reef", stored().get(0).name);
        // reef was stored hidden, and after these actions it is visible.
        assertTrue(stored().get(0).visible);
    }

    @Test
    public void mapMarkersDialogAndCreateFromMenus() throws Exception {
        store("buoy", 44.5, -124.0, "01/01/2024 10:00 AM", true);
        store("hidden", 44.6, -124.0, "01/01/2024 10:00 AM", false);
        main = startSignedIn();
        setPaidProfile();
        boatAt(44.0, -124.0);
        // Only visible waypoints get markers, so the hidden one has none.
        idleUntil(() -> markerAt(44.5, -124.0) != null);
        assertNull(markerAt(44.6, -124.0));
        assertNotNull(markerAt(44.5, -124.0).getIcon().getBitmap());
        // two refreshes at once, as from overlapping creations, leave one marker a waypoint
        WaypointManager.getInstance(main.mainFragment).addWaypoints();
        WaypointManager.getInstance(main.mainFragment).addWaypoints();
        idleFor(300);
        // Two refreshes in a row still leave just the boat and buoy markers.
        assertEquals(2, main.mainFragment.googleMap.getMarkers().size());  // the boat and buoy

        main.mainFragment.googleMap.performMarkerClick(markerAt(44.5, -124.0));
        View dialog = shown().getWindow().getDecorView();
        assertEquals("buoy", text(dialog, R.id.txv_dialog_waypoint_name));
        // The dialog shows the position with seven decimals.
        assertEquals("44.5000000, -124.0000000", text(dialog, R.id.txv_dialog_waypoint_position));
        // buoy is 0.5° north of the boat, about 55.6 km or 34.5 miles.
        assertEquals("34.5 mi", text(dialog, R.id.txv_dialog_waypoint_distance));
        dialog.findViewById(R.id.rl_dialog_waypoint_edit).performClick();
        EditText name = view(R.id.edt_waypoint_name);
        idleUntil(() -> name.getText().toString().equals("buoy"));
        // Going back with nothing changed returns to the map with the marker still there.
        back();
        idleUntil(() -> screen() == R.id.mainFragment && markerAt(44.5, -124.0) != null);

        GoogleMap map = main.mainFragment.googleMap;
        map.performMarkerClick(markerAt(44.5, -124.0));
        // The marker's delete, once confirmed, removes both the marker and the row.
        shown().findViewById(R.id.rl_dialog_waypoint_delete).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> markerAt(44.5, -124.0) == null);
        assertEquals("[hidden]", names());

        // A long press on the map opens a menu whose first item makes a waypoint at the pressed
        // point, numbered 0002.
        map.performMapLongClick(new LatLng(44.2, -124.3));
        pickItem(0);
        idleUntil(() -> markerAt(44.2, -124.3) != null);
        assertEquals("[hidden, 0002]", names());

        // The boat marker's menu item 2 makes a waypoint at the boat's fix, 44.0.
        map.performMarkerClick(markerAt(44.0, -124.0));
        pickItem(2);
        // The boat marker and waypoints 0002 and 0003; hidden has no marker.
        idleUntil(() -> map.getMarkers().size() == 3);  // the boat and waypoints 0002, 0003
        assertEquals("[hidden, 0002, 0003]", names());
        assertEquals(44.0, stored().get(2).latitude, 1e-9);

        // Navigate from the marker dialog sets that waypoint as the destination.
        map.performMarkerClick(markerAt(44.2, -124.3));
        shown().findViewById(R.id.rl_dialog_waypoint_navigate).performClick();
        assertTrue(StatusManager.getInstance(main).getNavigationDest().latitude == 44.2f);
    }

    @Test
    public void exportWaypointsWritesCsvAndSharesIt() throws Exception {
        store("reef", 44.25, -124.5, "01/01/2024 10:00 AM", true);
        main = startSignedIn();
        main.findViewById(R.id.ll_chart).performClick();
        view(R.id.rl_export_waypoints).performClick();
        // left before the query answers: nothing is shared
        main.navController.popBackStack();
        // Runs the pop at once, so the chart screen is really gone before the export query
        // answers.
        main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
        idleFor(300);
        // No share was started, because the screen was gone before the answer came.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.ll_chart).performClick();
        view(R.id.rl_export_waypoints).performClick();
        Intent[] chooser = new Intent[1];
        idleUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is served under the app's file provider, from its external path, as waypoints
        // plus a number .csv.
        assertTrue(uri.toString().matches("content://com\\.mimenia\\.procharts\\.provider/external/waypoints\\d+\\.csv"));
        File file = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
        // Every field is quoted and a quote inside a field is doubled; the visible waypoint is
        // written as 1.
        assertEquals("\"id\",\"name\",\"note\",\"icon\",\"latitude\",\"longitude\",\"is_enabled\"\n"
                + "\"1\",\"\"\"\treef\"\"\",\"\",\"waypoint_icon11\",\"44.25\",\"-124.5\",\"1\"\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void degreesFormatsKeepTheHemisphereNearTheEquatorAndGreenwich() throws Exception {
        // Both coordinates are negative but less than 1°, so their whole degrees are 0.
        store("equator", -0.5, -0.25, "01/01/2024 10:00 AM", true);
        main = startSignedIn();
        setPaidProfile();
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 1);
        idleUntil(() -> markerAt(-0.5, -0.25) != null);
        main.mainFragment.googleMap.performMarkerClick(markerAt(-0.5, -0.25));
        // With whole degrees of 0 the sign cannot be shown on the number, so S and W carry it:
        // -0.5 gives 0° 30.000' S.
        assertEquals("0° 30.000' S, 0° 15.000' W", text(shown().getWindow().getDecorView(), R.id.txv_dialog_waypoint_position));
        shown().findViewById(R.id.rl_dialog_waypoint_cancel).performClick();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);  // a decimal comma: the minutes field keeps the '.' it reads
        try {
            openEdit(0);
            // Even under a German locale the minutes field holds 30.000 with a dot.
            assertEquals("0 30.000 S", fields(R.id.edt_latitude_degree, R.id.edt_latitude_minute, R.id.txv_latitude_direction_minute));
            ((EditText) main.findViewById(R.id.edt_notes)).setText("moved");
            main.findViewById(R.id.imv_waypoint_save).performClick();
            idleUntil(() -> "moved".equals(stored().get(0).note));
        } finally {
            Locale.setDefault(before);
        }
        // Saving through the form under the German locale keeps both coordinates and their signs.
        assertEquals("-0.5 -0.25", stored().get(0).latitude + " " + stored().get(0).longitude);

        // Format 2 is degrees, minutes and seconds: -0.25 gives 0° 15' 0.0" W.
        DataManager.getInstance(app).put("COORDINATE_FORMAT", 2);
        openRow(0);
        assertEquals("0 15 0.0 W", fields(R.id.edt_longitude_degree_second, R.id.edt_longitude_minute_second,
                R.id.edt_longitude_second_second, R.id.txv_longitude_direction_second));
    }

    @Test
    public void withoutSubscriptionNothingIsSavedOrCreated() throws Exception {
        main = startSignedIn();
        main.findViewById(R.id.ll_waypoint).performClick();
        view(R.id.imv_add).performClick();
        EditText name = view(R.id.edt_waypoint_name);
        idleUntil(() -> name.getText().length() > 0);
        // Each action shows the subscription alert, and the negative button closes it and stays on
        // the screen.
        for (int action : new int[]{R.id.imv_waypoint_save, R.id.ll_view_on_chart, R.id.ll_navigate}) {
            main.findViewById(action).performClick();
            assertSubscriptionAlert();
            dialogButton(DialogInterface.BUTTON_NEGATIVE);
        }
        back();
        // Yes to saving on back brings up the subscription alert again, and its positive button
        // opens the account screen.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertSubscriptionAlert();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> screen() == R.id.accountFragment);
        assertEquals(0, stored().size());
        // Nothing was saved, and no navigation was started.
        assertFalse(DataManager.getInstance(app).getValue("NAVIGATION", false));

        // Pops down to the map, keeping the map itself.
        main.navController.popBackStack(R.id.mainFragment, false);
        idleUntil(() -> main.mainFragment.isResumed());
        main.mainFragment.googleMap.performMapLongClick(new LatLng(44.2, -124.3));
        pickItem(0);
        assertSubscriptionAlert();
        // Waits a little longer to show that no waypoint is stored later either.
        idleFor(500);
        assertEquals(0, stored().size());
    }

    /**
     * Waits for the view first, since clicks and navigation put views in place only after the
     * looper runs.
     */
    private <T extends View> T view(int id) {
        idleUntil(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    private int screen() {
        return main.navController.getCurrentDestination().getId();
    }

    /** From the map: the waypoint list, then the edit screen of its row (sorted by name). */
    private void openEdit(int row) {
        main.findViewById(R.id.ll_waypoint).performClick();
        openRow(row);
    }

    /**
     * Waits until the adapter holds every stored waypoint, so row index i is the same row as in
     * the sorted table, then waits until the edit screen has filled in its time.
     */
    private void openRow(int row) {
        ListView list = view(R.id.listView);
        int count = stored().size();
        idleUntil(() -> list.getAdapter().getCount() == count);
        list.performItemClick(null, row, row);
        idleUntil(() -> main.findViewById(R.id.txv_created) != null && fields(R.id.txv_created).length() > 0);
    }

    /**
     * Waits until the latest dialog exists and is showing, then returns it.
     */
    private Dialog shown() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void assertSubscriptionAlert() {
        assertEquals(app.getString(R.string.subscription_details), text(shown().getWindow().getDecorView(), R.id.txv_details));
    }

    private void sortBy(int option) {
        view(R.id.imv_sort).performClick();
        pickItem(option);
    }

    /**
     * Clicks the item at this position in the showing dialog's list.
     */
    private void pickItem(int option) {
        ((AlertDialog) shown()).getListView().performItemClick(null, option, option);
    }

    private void dialogButton(int which) {
        ((AlertDialog) shown()).getButton(which).performClick();
        // Runs what the button posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** The toolbar's back arrow. */
    private void back() {
        // The toolbar's first ImageButton child is taken as its back arrow.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test at once if the toolbar has no such button.
        throw new AssertionError("no back button");
    }

    /**
     * Reads each view from the whole window and joins their texts with single spaces.
     */
    private String fields(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(main.getWindow().getDecorView(), id));
        return String.join(" ", texts);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row from the adapter rather than the laid-out children, so it reads rows before
     * they are laid out.
     */
    private String rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.txv_waypoint_name));
        }
        return names.toString();
    }

    private void boatAt(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Waits until GPSTracker holds exactly this latitude, so later distances use the new fix.
        idleUntil(() -> GPSTracker.getInstance(app).latitude == lat);
    }

    /**
     * LatLng equality is exact, so a marker is found only at exactly these coordinates; returns
     * null when none is there.
     */
    private Marker markerAt(double lat, double lng) {
        for (Marker marker : main.mainFragment.googleMap.getMarkers()) {
            if (marker.getPosition().equals(new LatLng(lat, lng))) return marker;
        }
        return null;
    }

    /**
     * Runs the work on a new thread and blocks until it ends; any failure is rethrown as an
     * IllegalStateException.
     */
    private static <T> T offMain(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void store(String name, double lat, double lng, String created, boolean visible) {
        Waypoint w = new Waypoint();
        w.name = name;
        w.latitude = lat;
        w.longitude = lng;
        w.note = "";
        w.visible = visible;
        w.create_date = created;
        // The modified time is set to the creation time, and the note is empty, not null.
        w.modified_date = created;
        offMain(() -> AppDatabase.getInstance(app).waypointDao().insertWaypoint(w));
    }

    private List<Waypoint> stored() {
        return offMain(() -> AppDatabase.getInstance(app).waypointDao().getWaypointList());
    }

    private String names() {
        // Names in the order the table returns them.
        return stored().stream().map(w -> w.name).collect(Collectors.toList()).toString();
    }
}
