/*
 * Robolectric tests for track recording on the map: the track button and its animated icon, the
 * Tracks list with its rename, display and delete actions, the background location service, chart
 * settings, CSV export, and subscription gating. Each test starts a paid session at a known GPS
 * fix, then drives clicks, simulated fixes and looper time, and reads the Room tables for track
 * bundles and track points on a worker thread. The controller and intent kept by startMain let
 * restartApp destroy the activity and build a new one, and clearing the TrackManager singleton
 * makes that behave like a new process. A bundle is one recorded track whose trackIds list the ids
 * of its points.
 */
package com.mimenia.procharts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Polyline;
import com.mimenia.procharts.fragments.chart.ChartFragment;
import com.mimenia.procharts.fragments.chart.ChartSettingFragment;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.fragments.track.TracksFragment;
import com.mimenia.procharts.manager.BackgroundLocationService;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static android.os.Looper.getMainLooper;
import static com.mimenia.procharts.manager.StatusManager.TrackStatus.TRACK_DISABLED;
import static com.mimenia.procharts.manager.StatusManager.TrackStatus.TRACK_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TracksTest extends AppSession {

    /**
     * Kept so a test can pause, stop or destroy the activity and so restartApp can rebuild it.
     */
    private ActivityController<MainActivity> controller;
    private Intent mainIntent;
    /**
     * Counts simulated fixes across a test, so each fix gets a later elapsed time than the one
     * before.
     */
    private int fixes;

    @Override
    public MainActivity startMain(Intent intent) {
        mainIntent = intent;
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        idleUntil(() -> main.mainFragment != null && main.gpsService != null);
        return main;
    }

    // the map's own account refresh stores the unpaid profile again: set the paid one after it
    private MainActivity paid(MainActivity main) throws Exception {
        // The waits are ordered: the map's account refresh must finish before the paid profile is
        // stored, or the refresh would overwrite it.
        awaitApiCalls();
        setPaidProfile();
        idleUntil(() -> main.mainFragment.googleMap != null);
        return main;
    }

    private MainActivity startPaid() throws Exception {
        moveTo(41.5, -71.25);
        return paid(startSignedIn());
    }

    // the app killed in the background and started again
    private MainActivity restartApp() throws Exception {
        // Runs the full shutdown of the old activity before the singleton is cleared, so nothing
        // from it is left running.
        controller.pause().stop().destroy();
        // Without this, the new activity would reuse the old TrackManager and its in-memory
        // recording state.
        TrackManager.clearInstance();
        return paid(startMain(mainIntent));
    }

    /**
     * Sends one GPS fix through the shadowed location manager and runs what it posts on the main
     * looper.
     */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // the location manager drops fixes closer than the tracker's 1 s update interval
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fixes++ * 2_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs the query on a new thread and blocks until it ends; any failure, including one thrown
     * by the query, is rethrown as an IllegalStateException.
     */
    private static <T> T db(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<TrackBundle> bundles() {
        return db(() -> AppDatabase.getInstance(app).trackBundleDao().getTrackBundleList());
    }

    private List<Track> points() {
        return db(() -> AppDatabase.getInstance(app).trackDao().getTrackList());
    }

    /**
     * The drawable's source resource id, so it can be compared with mipmap ids and an animation
     * frame can be told apart from the idle icon.
     */
    private static int trackIcon(MainActivity main) {
        ImageView button = main.mainFragment.getView().findViewById(R.id.imv_track);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static List<Polyline> lines(MainActivity main) {
        return main.mainFragment.googleMap.getPolylines();
    }

    private static void tapTrack(MainActivity main) {
        main.mainFragment.getView().findViewById(R.id.imv_track).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The primary navigation fragment of the nav host is the screen that is showing now.
     */
    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Also waits for the map object, since several checks read lines from it straight after
     * returning.
     */
    private static void backToMap(MainActivity main) {
        idleUntil(() -> screen(main) == main.mainFragment && main.mainFragment.googleMap != null);
    }

    /**
     * Clicks the row inside the drawer fragment's view directly, without opening the drawer.
     */
    private static void tapDrawerRow(MainActivity main, int id) {
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView()
                .findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Fragment openDrawerRow(MainActivity main, int id, Class<?> screenType) {
        tapDrawerRow(main, id);
        // Waits for both the screen type and its view, so the caller can look up views in the
        // returned fragment at once.
        idleUntil(() -> screenType.isInstance(screen(main)) && screen(main).getView() != null);
        return screen(main);
    }

    /**
     * Starts recording, waits for exactly one new point row, then stops, so each call leaves one
     * bundle with one point.
     */
    private void recordOne(MainActivity main) {
        int before = points().size();
        tapTrack(main);
        idleUntil(() -> points().size() == before + 1);
        tapTrack(main);
    }

    private static ListView tracksList(MainActivity main, int rows) {
        ListView list = openDrawerRow(main, R.id.ll_tracks, TracksFragment.class).getView().findViewById(R.id.listView);
        // Counts laid-out rows, not adapter items, so rows must match the number of stored tracks
        // for the wait to end.
        idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static TextView row(ListView list, int i) {
        return list.getChildAt(i).findViewById(R.id.txv_track_detail);
    }

    // taps a row of the Tracks list and picks an action of its dialog
    private static void chooseAction(ListView list, int i, String action) {
        // A tap on a row opens a dialog with the row's actions.
        list.performItemClick(list.getChildAt(i), i, 0);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int k = 0;
        while (!action.equals(items.getAdapter().getItem(k))) k++;
        items.performItemClick(null, k, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void trackButtonRecordsWithAnimatedIconAndStops() throws Exception {
        MainActivity main = startPaid();
        // The idle icon before any recording.
        assertEquals(R.mipmap.ic_track_disabled, trackIcon(main));

        tapTrack(main);
        // The first fix, at 41.5 from startPaid, is stored at once and starts a line on the map.
        idleUntil(() -> points().size() == 1 && lines(main).size() == 1);
        assertEquals(TRACK_ENABLED, TrackManager.getInstance().trackStatus);
        int first = trackIcon(main);
        // While recording, the icon keeps changing frame, so it is not the same resource for long.
        idleUntil(() -> trackIcon(main) != first);
        assertTrue(trackIcon(main) != R.mipmap.ic_track_disabled);
        // With a single point, the bundle's trackIds is just that point's id.
        assertEquals(Integer.toString(points().get(0).id), bundles().get(0).trackIds);
        assertEquals(41.5, lines(main).get(0).getPoints().get(0).latitude, 1e-9);

        // Stopping resets the status and icon and removes the line, but keeps the recorded bundle.
        tapTrack(main);
        assertEquals(TRACK_DISABLED, TrackManager.getInstance().trackStatus);
        assertEquals(R.mipmap.ic_track_disabled, trackIcon(main));
        assertTrue(lines(main).isEmpty());
        assertEquals(1, bundles().size());
    }

    @Test
    public void tracksListRenamesDeletesAndDisplaysTracks() throws Exception {
        MainActivity main = startPaid();
        recordOne(main);
        moveTo(41.6, -71.3);
        recordOne(main);
        List<TrackBundle> stored = bundles();
        // sec numbers the day's tracks
        assertEquals(stored.get(0).create_date.equals(stored.get(1).create_date) ? 2 : 1, stored.get(1).sec);
        // A row reads as "<date> #<sec> (1KB)".
        String first = stored.get(0).create_date + " #1 (1KB)";
        String second = stored.get(1).create_date + " #" + stored.get(1).sec + " (1KB)";

        ListView list = tracksList(main, 2);
        assertEquals(first, row(list, 0).getText().toString());
        assertEquals(second, row(list, 1).getText().toString());

        chooseAction(list, 0, "Rename Track");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's only custom child is the EditText, which starts with the row's
        // current label.
        EditText name = (EditText) ((ViewGroup) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(first, name.getText().toString());
        name.setText("Harbour run");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name must show in the list and also be stored in the bundle row.
        idleUntil(() -> "Harbour run".equals(row(list, 0).getText().toString()));
        idleUntil(() -> "Harbour run".equals(bundles().get(0).name));

        // The second track starts at 41.6, so its line is told apart from the first track's by its
        // first latitude.
        chooseAction(list, 1, "Display on Screen");
        backToMap(main);
        idleUntil(() -> lines(main).size() == 1);
        assertEquals(41.6, lines(main).get(0).getPoints().get(0).latitude, 1e-9);

        ListView shown = tracksList(main, 2);
        // A track shown on the map is listed in green, and one that is not is in black.
        assertEquals(app.getColor(R.color.colorGreen), row(shown, 1).getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorBlack), row(shown, 0).getCurrentTextColor());
        chooseAction(shown, 1, "Remove from Screen");
        backToMap(main);
        // Gives any delayed line removal time to run before checking that none are left.
        idleFor(300);
        assertTrue(lines(main).isEmpty());

        ListView again = tracksList(main, 2);
        // a track whose point row is already gone is deleted all the same
        Track gone = points().get(0);
        // Runs on the worker thread like any other query; it returns null only to fit the Callable
        // type.
        db(() -> { AppDatabase.getInstance(app).trackDao().deleteTrack(gone); return null; });
        chooseAction(again, 0, "Delete");
        idleUntil(() -> again.getChildCount() == 1);
        // Only the second track is left, in both the list and the tables, with its point at 41.6.
        assertEquals(second, row(again, 0).getText().toString());
        assertEquals(1, bundles().size());
        assertEquals(1, points().size());
        assertEquals(41.6, points().get(0).latitude, 1e-9);

        // a track recorded after a delete takes a number no other track of the day holds
        main.onBackPressed();
        backToMap(main);
        recordOne(main);
        TrackBundle third = bundles().get(1);
        // Here tracks #1 and #2 were made and #1 deleted, so a third on the same date gets 2 + 1 =
        // 3, not a count-based 2 that #2 already holds.
        assertEquals(third.create_date.equals(stored.get(1).create_date) ? stored.get(1).sec + 1 : 1, third.sec);
    }

    @Test
    public void serviceRecordsWhileStoppedAndTheLineIsRedrawnOnResume() throws Exception {
        MainActivity main = startPaid();
        tapTrack(main);
        idleUntil(() -> points().size() == 1 && lines(main).size() == 1);
        // Robolectric records a started service without running it, so the test calls
        // onStartCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundLocationService.class.getName(), started.getComponent().getClassName());
        main.gpsService.onStartCommand(started, 0, 1);
        // The service must move to the foreground once started.
        assertNotNull(shadowOf(main.gpsService).getLastForegroundNotification());

        // The activity stays alive but stopped, so only the service can record the next fix.
        controller.pause().stop();
        moveTo(41.7, -71.3);
        // Advances the main looper's clock by 30 s so the service's timed work can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> points().size() == 2);

        controller.restart().resume();
        // On resume the map's line is rebuilt from the stored points, now two.
        idleUntil(() -> lines(main).size() == 1 && lines(main).get(0).getPoints().size() == 2);
        assertEquals(41.7, lines(main).get(0).getPoints().get(1).latitude, 1e-9);

        moveTo(41.8, -71.3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> points().size() == 3 && lines(main).get(0).getPoints().size() == 3);
        // The extra wait and the exact counts check that each fix is stored once, in points and in
        // the bundle's id list.
        idleFor(300);
        assertEquals(3, points().size());
        assertEquals(3, bundles().get(0).trackIds.split(",").length);
    }

    @Test
    public void aNewMapTakesRecordingBackFromTheService() throws Exception {
        MainActivity main = startPaid();
        tapTrack(main);
        idleUntil(() -> points().size() == 1);
        controller.pause().stop().destroy(); // left with Back while recording: the service goes on
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());  // unbound from the old activity
        // No activity exists now, so the second point can only come from the service.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> points().size() == 2);

        // The new activity takes up the running recording: its line shows both points and then
        // grows.
        MainActivity again = paid(startMain(mainIntent));
        idleUntil(() -> lines(again).size() == 1 && lines(again).get(0).getPoints().size() == 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> lines(again).get(0).getPoints().size() == 3);
        idleFor(300);
        // A count of exactly 3 shows that the service and the new map do not both store the same
        // fix.
        assertEquals(3, points().size());
    }

    /**
     * Opens a chart setting's list, picks a position, and waits for the chart screen again. The
     * caller must use the returned fragment, since the chart screen is looked up afresh after the
     * return.
     */
    private static Fragment choose(MainActivity main, Fragment chart, int row, int position) {
        chart.getView().findViewById(row).performClick();
        idleUntil(() -> screen(main) instanceof ChartSettingFragment && screen(main).getView() != null);
        ((ListView) screen(main).getView().findViewById(R.id.listView)).performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        idleUntil(() -> screen(main) instanceof ChartFragment && screen(main).getView() != null);
        return screen(main);
    }

    @Test
    public void trackLineColourAndFrequencyComeFromChartSettings() throws Exception {
        MainActivity main = startPaid();
        Fragment chart = openDrawerRow(main, R.id.ll_chart, ChartFragment.class);
        // The colour is picked first and the frequency on the returned screen: position 9 gives
        // "Red" and position 0 gives "1 Second".
        chart = choose(main, choose(main, chart, R.id.rl_track_line_color, 9), R.id.rl_track_frequency, 0);
        assertEquals("Red", text(chart, R.id.txv_track_line));
        assertEquals("1 Second", text(chart, R.id.txv_track_frequency));
        main.onBackPressed();
        backToMap(main);

        tapTrack(main);
        idleUntil(() -> lines(main).size() == 1);
        moveTo(41.7, -71.3);
        // One second of clock is the chosen frequency, so the new fix is recorded within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> points().size() == 2 && lines(main).get(0).getPoints().size() == 2);
        // The line takes the picked colour.
        assertEquals(Color.RED, lines(main).get(0).getColor());
    }

    @Test
    public void exportTracksSharesACsvThroughTheFileProvider() throws Exception {
        MainActivity main = startPaid();
        tapTrack(main);
        idleUntil(() -> points().size() == 1);

        openDrawerRow(main, R.id.ll_chart, ChartFragment.class).getView().findViewById(R.id.rl_export_tracks).performClick();
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in a
        // one-item array for the lines below.
        idleUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The started intent is a chooser, with the share intent inside it.
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mimenia.procharts.provider", uri.getAuthority());
        assertEquals("external", uri.getPathSegments().get(0));
        // The last path segment is the file's name under external storage, where the file
        // provider's external path points.
        List<String> csv = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()).toPath());
        // A header and one line for the single recorded point.
        assertEquals(2, csv.size());
        assertEquals("\"id\",\"name\",\"date\",\"time\",\"latitude\",\"longitude\"", csv.get(0));
        Track point = points().get(0);
        // The row starts with the point's id and bundle name and ends with the fix from startPaid.
        assertTrue(csv.get(1), csv.get(1).startsWith("\"" + point.id + "\",\"" + point.bundleName + "\",")
                && csv.get(1).endsWith(",\"41.5\",\"-71.25\""));
    }

    @Test
    public void recordTrackSettingKeepsRecordingAcrossARestart() throws Exception {
        MainActivity main = startPaid();
        tapTrack(main);
        idleUntil(() -> points().size() == 1);
        // With the record-track setting off, a restart leaves recording stopped.
        main = restartApp();
        idleFor(300);
        assertEquals(TRACK_DISABLED, TrackManager.getInstance().trackStatus);
        assertEquals(R.mipmap.ic_track_disabled, trackIcon(main));

        // Turns the record-track setting on before the next recording.
        openDrawerRow(main, R.id.ll_chart, ChartFragment.class).getView().findViewById(R.id.sw_record_track).performClick();
        main.onBackPressed();
        backToMap(main);
        tapTrack(main);
        idleUntil(() -> points().size() == 2);
        MainActivity restarted = restartApp();
        // With the setting on, the restarted app goes on recording: a third point and a line
        // appear.
        idleUntil(() -> points().size() == 3 && lines(restarted).size() == 1);
        assertEquals(TRACK_ENABLED, TrackManager.getInstance().trackStatus);
        idleUntil(() -> trackIcon(restarted) != R.mipmap.ic_track_disabled);

        // Stopping before the restart keeps it stopped, and no further point is stored.
        tapTrack(restarted);
        restartApp();
        idleFor(300);
        assertEquals(TRACK_DISABLED, TrackManager.getInstance().trackStatus);
        assertEquals(3, points().size());
    }

    @Test
    public void withoutSubscriptionTracksAskForOne() throws Exception {
        // No setPaidProfile here, so the account has no subscription.
        MainActivity main = startSignedIn();
        tapTrack(main);
        idleFor(300);
        // The track button shows a dialog instead of recording, and nothing is stored.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(TRACK_DISABLED, TrackManager.getInstance().trackStatus);
        assertEquals(0, points().size());
        ShadowDialog.getLatestDialog().dismiss();

        tapDrawerRow(main, R.id.ll_tracks);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The Tracks row shows a dialog and the map stays the current screen.
        assertTrue(screen(main) == main.mainFragment);
    }
}
