// Stand-in for the Google Maps SDK's TileProvider (the source of a tile overlay's images); the real
// SDK needs the Google Play services app, absent here.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Answered for a tile that does not exist; null means the tile is not available now. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
