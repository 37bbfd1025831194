// Stand-in for the Google Maps SDK's Projection; the real SDK needs the Google Play services app,
// absent here. It maps the camera onto the map view in web Mercator with 256-pixel tiles: at zoom z
// the world is 256 * 2^z pixels wide, the camera target sits at the view's centre and the bearing
// turns the view clockwise from north. Tilt is not taken into account.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class Projection {
    static final int TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;
    private final double centerX;
    private final double centerY;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
    }

    public VisibleRegion getVisibleRegion() {
        double[][] corners = corners();
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] c : corners) {
            minX = Math.min(minX, c[0]);
            maxX = Math.max(maxX, c[0]);
            minY = Math.min(minY, c[1]);
            maxY = Math.max(maxY, c[1]);
        }
        double west = longitude(minX);
        double east = longitude(maxX);
        if (maxX - minX >= worldSize) {
            // the whole world is in view
            west = -180;
            east = 180;
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(latitude(maxY), west), new LatLng(latitude(minY), east));
        return new VisibleRegion(toLatLng(corners[3]), toLatLng(corners[2]), toLatLng(corners[0]), toLatLng(corners[1]), bounds);
    }

    /** The tiles in view as {x, y, zoom}, at the camera's whole zoom. */
    List<int[]> tilesInView() {
        List<int[]> tiles = new ArrayList<>();
        if (width <= 0 || height <= 0) {
            return tiles;
        }
        int zoom = (int) Math.floor(camera.zoom);
        int count = 1 << zoom;
        double scale = Math.pow(2, zoom - camera.zoom) / TILE_SIZE;
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] c : corners()) {
            minX = Math.min(minX, c[0] * scale);
            maxX = Math.max(maxX, c[0] * scale);
            minY = Math.min(minY, c[1] * scale);
            maxY = Math.max(maxY, c[1] * scale);
        }
        int x0 = (int) Math.floor(minX);
        int x1 = Math.max(x0, (int) Math.ceil(maxX) - 1);
        if (x1 - x0 + 1 > count) {
            x0 = 0;
            x1 = count - 1;
        }
        int y0 = Math.max(0, (int) Math.floor(minY));
        int y1 = Math.min(count - 1, Math.max(y0, (int) Math.ceil(maxY) - 1));
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                tiles.add(new int[] {Math.floorMod(x, count), y, zoom});
            }
        }
        return tiles;
    }

    /** World pixels of the view's corners: top left, top right, bottom right, bottom left. */
    private double[][] corners() {
        double[][] screen = {{0, 0}, {width, 0}, {width, height}, {0, height}};
        double rad = Math.toRadians(camera.bearing);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double[][] world = new double[4][];
        for (int i = 0; i < 4; i++) {
            double dx = screen[i][0] - width / 2.0;
            double dy = screen[i][1] - height / 2.0;
            world[i] = new double[] {centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos};
        }
        return world;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private double longitude(double x) {
        return x / worldSize * 360 - 180;
    }

    private double latitude(double y) {
        double clamped = Math.max(0, Math.min(worldSize, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / worldSize))));
    }

    private LatLng toLatLng(double[] world) {
        return new LatLng(latitude(world[1]), longitude(world[0]));
    }
}
