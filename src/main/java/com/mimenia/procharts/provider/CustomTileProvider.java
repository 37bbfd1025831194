package com.mimenia.procharts.provider;

import android.os.Environment;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.mimenia.procharts.manager.TileDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tiles of one chart overlay (the CHART_OVERLAY codes). With displayDownloaded, a tile saved by the
 * chart download (prochart_map_data/PREFIX/x_y_z.png) is read from storage; any other tile is
 * fetched from the overlay's address. An overlay with no address gives no tiles.
 */
public class CustomTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;

    private final int overlay;
    private final boolean displayDownloaded;

    public CustomTileProvider(int overlay, boolean displayDownloaded) {
        this.overlay = overlay;
        this.displayDownloaded = displayDownloaded;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if (displayDownloaded) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/prochart_map_data/" + getPrefix(overlay), x + "_" + y + "_" + zoom + ".png");
            if (file.isFile()) {
                try {
                    return new Tile(TILE_SIZE, TILE_SIZE, new TileDownloadManager().read(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The templates hold one "&&" where the z/x/y tile path goes.
        String template = getPrefixSuffixForLayer(overlay);
        if (template.isEmpty()) {
            return NO_TILE;
        }
        try {
            byte[] data = fetch(template.replace("&&", zoom + "/" + x + "/" + y));
            return data == null ? NO_TILE : new Tile(TILE_SIZE, TILE_SIZE, data);
        } catch (IOException e) {
            // not available now: the map asks again later
            return null;
        }
    }

    // the overlay addresses of MainFragment
    private static String getPrefixSuffixForLayer(int overlay) {
        switch (overlay) {
            case 1: // NOAA RNC
                return "https://tileservice.charts.noaa.gov/tiles/50000_1/&&.png";
            case 2: // NOAA ENC
                return "https://s3.amazonaws.com/tile-cache.charts.example/noaa-enc/&&.png";
            case 3: // GLOBAL
                return "http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/&&.jpg";
            case 8: // USGS
                return "https://s3.amazonaws.com/tile-cache.charts.example/usgs/&&.jpeg";
            default:
                return "";
        }
    }

    // the folder names the chart download saves under
    private static String getPrefix(int overlay) {
        switch (overlay) {
            case 1:
                return "NOAA_RNC";
            case 2:
                return "NOAA_ENC";
            case 3:
                return "GLOBAL";
            case 8:
                return "USGS_TOPO";
            case 9:
                return "BRAZIL";
            default:
                return "";
        }
    }

    // the tile's bytes; null when the server has no such tile
    private byte[] fetch(String tileUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(tileUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            is.close();
            return baos.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
