/*
 * Downloads map tiles for a latitude/longitude box over a range of zoom levels and saves them as
 * PNG files on external storage. Before downloading, the caller fills the public bounds, zoom
 * range, prefix and URL parts. calculateTilesForMapBounds then computes totalTiles, which
 * acquireTileList later uses for the progress HUD and for the completion dialog. acquireTileList
 * sends one Volley request per zoom level for a list of tile URLs. It downloads each listed tile
 * on a background executor, passes it through downloadTile to re-encode it, and writes it to disk.
 * Two counters track progress: saved tiles, which drive the HUD and the completion dialog, and
 * finished zoom requests, which decide when the HUD is dismissed and the queue is stopped.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mimenia.procharts.R;
import com.mimenia.procharts.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileDownloadManager {

    public double minLat, maxLat;
    public double minLon, maxLon;
    public int minZoom, maxZoom;
    /**
     * An opacity of 255 means downloaded tiles are redrawn fully opaque before being re-encoded.
     */
    private int opacity = 255, tileSize = 256;
    public String prefix;
    public String urlPrefix, urlSuffix;
    /**
     * Set only by calculateTilesForMapBounds and read by acquireTileList, which relies on it for
     * the progress fraction and for knowing when to show the completion dialog.
     */
    private int totalTiles = 0;

    /**
     * Returns a two-element array: the tile count and the approximate size in MB. Both are summed
     * over every zoom from minZoom to maxZoom inclusive.
     */
    public String[] calculateTilesForMapBounds() {
        int zmin = minZoom;
        int zmax = maxZoom;
        float minlat = (float) minLat;
        float minlon = (float) minLon;
        float maxlat = (float) maxLat;
        float maxlon = (float) maxLon;
        int w, e, n, s;
        totalTiles = 0;
        for (int i = zmin; i <= zmax; i++) {
            // Converts longitudes to tile columns: at zoom 1, longitude -180 gives column 0 and
            // longitude 0 gives floor(0.5*2)=1.
            w = (int) Math.floor( ( (minlon + 180.0) / 360.0 ) * (int) Math.pow(2.0, i));
            // Converts latitude to a tile row with the Web Mercator formula, where rows grow
            // southward; that is why the minimum latitude gives the bottom row n and the maximum
            // latitude gives the top row s.
            n = (int) Math.floor( (1.0 - ( Math.log( Math.tan(minlat * Math.PI/180.0) + 1.0 / Math.cos(minlat * Math.PI/180.0) ) / Math.PI ) ) / 2.0 * (int) Math.pow(2.0, i));
            e = (int) Math.floor( ( (maxlon + 180.0) / 360.0 ) * (int) Math.pow(2.0, i));
            s = (int) Math.floor( (1.0 - ( Math.log( Math.tan(maxlat * Math.PI/180.0) + 1.0 / Math.cos(maxlat * Math.PI/180.0) ) / Math.PI ) ) / 2.0 * (int) Math.pow(2.0, i));
            // The column span times the row span, both inclusive. For example, at zoom 1 with both
            // latitudes 0 and longitudes -180 to 0: w=0, e=1, n=s=1, so (1+1-0)*(1+1-1)=2 tiles.
            totalTiles += (e + 1 - w) * (n + 1 - s);
        }
        Log.d("total tiles:", Float.toString(totalTiles));
        // The size is the tile count times 35, times about 1/1024; for example, 100 tiles gives
        // roughly 3.42.
        Log.d("total size(apx) MB:", Double.toString(totalTiles * 35f * 0.000976562));
        return new String[]{Integer.toString(totalTiles), Double.toString(totalTiles * 35f * 0.000976562)};
    }

    public void addListener(TileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The listener gets onStarted when each tile download begins and onFinished when it ends, so
     * these callbacks fire once per tile rather than once per batch.
     */
    public interface TileDownloadListener {
        public void tileUrlsDownloaded(List<String> url);
        public void onStarted();
        public void onFinished();
    }

    public TileDownloadListener listener;

    /**
     * Returns null for a malformed URL, a failed connection or a failed read; in the URL and
     * connection cases, onFinished is not called after onStarted.
     */
    private byte[] downloadTile(String tileURL) {
        Log.d("test", tileURL);
        if (listener != null) {
            listener.onStarted();
        }
        URL url;
        try {
            url = new URL(tileURL);
        } catch (MalformedURLException e) {
            return null;
        }
        InputStream is;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // An empty Accept-Encoding header asks for the body without content encoding, so the
            // bytes read can be decoded directly as an image.
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setDoOutput(false);
            is = new BufferedInputStream(connection.getInputStream());
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        byte[] buffer = readFromStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFinished();
            }
        }
        // If the bytes do not decode as a bitmap, they are returned unchanged rather than as null.
        if (buffer != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0,
                    buffer.length, options);
            if (bitmap != null) {
                Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // Redraws the tile onto a new ARGB_8888 bitmap through a Paint that carries the
                // configured alpha, so the opacity setting is applied to the saved image.
                Canvas canvas = new Canvas(bmp);
                Paint paint = new Paint();
                paint.setAlpha(opacity);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                if (bmp != bitmap) {
                    bitmap.recycle();
                    bitmap = bmp;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes as PNG, so each saved file is PNG whatever format the server sent;
                // the quality value 100 has no effect for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bitmap.recycle();
                buffer = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFinished();
        }
        return buffer;
    }

    /**
     * Reads in 1 KB chunks until end of stream; returns null if any read fails, and all bytes read
     * so far are discarded.
     */
    private byte[] readFromStream(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int bytesRead;
            while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole file in 4 KB chunks. An IOException from opening or reading propagates to
     * the caller, while errors when closing are only logged.
     */
    public byte[] read(File f) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            baos = new ByteArrayOutputStream();
            is = new FileInputStream(f);
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baos.toByteArray();
    }

    /**
     * calculateTilesForMapBounds must run first; otherwise totalTiles is stale or 0, and the
     * progress text and completion check use that value.
     */
    public void acquireTileList(Context mActivity) {
        KProgressHUD hud = KProgressHUD.create(mActivity)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("Downloading")
                .setDetailsLabel("0 out of " + totalTiles + " tiles")
                .setMaxProgress(100)
                .show();
        hud.setProgress(0);
        // One-element arrays let the anonymous callbacks increment these counters, because
        // captured locals must be effectively final.
        int[] countzoom = {0};
        int[] downloadCount = {0};
        List<String> urls = new ArrayList<String>();
        RequestQueue queue = Volley.newRequestQueue(mActivity.getApplicationContext());
        for (int tz=minZoom; tz<=maxZoom;tz++) {
            // One request per zoom level sends the bounds, the zoom, and the URL prefix and
            // suffix; the service answers with the tile URLs for that level.
            String url="http://tile-service.example/services/TileList?prefix="+urlPrefix+"&lat="+minLat+"&lon="+minLon+"&zoomlevel="+tz+"&latmax="+maxLat+"&lonmax="+maxLon+"&suffix="+urlSuffix;
            JsonObjectRequest objectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Tile downloads use blocking HttpURLConnection, so they are moved off
                            // the Volley response thread. AsyncTask.execute runs on the serial
                            // executor, so the batches for different zoom levels run one after
                            // another.
                            AsyncTask.execute( new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray jsonArray = response.getJSONArray("url");
                                        for(int i=0;i<jsonArray.length();i++){
                                            urls.add(jsonArray.getString(i));
                                            String tileURL = jsonArray.getString(i);
                                            byte[] tile_bitmap = downloadTile(tileURL);
                                            if (tile_bitmap != null) {
                                                // Files go to prochart_map_data/<prefix> under
                                                // external storage, and the directory is created
                                                // before each write.
                                                File file = new File(Environment.getExternalStorageDirectory().toString() + "/prochart_map_data/" + prefix);
                                                Utils.createWorkingDirectory("/prochart_map_data/" + prefix);
                                                // Removing the URL prefix and suffix leaves z/x/y;
                                                // for example, a middle part of "5/10/12" is saved
                                                // as "10_12_5.png". URLs that do not split into
                                                // exactly three parts are skipped.
                                                String clipped = tileURL.replaceAll(urlPrefix,"").replaceAll(urlSuffix,"");
                                                if (clipped.split("/").length == 3) {
                                                    String z = clipped.split("/")[0];
                                                    String x = clipped.split("/")[1];
                                                    String y = clipped.split("/")[2];
                                                    File f = new File(file, x + "_" + y + "_" + z + ".png");
                                                    BufferedOutputStream bos = null;
                                                    try {
                                                        FileOutputStream fos = new FileOutputStream(f);
                                                        bos = new BufferedOutputStream(fos);
                                                        bos.write(tile_bitmap);
                                                        // Progress is counted only after a tile's bytes are
                                                        // fully written, so failed downloads or writes never
                                                        // move the count toward totalTiles.
                                                        bos.close();
                                                        try {
                                                            // The progress views and the dialog can only be touched on the main thread
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                            // The count is incremented on the main thread, so
                                                            // every update runs in order on a single thread.
                                                            downloadCount[0]++;
                                                            hud.setProgress((int)(((float) downloadCount[0] / totalTiles) * 100F));
                                                            hud.setDetailsLabel(downloadCount[0] + " out of " + totalTiles + " tiles");
                                                            // The completion dialog appears only when the saved
                                                            // count equals totalTiles exactly; if any tile is
                                                            // skipped or fails, it is never shown.
                                                            if (downloadCount[0] == totalTiles) {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                                                                // Sets the default title
                                                                builder.setTitle(R.string.download_complete);

                                                                builder.setMessage(R.string.download_complete_message);

                                                                // Add the buttons
                                                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {

                                                                    }
                                                                });

                                                                // Create the AlertDialog
                                                                AlertDialog dialog = builder.create();
                                                                dialog.show();
                                                            }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        if (bos != null) {
                                                            try {
                                                                bos.close();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                        // A zoom level counts as finished only after all of its
                                        // tiles have been processed; the HUD is dismissed and the
                                        // queue stopped once every level has finished.
                                        countzoom[0]++;

                                        int totalzoom = (maxZoom - minZoom) + 1;
                                        if (countzoom[0] == totalzoom) {
                                            hud.dismiss();
                                            queue.stop();
                                        }

                                    } catch (JSONException e) {
                                        // A malformed response still counts its zoom level as
                                        // finished, so the HUD can close even if one list fails to
                                        // parse.
                                        countzoom[0]++;
                                        if (countzoom[0] == (maxZoom - minZoom) + 1) {
                                            hud.dismiss();
                                            queue.stop();
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed list request also counts as a finished zoom level, keeping
                            // the finish check reachable even when some requests fail.
                            countzoom[0]++;
                            if (countzoom[0] == (maxZoom - minZoom) + 1) {
                                hud.dismiss();
                                queue.stop();
                            }
                        }
                    }
            );

            queue.add(objectRequest);
        }
    }
}
