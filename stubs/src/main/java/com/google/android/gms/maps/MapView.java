// Stand-in for the Google Maps SDK's MapView: the real one needs the Google Play services app,
// absent here. A plain FrameLayout whose background colour tells the map type; its GoogleMap keeps
// what the code puts on the map and works out the view from the camera and this view's size.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        showMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Nothing is drawn, so there is nothing to free. */
    public void onLowMemory() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /** Calls back on the main looper with this view's map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        map.handler.post(() -> callback.onMapReady(map));
    }

    void showMapType(int type) {
        switch (type) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                setBackgroundColor(0xff1d3b53);
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                setBackgroundColor(0xff35506b);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                setBackgroundColor(0xffc8d8b0);
                break;
            default:
                setBackgroundColor(0xffaad3df);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSizeChanged();
    }
}
