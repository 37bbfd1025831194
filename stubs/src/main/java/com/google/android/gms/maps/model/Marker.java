// Stand-in for the Google Maps SDK's Marker; the real SDK needs the Google Play services app, absent
// here. It keeps what the code gives it; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final Consumer<Marker> onRemove;
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private float rotation;
    private float zIndex;

    /** Made by GoogleMap.addMarker; onRemove takes the marker off that map. */
    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.onRemove = onRemove;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Stand-in extra: the icon the marker was given. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in extra: the anchor as {u, v}. */
    public float[] getAnchor() {
        return new float[] {anchorU, anchorV};
    }

    public void remove() {
        onRemove.accept(this);
    }
}
