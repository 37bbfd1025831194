// Stub of the tile list service (tile-service.example/services/TileList): answers the addresses
// of the web Mercator tiles that cover a box at one zoom level, as TileDownloadManager asks.
package com.mimenia.procharts.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * GET /services/TileList?prefix=P&lat=MINLAT&lon=MINLON&zoomlevel=Z&latmax=MAXLAT&lonmax=MAXLON&suffix=S
 * answers {"url":["P" + Z/X/Y + "S", ...]} for every tile X from the west to the east edge and
 * Y from the north to the south edge of the box.
 */
class TileList implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/services/TileList")) {
            StubServer.sendError(exchange, 404, "Not found");
            return;
        }
        Map<String, String> q = StubServer.query(exchange);
        String prefix = q.get("prefix");
        String suffix = q.get("suffix");
        double minLat, minLon, maxLat, maxLon;
        int zoom;
        try {
            minLat = Double.parseDouble(q.get("lat"));
            minLon = Double.parseDouble(q.get("lon"));
            maxLat = Double.parseDouble(q.get("latmax"));
            maxLon = Double.parseDouble(q.get("lonmax"));
            zoom = Integer.parseInt(q.get("zoomlevel"));
        } catch (NullPointerException | NumberFormatException e) {
            StubServer.sendError(exchange, 400, "lat, lon, latmax, lonmax and zoomlevel are required numbers");
            return;
        }
        if (prefix == null || suffix == null || zoom < 0 || zoom > 30) {
            StubServer.sendError(exchange, 400, "prefix, suffix and a zoomlevel from 0 to 30 are required");
            return;
        }
        int west = tileX(minLon, zoom);
        int east = tileX(maxLon, zoom);
        int north = tileY(maxLat, zoom);
        int south = tileY(minLat, zoom);
        JsonArray urls = new JsonArray();
        for (int x = west; x <= east; x++) {
            for (int y = north; y <= south; y++) {
                urls.add(prefix + zoom + "/" + x + "/" + y + suffix);
            }
        }
        JsonObject body = new JsonObject();
        body.add("url", urls);
        StubServer.sendJson(exchange, 200, body.toString());
    }

    static int tileX(double lon, int zoom) {
        return (int) Math.floor((lon + 180.0) / 360.0 * (1 << zoom));
    }

    static int tileY(double lat, int zoom) {
        double rad = lat * Math.PI / 180.0;
        return (int) Math.floor((1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * (1 << zoom));
    }
}
