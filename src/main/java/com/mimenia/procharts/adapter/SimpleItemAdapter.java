/*
 * Shows an array of strings as text rows and marks the row at mSelectedIndex with a check icon.
 * setmSelectedIndex changes only the field, so the list must be redrawn to move the mark, and an
 * out-of-range index such as -1 leaves every row unchecked.
 */
package com.mimenia.procharts.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;

public class SimpleItemAdapter extends BaseAdapter {

    String[] mValues;
    Fragment mFragment;
    int mSelectedIndex;
    /**
     * mValues is kept by reference, so later changes to the array show up on the next redraw.
     */
    public SimpleItemAdapter(String[] values,Fragment fragment, int selectedIndex) {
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
        // Each call inflates a new row and ignores the recycled view.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.simple_text_item,null);
        TextView         txvItem   = view.findViewById(R.id.txv_item);
        ImageView        imvCheck  = view.findViewById(R.id.imv_check);

        // Only an exact position match shows the check; GONE also frees the icon's space.
        if (i == mSelectedIndex) {
            imvCheck.setVisibility(View.VISIBLE);
        } else {
            imvCheck.setVisibility(View.GONE);
        }

        txvItem.setText(mValues[i]);

        return view;
    }
}
