/*
 * Robolectric tests of the chart settings, driven through the drawer, the ChartSettingFragment
 * list and the back button, then checked on the GoogleMap and on the tile files under external
 * storage. Images are matched by the colour of their centre pixel. Tile keys have the form
 * "z/x/y", and a stored tile is named "x_y_z.png" in prochart_map_data/<overlay folder>, as the
 * storage test builds it from a key's parts. Each test starts signed in through AppSession; most
 * also call setPaidProfile before choosing an overlay.
 */
package com.mimenia.procharts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.mimenia.procharts.fragments.chart.ChartFragment;
import com.mimenia.procharts.fragments.chart.ChartSettingFragment;
import com.mimenia.procharts.fragments.map.MainFragment;
import com.mimenia.procharts.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChartsTest extends AppSession {

    /**
     * Set at the start of each test by startSignedIn.
     */
    private MainActivity main;

    /**
     * Returns the destination fragment currently shown by the navigation host, which is the
     * primary navigation fragment of the host's child manager.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Throws if the current fragment has no view yet, so callers first wait for one with
     * idleUntil.
     */
    private View view(int id) {
        return current().getView().findViewById(id);
    }

    /** Drawer, Chart. */
    private void openChart() {
        main.findViewById(R.id.ll_chart).performClick();
        idleUntil(() -> current() instanceof ChartFragment && current().getView() != null);
    }

    /** Taps a chart row, then the list entry at position. */
    private void choose(int row, int position) {
        // The list item is clicked with a view taken from the adapter, since a ListView in a test
        // may not have laid out its rows.
        view(row).performClick();
        idleUntil(() -> current() instanceof ChartSettingFragment && current().getView() != null);
        ListView list = (ListView) view(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // This advances the paused looper's clock by 300 ms and runs the tasks that fall due, so
        // delayed posts made after the click also run. It differs from AppSession.idleFor, which
        // waits in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private GoogleMap backToMap() {
        // The old map is kept so that the wait can tell when MainFragment has a new GoogleMap. If
        // the map is never replaced, the wait times out after 15 s.
        GoogleMap old = main.mainFragment.googleMap;
        main.onBackPressed();
        idleUntil(() -> current() instanceof MainFragment && main.mainFragment.googleMap != old);
        return main.mainFragment.googleMap;
    }

    private static void zoom(GoogleMap map, float zoom) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(41.38, 2.18)).zoom(zoom).build()));
        // Runs the camera callbacks that the move posts on the looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Every text the dialog shows. */
    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the tree depth first and adds the text of every TextView subclass found, including
     * buttons and hidden views.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private AlertDialog alert(int text) {
        shadowOf(getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The failure message lists all the dialog's texts, to show what it held instead.
        assertTrue(texts(d).toString(), texts(d).contains(app.getString(text)));
        return d;
    }

    /**
     * Two images count as the same when their centre pixels have equal colour values.
     */
    private static int color(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int color(int resource) {
        return color(BitmapFactory.decodeResource(app.getResources(), resource));
    }

    private static File charts(String prefix) {
        return new File(Environment.getExternalStorageDirectory(), "prochart_map_data/" + prefix);
    }

    @Test
    public void chartSettingsShowOnTheMapAndAreKeptAcrossVisits() throws Exception {
        main = startSignedIn();
        openChart();
        // Without a paid profile, choosing the overlay at position 3 is refused with the
        // subscription alert.
        choose(R.id.rl_chart_overlay, 3);
        alert(R.string.subscription_required).dismiss();
        // Back leaves the setting list and returns to ChartFragment.
        main.onBackPressed();
        idleUntil(() -> current() instanceof ChartFragment && current().getView() != null);
        choose(R.id.rl_base_map_layer, 1);
        choose(R.id.rl_boat_icon, 2);
        // Each switch starts off, as the later checks that all three are on show, so one click
        // turns each one on.
        for (int id : new int[]{R.id.sw_display_downloaded, R.id.sw_show_heading, R.id.sw_record_track}) {
            view(id).performClick();
        }
        assertEquals(color(R.drawable.icon_boat3), color(((BitmapDrawable) ((ImageView) view(R.id.imv_boat_icon)).getDrawable()).getBitmap()));

        GoogleMap map = backToMap();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // No overlay was accepted, so none is added to the map.
        assertTrue(map.getTileOverlays().isEmpty());
        int boat = color(R.mipmap.ic_boat_heading3);
        // The map marker for boat icon 3 uses the heading variant, ic_boat_heading3.
        assertTrue(map.getMarkers().stream().anyMatch(m -> color(m.getIcon().getBitmap()) == boat));

        openChart();
        // On a new visit, each setting shows the value chosen before.
        assertEquals("Hybrid", ((TextView) view(R.id.txv_base_map_layer)).getText().toString());
        assertEquals("None", ((TextView) view(R.id.txv_chart_overlay)).getText().toString());
        assertEquals(color(R.drawable.icon_boat3), color(((BitmapDrawable) ((ImageView) view(R.id.imv_boat_icon)).getDrawable()).getBitmap()));
        for (int id : new int[]{R.id.sw_display_downloaded, R.id.sw_show_heading, R.id.sw_record_track}) {
            assertTrue(((Switch) view(id)).isChecked());
        }
    }

    @Test
    public void chosenOverlayTilesReachTheMap() throws Exception {
        main = startSignedIn();
        // Called before choosing the overlay, so position 3 is accepted this time.
        setPaidProfile();
        openChart();
        choose(R.id.rl_chart_overlay, 3);
        assertEquals("Global", ((TextView) view(R.id.txv_chart_overlay)).getText().toString());
        TileOverlay overlay = backToMap().getTileOverlays().get(0);
        // Waits up to 15 s for the overlay's tiles to be fetched. The tiles must then decode as
        // 256-pixel-wide bitmaps.
        assertTrue(overlay.awaitTiles(15000));
        assertFalse(overlay.getTiles().isEmpty());
        for (Tile tile : overlay.getTiles().values()) {
            assertEquals(256, BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length).getWidth());
        }
    }

    @Test
    public void tilesComeFromStorageWhenDisplayDownloadedAndNoneWithoutAddress() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        openChart();
        choose(R.id.rl_chart_overlay, 3);
        view(R.id.sw_display_downloaded).performClick();
        GoogleMap map = backToMap();
        TileOverlay overlay = map.getTileOverlays().get(0);
        assertTrue(overlay.awaitTiles(15000));
        // Takes one key, for example "5/16/12" (z/x/y), and stores a file named "16_12_5.png" for
        // it.
        String[] saved = overlay.getTiles().keySet().iterator().next().split("/");
        charts("GLOBAL").mkdirs();
        // These bytes are not a valid image, so matching them later shows that the stored file is
        // passed through byte for byte.
        byte[] stored = {1, 2, 3};
        Files.write(new File(charts("GLOBAL"), saved[1] + "_" + saved[2] + "_" + saved[0] + ".png").toPath(), stored);
        // Forces the overlay to ask its provider again, now with the file in place.
        overlay.clearTileCache();
        assertTrue(overlay.awaitTiles(15000));
        assertArrayEquals(stored, overlay.getTiles().get(String.join("/", saved)).data);

        openChart();
        // With the overlay at position 4 selected, every tile comes back as NO_TILE.
        choose(R.id.rl_chart_overlay, 4);
        overlay = backToMap().getTileOverlays().get(0);
        assertTrue(overlay.awaitTiles(15000));
        assertFalse(overlay.getTiles().isEmpty());
        assertTrue(overlay.getTiles().values().stream().allMatch(t -> t == TileProvider.NO_TILE));
    }

    @Test
    public void downloadChartsSavesEveryTileOfTheLastMapView() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        openChart();
        choose(R.id.rl_chart_overlay, 3);
        // The map is left at zoom 17 and a 41.38, 2.18 centre, which sets the area to download.
        zoom(backToMap(), 17);
        openChart();
        view(R.id.rl_download_charts).performClick();
        AlertDialog ask = alert(R.string.cache_tiles_alert);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The progress dialog shows "Downloading" while it runs.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(texts(hud).contains("Downloading"));
        // Done is detected when a different dialog has become the latest and the progress dialog
        // is gone.
        idleUntil(() -> ShadowDialog.getLatestDialog() != hud && !hud.isShowing());
        alert(R.string.download_complete_message).dismiss();

        String[] files = charts("GLOBAL").list();
        // Files must exist for each zoom from 1 to 15, even though the map was left at zoom 17.
        for (int z = 1; z <= 15; z++) {
            String suffix = "_" + z + ".png";
            assertTrue(z + " " + Arrays.toString(files), Arrays.stream(files).anyMatch(f -> f.endsWith(suffix)));
        }
        for (String f : files) {
            assertNotNull(f, BitmapFactory.decodeFile(new File(charts("GLOBAL"), f).getPath()));
        }
        // The final count names the number of saved files twice, so every tile counted is saved
        // under its own name.
        assertTrue(texts(hud).contains(files.length + " out of " + files.length + " tiles"));

        // the tile list service out of reach: the HUD still closes
        StubServer.stop();
        // With the stub server stopped, only the closing of the progress dialog is checked.
        view(R.id.rl_download_charts).performClick();
        alert(R.string.cache_tiles_alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(texts(again).contains("Downloading"));
        idleUntil(() -> !again.isShowing());
    }

    @Test
    public void deleteAllChartsRemovesTheSavedTiles() throws Exception {
        main = startSignedIn();
        // One file in each of three overlay folders.
        for (String prefix : new String[]{"GLOBAL", "NOAA_RNC", "USGS_TOPO"}) {
            charts(prefix).mkdirs();
            Files.write(new File(charts(prefix), "1_0_1.png").toPath(), new byte[]{1});
        }
        openChart();
        view(R.id.rl_delete_all_charts).performClick();
        alert(R.string.delete_all_charts_details).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(texts(hud).contains(app.getString(R.string.deleting_charts)));
        // The end of the deletion is marked by a "Complete" toast.
        idleUntil(() -> "Complete".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hud.isShowing());
        for (String prefix : new String[]{"GLOBAL", "NOAA_RNC", "USGS_TOPO"}) {
            // list() returns null for a missing folder, so this also requires each folder to
            // remain, only emptied.
            assertEquals(0, charts(prefix).list().length);
        }
    }

    @Test
    public void downloadChecksNetworkOverlayAndSize() throws Exception {
        main = startSignedIn();
        setPaidProfile();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both the map's download button and the chart screen's download
        // row show the network warning.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.imv_download).performClick();
        alert(R.string.network_warning).dismiss();
        openChart();
        view(R.id.rl_download_charts).performClick();
        alert(R.string.network_warning).dismiss();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Choosing the overlay at position 4 makes both download entry points show
        // cache_tiles_warning instead.
        choose(R.id.rl_chart_overlay, 4);
        view(R.id.rl_download_charts).performClick();
        alert(R.string.cache_tiles_warning).dismiss();
        backToMap();
        main.findViewById(R.id.imv_download).performClick();
        alert(R.string.cache_tiles_warning).dismiss();

        // the area of the map as last left: a whole region is refused, a city asks first
        openChart();
        choose(R.id.rl_chart_overlay, 3);
        // At zoom 6 the area is refused outright after the first confirmation.
        zoom(backToMap(), 6);
        openChart();
        view(R.id.rl_download_charts).performClick();
        alert(R.string.cache_tiles_alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        alert(R.string.cache_tiles_size_exceed).dismiss();
        zoom(backToMap(), 8.5f);
        // Opening the chart screen and going back leaves the map at zoom 8.5. Only MainFragment is
        // waited for here, since backToMap would wait for a new map instance.
        openChart();
        main.onBackPressed();
        idleUntil(() -> current() instanceof MainFragment);
        main.findViewById(R.id.imv_download).performClick();
        alert(R.string.cache_tiles_alert).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // At zoom 8.5 a size warning is shown instead. Its negative button cancels, and no GLOBAL
        // folder is created.
        alert(R.string.cache_tiles__size_exceed_warning).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertFalse(charts("GLOBAL").exists());
    }
}
