// Stand-in for the Places SDK's Place (Google's Places server is absent): the details of one
// place from the stand-in's table, holding the fields the fetch asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field { LAT_LNG }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    /** Null unless the fetch asked for Field.LAT_LNG. */
    public LatLng getLatLng() {
        return latLng;
    }
}
