// Stub of the spot service (spot-service.example/spots): answers the tide or current stations
// inside a box from a small list of made-up stations in US coastal waters.
package com.mimenia.procharts.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * GET /spots?type=tides|currents&latmin=&lonmin=&latmax=&lonmax= answers a JSON array of the
 * stations of that kind strictly inside the box, each
 * {"spotId","name","latitude","longitude","line5","line6","type","marker","detail"}.
 * Tide stations have type and marker 1, current stations 2.
 */
class SpotService implements HttpHandler {

    private static final int TIDES = 1;
    private static final int CURRENTS = 2;

    /** id, kind, name, latitude, longitude. */
    private static final Object[][] STATIONS = {
            {"101", TIDES, "Tide Station 1", 42.3548, -71.0503},       // Boston harbor
            {"102", TIDES, "Tide Station 2", 47.6026, -122.3393},      // Seattle
            {"103", TIDES, "Tide Station 3", 25.7680, -80.1320},       // Miami
            {"104", TIDES, "Tide Station 4", 37.8063, -122.4659},      // San Francisco bay
            {"105", TIDES, "Tide Station 5", 41.7050, -70.6180},       // Buzzards Bay
            {"201", CURRENTS, "Current Station 1", 42.3310, -70.9780}, // Boston harbor entrance
            {"202", CURRENTS, "Current Station 2", 47.6500, -122.4500}, // Puget Sound
            {"203", CURRENTS, "Current Station 3", 25.7630, -80.1300}, // Miami entrance
            {"204", CURRENTS, "Current Station 4", 37.8100, -122.4800}, // Golden Gate
    };

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/spots")) {
            StubServer.sendError(exchange, 404, "Not found");
            return;
        }
        Map<String, String> q = StubServer.query(exchange);
        int kind;
        if ("tides".equals(q.get("type"))) {
            kind = TIDES;
        } else if ("currents".equals(q.get("type"))) {
            kind = CURRENTS;
        } else {
            StubServer.sendError(exchange, 400, "type must be tides or currents");
            return;
        }
        double latMin, lonMin, latMax, lonMax;
        try {
            latMin = Double.parseDouble(q.get("latmin"));
            lonMin = Double.parseDouble(q.get("lonmin"));
            latMax = Double.parseDouble(q.get("latmax"));
            lonMax = Double.parseDouble(q.get("lonmax"));
        } catch (NullPointerException | NumberFormatException e) {
            StubServer.sendError(exchange, 400, "latmin, lonmin, latmax and lonmax are required numbers");
            return;
        }
        JsonArray spots = new JsonArray();
        for (Object[] station : STATIONS) {
            double lat = (double) station[3];
            double lon = (double) station[4];
            if ((int) station[1] != kind || lat <= latMin || lat >= latMax || lon <= lonMin || lon >= lonMax) {
                continue;
            }
            String position = String.format(Locale.US, "%.4f, %.4f", lat, lon);
            JsonObject spot = new JsonObject();
            spot.addProperty("spotId", (String) station[0]);
            spot.addProperty("name", (String) station[2]);
            spot.addProperty("latitude", lat);
            spot.addProperty("longitude", lon);
            spot.addProperty("line5", kind == TIDES ? "Tide station" : "Current station");
            spot.addProperty("line6", position);
            spot.addProperty("type", kind);
            spot.addProperty("marker", kind);
            spot.addProperty("detail", (kind == TIDES ? "Tide predictions at " : "Current predictions at ") + position);
            spots.add(spot);
        }
        StubServer.sendJson(exchange, 200, spots.toString());
    }
}
