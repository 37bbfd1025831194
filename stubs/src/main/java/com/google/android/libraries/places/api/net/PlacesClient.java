// Stand-in for the Places SDK's PlacesClient: Google's Places server is absent, so this client
// answers from the small table of coastal places below, matching the typed text against their
// names (case-insensitive). A place's id is its row in the table.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers both requests from the PLACES table through Tasks that are already complete, where the
 * real client asks Google's server and finishes later; each prediction's id is its row number,
 * which fetchPlace parses back, failing with IllegalArgumentException on any id that is not a row.
 */
public final class PlacesClient {

    // name, where it is, latitude, longitude
    private static final Object[][] PLACES = {
            {"Key West Harbor", "Key West, FL, USA", 24.5600, -81.8050},
            {"Annapolis Harbor", "Annapolis, MD, USA", 38.9760, -76.4800},
            {"Newport Harbor", "Newport, RI, USA", 41.4850, -71.3270},
            {"Charleston Harbor", "Charleston, SC, USA", 32.7650, -79.9100},
            {"Galveston Bay", "Galveston, TX, USA", 29.5400, -94.8900},
            {"Mobile Bay", "Mobile, AL, USA", 30.4800, -87.9800},
            {"San Diego Bay", "San Diego, CA, USA", 32.6900, -117.1700},
            {"Monterey Bay", "Monterey, CA, USA", 36.8100, -121.9300},
            {"Puget Sound", "Seattle, WA, USA", 47.6100, -122.4300},
            {"Cape Cod Bay", "Barnstable, MA, USA", 41.8300, -70.3200},
            {"Duluth Harbor", "Duluth, MN, USA", 46.7700, -92.1000},
    };

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery();
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) {
            String name = (String) PLACES[i][0];
            if (name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                predictions.add(new AutocompletePrediction(String.valueOf(i), name, (String) PLACES[i][1], query));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        int row;
        try {
            row = Integer.parseInt(request.getPlaceId());
        } catch (NumberFormatException e) {
            row = -1;
        }
        if (row < 0 || row >= PLACES.length) {
            return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId()));
        }
        LatLng latLng = null;
        if (request.getPlaceFields().contains(Place.Field.LAT_LNG)) {
            latLng = new LatLng((Double) PLACES[row][2], (Double) PLACES[row][3]);
        }
        return Tasks.forResult(new FetchPlaceResponse(new Place(latLng)));
    }
}
