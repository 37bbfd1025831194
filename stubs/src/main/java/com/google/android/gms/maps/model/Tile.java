// Stand-in for the Google Maps SDK's Tile (one image of a tile overlay); the real SDK needs the
// Google Play services app, absent here.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
