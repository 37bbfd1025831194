/*
 * Shows the waypoint icon choices in a grid. On a tap, it stores the chosen icon in DataManager's
 * shared waypointIcon field and goes back one screen, so the screen that opened this picker can
 * read the choice. mActivity, set in onAttach, provides the navController for that return.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.WaypointIconAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class WaypointIconFragment extends Fragment implements AdapterView.OnItemClickListener {

    GridView gridView;
    WaypointIconAdapter adapter;
    MainActivity mActivity;

    public WaypointIconFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waypoint_icon, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        // Removes any custom toolbar layout before the standard bar is configured.
        UIManager.getInstance().removeCustomActionBar();
        UIManager.getInstance().configureActionBar(false, R.string.icon);

        gridView = view.findViewById(R.id.gridview);
        adapter = new WaypointIconAdapter(DataManager.getWaypointIcons(), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the same icon array the adapter was built from, which assumes the
        // adapter lists its cells in array order.
        DataManager.getInstance(getActivity()).waypointIcon = DataManager.getWaypointIcons()[i];
        mActivity.navController.popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is MainActivity.
        mActivity = (MainActivity) context;
    }
}
