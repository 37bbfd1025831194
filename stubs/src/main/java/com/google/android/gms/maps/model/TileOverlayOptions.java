// Stand-in for the Google Maps SDK's TileOverlayOptions; the real SDK needs the Google Play services
// app, absent here.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
