// Stand-in for the Places SDK's entry point: Google's Places server is absent here, so the
// client it makes answers from a small table of places kept in this stubs folder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
