/*
 * Adapts place autocomplete predictions to a list, one row per prediction showing its primary and
 * secondary text. setPredictions swaps the list by reference but does not notify the list view, so
 * the caller has to trigger the refresh.
 */
package com.mimenia.procharts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.mimenia.procharts.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchAdapter extends BaseAdapter {

    List<AutocompletePrediction> predictions = new ArrayList<>();
    Fragment mFragment;

    public PlaceSearchAdapter(Fragment fragment) {
        mFragment = fragment;
    }

    public void setPredictions(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    /**
     * Rows are reached only by position through predictions, so no item or id is given.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored; the fragment
        // must still be attached, since getActivity is used.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.adapter_place_search,null);

        TextView txvPrimary = view.findViewById(R.id.txv_primary);
        TextView txvSecondary = view.findViewById(R.id.txv_secondary);
        // A null style means the text comes back without match highlighting.
        txvPrimary.setText(predictions.get(i).getPrimaryText(null).toString());
        txvSecondary.setText(predictions.get(i).getSecondaryText(null).toString());

        return view;
    }
}
