/*
 * Lists saved waypoints, one row per Waypoint, each with its name, its icon, its distance from the
 * current position and its creation date, on alternating row colours. The distance comes from the
 * GPSTracker singleton, so the rows show the position known at drawing time. setmWaypoints swaps
 * the list by reference and leaves the refresh to the caller.
 */
package com.mimenia.procharts.adapter;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.model.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointAdapter extends BaseAdapter {

    List<Waypoint> mWaypoints = new ArrayList<>();
    Fragment mFragment;

    public WaypointAdapter(List<Waypoint> waypoints, Fragment fragment) {
        mWaypoints = waypoints;
        mFragment = fragment;
    }

    public void setmWaypoints(List<Waypoint> mWaypoints) {
        this.mWaypoints = mWaypoints;
    }

    @Override
    public int getCount() {
        return mWaypoints.size();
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
        // A new row is inflated per call and the recycled view is ignored, so the fragment must be
        // attached.
        view = mFragment.getActivity().getLayoutInflater().inflate(R.layout.adapter_waypoint,null);
        Waypoint waypoint = mWaypoints.get(i);

        TextView    txvName          = view.findViewById(R.id.txv_waypoint_name);
        ImageView   imvIcon          = view.findViewById(R.id.imv_icon);
        TextView    txvDistance      = view.findViewById(R.id.txv_waypoint_distance);
        TextView    txvCreateTime    = view.findViewById(R.id.txv_create_time);
        LinearLayout baseLayout = view.findViewById(R.id.ll_base);

        // Even rows are white and odd rows colorSetting.
        if (i%2==0) {
            baseLayout.setBackgroundColor(mFragment.getResources().getColor(R.color.colorWhite));
        } else {
            baseLayout.setBackgroundColor(mFragment.getResources().getColor(R.color.colorSetting));
        }

        txvName.setText(waypoint.name);
        // Only latitude and longitude are set, since the Location serves just as a target for the
        // distance call.
        Location waypointLocation = new Location("newlocation");
        waypointLocation.setLatitude(waypoint.latitude);
        waypointLocation.setLongitude(waypoint.longitude);
        // Formatted to two decimals using the default locale, so the decimal separator follows the
        // device setting; e.g. 3.14159 shows as "3.14".
        txvDistance.setText(String.format("%.2f", GPSTracker.getInstance(mFragment.getActivity()).mileFromHere(waypointLocation)));
        txvCreateTime.setText(waypoint.create_date);

        // The waypoint resolves its own icon resource, given the activity.
        imvIcon.setImageResource(waypoint.getResourceId(mFragment.getActivity()));
        return view;
    }
}
