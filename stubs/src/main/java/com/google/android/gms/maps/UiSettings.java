// Stand-in for the Google Maps SDK's UiSettings; the real SDK needs the Google Play services app,
// absent here. The settings are kept; the stand-in takes no gestures.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }
}
