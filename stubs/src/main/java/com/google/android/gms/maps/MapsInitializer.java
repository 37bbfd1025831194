// Stand-in for the Google Maps SDK's MapsInitializer; the real SDK needs the Google Play services
// app, absent here. The stand-in map needs no setting up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
