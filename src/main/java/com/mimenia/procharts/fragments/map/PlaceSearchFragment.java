/*
 * Turns typed text into a list of place predictions and, when one is picked, saves that place's
 * coordinates as the map position and goes back. Each text change trims the input and either
 * clears the list when it is empty or asks the Places client for predictions; a successful answer
 * replaces both the predictions field and the adapter's data. A pick looks up the prediction by
 * row position and fetches only its latitude/longitude, then stores it, hides the keyboard and
 * pops the back stack. onAttach must run before the view is created, because the Places client and
 * navigation use the attached MainActivity.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.PlaceSearchAdapter;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.utils.UIUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Place search opened from the map's search icon. Typed text is sent to Places for predictions;
 * picking one stores the place as the map centre, which the map moves to when it is shown again.
 */
public class PlaceSearchFragment extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView; the cast means the
     * host must be a MainActivity.
     */
    MainActivity mActivity;
    ListView listView;
    EditText searchEditText;
    PlaceSearchAdapter adapter;
    PlacesClient placesClient;

    /**
     * Kept in step with the adapter's data, so a clicked row position indexes the matching
     * prediction.
     */
    List<AutocompletePrediction> predictions = new ArrayList<>();

    public PlaceSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_search, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().removeCustomActionBar();
        UIManager.getInstance().configureActionBar(false, R.string.search_place);

        // A new client is made each time the view is created, from the attached activity.
        placesClient = Places.createClient(mActivity);

        listView = view.findViewById(R.id.listView);
        adapter = new PlaceSearchAdapter(this);
        listView.setAdapter(adapter);
        // The adapter's getItem returns null, so the prediction is read from this list by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showPlace(predictions.get(i));
            }
        });

        searchEditText = view.findViewById(R.id.edt_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so each keystroke that leaves non-blank text sends a
                // request; surrounding spaces are trimmed, e.g. "  bay " queries "bay".
                findPredictions(editable.toString().trim());
            }
        });
    }

    private void findPredictions(String query) {
        // Blank or all-space input clears the list locally without calling Places.
        if (query.equals("")) {
            showPredictions(Collections.<AutocompletePrediction>emptyList());
            return;
        }
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .build();
        // Only a success listener is attached, so when a request fails the previous predictions
        // stay shown.
        placesClient.findAutocompletePredictions(request).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
            @Override
            public void onSuccess(FindAutocompletePredictionsResponse response) {
                showPredictions(response.getAutocompletePredictions());
            }
        });
    }

    private void showPredictions(List<AutocompletePrediction> list) {
        // The field is replaced before the adapter is refreshed, so clicks after the refresh read
        // the new list.
        predictions = list;
        adapter.setPredictions(predictions);
        adapter.notifyDataSetChanged();
    }

    // The map restores its camera from the saved centre when its view is made again on return.
    private void showPlace(AutocompletePrediction prediction) {
        // Only the LAT_LNG field is requested, which is all saveMapPostion needs.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(prediction.getPlaceId(),
                Collections.singletonList(Place.Field.LAT_LNG));
        placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                StatusManager.getInstance(mActivity).saveMapPostion(response.getPlace().getLatLng());
                UIUtility.hideSoftKeyboard(mActivity);
                // The position is saved before popping, so it is already stored when the previous
                // screen is rebuilt.
                mActivity.navController.popBackStack();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = ((MainActivity) context);
    }
}
