/*
 * Lists recorded tracks, one row per TrackBundle, with alternating white and setting-coloured
 * backgrounds. Each row shows the track's name or, when it has none, a label built from its
 * creation date, sec and an estimated size. The row whose id matches TrackManager's displayed
 * track is drawn green while a track is displayed; all others are black. setTrackBundles swaps the
 * list by reference without notifying the view.
 */
package com.mimenia.procharts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.model.TrackBundle;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseAdapter {

    List<TrackBundle> mTrackBundles = new ArrayList<>();
    Fragment mFragment;

    public TrackAdapter(List<TrackBundle> trackBundles, Fragment fragment) {
        mTrackBundles = trackBundles;
        mFragment = fragment;
    }

    public void setTrackBundles(List<TrackBundle> trackBundles) {
        this.mTrackBundles = trackBundles;
    }

    @Override
    public int getCount() {
        return mTrackBundles.size();
    }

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
        // A new row is inflated on each call; the fragment must be attached for getActivity to
        // work.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.adapter_track,null);
        TrackBundle trackBundle = mTrackBundles.get(i);

        TextView        txvTrackDetail = view.findViewById(R.id.txv_track_detail);
        LinearLayout baseLayout = view.findViewById(R.id.ll_base);

        // Even positions are white and odd ones use colorSetting, giving the striped look.
        if (i%2==0) {
            baseLayout.setBackgroundColor(mFragment.getResources().getColor(R.color.colorWhite));
        } else {
            baseLayout.setBackgroundColor(mFragment.getResources().getColor(R.color.colorSetting));
        }

        // The generated label is used only when the bundle has no name; e.g. a bundle with 1000
        // points gets an estimate of 40 KB.
        String strName = trackBundle.create_date+" #"+trackBundle.sec+" ("+estimateSize(trackBundle.trackNumber)+"KB)";
        if (mTrackBundles.get(i).name != null) {
            strName = mTrackBundles.get(i).name;
        }

        // Checking isDisplayTrack first means displayTrackBundle is read only while a track is
        // shown.
        if (TrackManager.getInstance().isDisplayTrack) {
            if (TrackManager.getInstance().displayTrackBundle.id == mTrackBundles.get(i).id) {
                txvTrackDetail.setTextColor(mFragment.getResources().getColor(R.color.colorGreen));
            } else {
                txvTrackDetail.setTextColor(mFragment.getResources().getColor(R.color.colorBlack));
            }
        } else {
            txvTrackDetail.setTextColor(mFragment.getResources().getColor(R.color.colorBlack));
        }


        txvTrackDetail.setText(strName);

        return view;
    }

    // Rough size in KB; any non-empty track counts as at least 1 KB
    private int estimateSize(int numberOfPoints){
        if (numberOfPoints == 0)
            return 0;
        // At 0.04 KB per point, 1000 points give 40 KB, while 10 points give 0.4, which truncates
        // to 0 and is raised to 1 on the next line.
        int size = (int) (numberOfPoints * 0.04);
        if(size<1) size=1;
        return size;
    }

}
