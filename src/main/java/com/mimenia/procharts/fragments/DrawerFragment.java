/*
 * Shows the navigation drawer menu and passes every tap on its menu rows to one listener, which
 * decides what to open. onCreateView points each row at this fragment's onClick, and onClick hands
 * the tapped View to the FragmentDrawerListener set through setDrawerListener, so the listener can
 * switch on the view id. The host must call setUp with its DrawerLayout before closeDrawer is
 * used, and must register the listener before the first tap, because neither field is checked for
 * null.
 */
package com.mimenia.procharts.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives every row tap; it stays null until setDrawerListener runs.
     */
    private FragmentDrawerListener drawerListener;

    private View containerView;
    private ListView listView;
    private MainActivity mActivity;
    private DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The POI row is made visible in code, so it shows even if the layout declares it hidden
        // or gone.
        layout.findViewById(R.id.ll_poi).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.ll_waypoint).setOnClickListener(this);
        layout.findViewById(R.id.ll_tracks).setOnClickListener(this);
        layout.findViewById(R.id.ll_poi).setOnClickListener(this);
        layout.findViewById(R.id.ll_chart).setOnClickListener(this);
        layout.findViewById(R.id.ll_general).setOnClickListener(this);
        layout.findViewById(R.id.ll_account).setOnClickListener(this);
        layout.findViewById(R.id.ll_help).setOnClickListener(this);
        layout.findViewById(R.id.ll_usermanual).setOnClickListener(this);
        layout.findViewById(R.id.ll_information).setOnClickListener(this);
        layout.findViewById(R.id.ll_settings).setOnClickListener(this);
        layout.findViewById(R.id.ll_features).setOnClickListener(this);


        return layout;
    }

    /**
     * Keeps the drawer layout that closeDrawer acts on and looks up this fragment's container view
     * in the host activity; it must run before closeDrawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public void closeDrawer(){
        // Gravity.LEFT closes the drawer on the left edge; this throws NullPointerException if
        // setUp has not run yet.
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onClick(View view) {
        // Every row shares this one handler, so the listener tells rows apart only by the id of
        // the view passed in.
        drawerListener.onDrawerItemSelected(view);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException when the host is not MainActivity, so this fragment
        // only works inside that activity.
        mActivity = (MainActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Implemented by the host to map a tapped row, identified by its view id, to an action.
     */
    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view);
    }
}
