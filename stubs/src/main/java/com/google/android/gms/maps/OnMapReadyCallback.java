// Stand-in for the Google Maps SDK's OnMapReadyCallback; the real SDK needs the Google Play services
// app, absent here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
