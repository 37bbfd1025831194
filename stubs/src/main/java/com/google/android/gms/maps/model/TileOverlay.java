// Stand-in for the Google Maps SDK's TileOverlay; the real SDK needs the Google Play services app,
// absent here. It asks its TileProvider for the tiles in view on a worker thread, as the real map
// does, and keeps the last ones; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final Supplier<List<int[]>> tilesInView;
    private final ExecutorService worker;
    private final Consumer<TileOverlay> onRemove;
    private volatile Map<String, Tile> tiles = Collections.emptyMap();
    private volatile boolean visible = true;
    private volatile boolean removed;
    private volatile int generation;
    private Future<?> pending;

    /**
     * Made by GoogleMap.addTileOverlay: tilesInView answers {x, y, zoom} of each tile the camera
     * shows, worker runs the provider's calls, onRemove takes the overlay off that map.
     */
    public TileOverlay(TileOverlayOptions options, Supplier<List<int[]>> tilesInView,
                       ExecutorService worker, Consumer<TileOverlay> onRemove) {
        this.tileProvider = options.tileProvider;
        this.tilesInView = tilesInView;
        this.worker = worker;
        this.onRemove = onRemove;
    }

    /**
     * Called by the map when the overlay is added and when the camera settles: asks the provider
     * for each tile in view that is not kept yet. The tiles out of view are dropped.
     */
    public synchronized void refresh() {
        if (removed || !visible) {
            return;
        }
        final List<int[]> wanted = tilesInView.get();
        final int gen = ++generation;
        pending = worker.submit(() -> {
            Map<String, Tile> kept = tiles;
            Map<String, Tile> loaded = new LinkedHashMap<>();
            for (int[] t : wanted) {
                if (gen != generation || removed) {
                    return; // a newer view or the overlay's removal makes this one moot
                }
                String key = t[2] + "/" + t[0] + "/" + t[1];
                Tile tile = kept.get(key);
                if (tile == null) {
                    tile = tileProvider.getTile(t[0], t[1], t[2]);
                }
                // null means "not available now": it is asked again on the next refresh.
                if (tile != null) {
                    loaded.put(key, tile);
                }
            }
            synchronized (TileOverlay.this) {
                if (gen == generation && !removed) {
                    tiles = Collections.unmodifiableMap(loaded);
                }
            }
        });
    }

    public void clearTileCache() {
        tiles = Collections.emptyMap();
        refresh();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            refresh();
        }
    }

    public void remove() {
        removed = true;
        onRemove.accept(this);
    }

    /** Stand-in extra: the provider of this overlay. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /**
     * Stand-in extra: the tiles the provider gave for the last view, by "zoom/x/y" (NO_TILE where it
     * answered that).
     */
    public Map<String, Tile> getTiles() {
        return tiles;
    }

    /** Stand-in extra: waits until the provider has answered for the last view; false on timeout. */
    public boolean awaitTiles(long timeoutMillis) {
        Future<?> f;
        synchronized (this) {
            f = pending;
        }
        if (f == null) {
            return true;
        }
        try {
            f.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException | CancellationException e) {
            // the provider failed: those tiles stay missing
        }
        return true;
    }
}
