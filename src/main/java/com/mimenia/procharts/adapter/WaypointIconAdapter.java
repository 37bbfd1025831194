/*
 * Shows one item per icon resource id, inflating each item through the fragment's activity and
 * hiding the check mark.
 */
package com.mimenia.procharts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;

/**
 * Grid of waypoint icon resource ids; position i shows icons[i].
 */
public class WaypointIconAdapter extends BaseAdapter {

    int[] mIcons;
    Fragment mFragment;

    public WaypointIconAdapter(int[] icons, Fragment fragment) {
        mIcons = icons;
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mIcons.length;
    }

    @Override
    public Object getItem(int i) {
        return mIcons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new item view is inflated on every call and the recycled view passed in is not used;
        // the check mark of the shared item layout is always hidden here.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.simple_image_item, null);
        ImageView imvItem = view.findViewById(R.id.imv_item);
        view.findViewById(R.id.imv_check).setVisibility(View.GONE);
        imvItem.setImageResource(mIcons[i]);
        return view;
    }
}
