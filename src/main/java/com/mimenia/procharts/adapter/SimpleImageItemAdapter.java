/*
 * Shows an array of drawable resource ids as image rows and puts a check mark on the row whose
 * position equals mSelectedIndex. After setmSelectedIndex the list must be redrawn to move the
 * check; an index outside 0..length-1, such as -1, checks no row.
 */
package com.mimenia.procharts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;

public class SimpleImageItemAdapter extends BaseAdapter {

    int[] mValues;
    Fragment mFragment;
    /**
     * Position of the checked row, compared directly against each row position.
     */
    int mSelectedIndex;
    public SimpleImageItemAdapter(int[] values, Fragment fragment, int selectedIndex) {
        mValues = values;
        mFragment = fragment;
        mSelectedIndex = selectedIndex;
    }

    public void setmSelectedIndex(int mSelectedIndex) {
        this.mSelectedIndex = mSelectedIndex;
    }

    @Override
    public int getCount() {
        return mValues.length;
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
        // Each call inflates a new row, so recycled views are never reused.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.simple_image_item,null);
        ImageView        imvItem   = view.findViewById(R.id.imv_item);
        ImageView        imvCheck  = view.findViewById(R.id.imv_check);

        // With mSelectedIndex 2, only the third row shows the check; GONE removes the icon's space
        // on all others.
        if (i == mSelectedIndex) {
            imvCheck.setVisibility(View.VISIBLE);
        } else {
            imvCheck.setVisibility(View.GONE);
        }

        // Each entry of mValues is a drawable resource id, not an index.
        imvItem.setImageDrawable(mFragment.getResources().getDrawable(mValues[i]));

        return view;
    }
}
