// Stand-in for the Google Maps SDK's CameraUpdate (a change of camera made by CameraUpdateFactory);
// the real SDK needs the Google Play services app, absent here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        /** The camera after this update, from the current one and the map view's size in pixels. */
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
