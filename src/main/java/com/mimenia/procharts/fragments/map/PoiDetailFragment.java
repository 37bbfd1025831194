/*
 * Shows details for a spot passed in as JSON. onCreateView parses the "spot" argument into a Spot
 * with Gson, and initUI sets the action bar title to its name and loads its detail page into the
 * WebView. When the argument is an empty string, spot stays null, so the title is left unchanged
 * and nothing is loaded.
 */
package com.mimenia.procharts.fragments.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.Spot;

public class PoiDetailFragment extends Fragment {

    WebView webView;
    Spot spot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_detail, container, false);

        // The "spot" argument must be present, because equals is called on the returned string.
        if (!getArguments().getString("spot").equals("")) {
            String spotJson = getArguments().getString("spot");
            spot = new Gson().fromJson(spotJson, Spot.class);

        }
        initUI(view);
        return view;
    }

    private void initUI(View view) {

        if (this.spot != null) {
            UIManager.getInstance().configureActionBar(false, spot.name);
        }

        webView = view.findViewById(R.id.webView);

        if (this.spot != null) {
            // The query is built by plain concatenation of spotId and type, without URL encoding.
            String url = "https://legacy.spotservice.example/SpotEngine/Rest/Spot/v1/GetSpotDetail.php?spotid="
                    + this.spot.spotId + "&key=YOUR_API_KEY&type=" + this.spot.type;
            webView.loadUrl(url);
        }
    }
}
