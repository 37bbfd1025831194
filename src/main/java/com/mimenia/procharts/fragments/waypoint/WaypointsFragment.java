/*
 * Lists saved waypoints with a live text filter and a choice of sort order, and opens the create
 * screen for a new or tapped waypoint. Every refresh goes through filterWaypoints. It queries the
 * database on a background thread, either for all rows or for a %text% pattern match, then sorts
 * by sortOption and posts the result to the adapter on the main thread. filterString and
 * sortOption are the shared state that the text watcher and the sort dialog set before they call
 * it. The add and sort buttons belong to the custom toolbar that initUI installs on the activity
 * and onDestroy removes.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.WaypointAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WaypointsFragment extends Fragment {

    ListView listView;
    WaypointAdapter adapter;
    MainActivity mActivity;
    EditText searchEditText;

    /**
     * Replaced by each query on the background thread and sorted there. Item taps read it by
     * index.
     */
    List<Waypoint> waypointList = new ArrayList<>();
    AppDatabase db;

    String filterString = "";
    /**
     * Index into sortOptions, chosen in the sort dialog: 0 is name, 1 is distance, 2 is date.
     * Index 3 is Cancel, which matches no sort case, so the list keeps the order the query
     * returned.
     */
    int sortOption = 0;
    String[] sortOptions = {"Name", "Distance", "Date Created", "Cancel"};

    public WaypointsFragment() {
        // Required empty public constructor
    }

    /**
     * Ignores both parameters and returns a plain new instance.
     */
    public static WaypointsFragment newInstance(String param1, String param2) {
        return new WaypointsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_waypoints, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_waypoints);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_waypoint);

        listView = view.findViewById(R.id.listView);
        adapter = new WaypointAdapter(waypointList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UIUtility.hideSoftKeyboard(getActivity());
                Bundle bundle = new Bundle();
                // Passes the tapped waypoint as JSON under the key "waypoint". The add button
                // passes an empty string under the same key.
                bundle.putString("waypoint", new Gson().toJson(waypointList.get(i)));
                // Sets DataManager's shared icon from the waypoint before navigating, as the add
                // button does with the default icon.
                DataManager.getInstance(getActivity()).waypointIcon = waypointList.get(i).getResourceId(mActivity);
                mActivity.navController.navigate(R.id.action_waypointsFragment_to_createWaypointFragment, bundle);
            }
        });

        searchEditText = view.findViewById(R.id.edt_search);
        searchEditText.addTextChangedListener(filterTextWatcher);

        // The add and sort buttons are looked up on the activity rather than on this view, because
        // they sit in the custom toolbar set just above.
        mActivity.findViewById(R.id.imv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("waypoint", "");
                DataManager.getInstance(getActivity()).waypointIcon = DataManager.getWaypointIcons()[DataManager.getDefaultWaypointIcon()];
                mActivity.navController.navigate(R.id.action_waypointsFragment_to_createWaypointFragment, bundle);
            }
        });

        mActivity.findViewById(R.id.imv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIUtility.hideSoftKeyboard(getActivity());

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Sort");
                builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the chosen index and reruns the whole query, because sorting
                        // happens inside filterWaypoints. Choosing Cancel (3) still reloads, but
                        // it leaves the query order.
                        sortOption = which;
                        filterWaypoints();
                    }
                });
                builder.show();
            }
        });

        // First load, with an empty filter and the name sort.
        filterWaypoints();
    }

    /**
     * Sorts waypointList in place on the calling thread. filterWaypoints calls it on the
     * background thread before the list reaches the adapter.
     */
    private void sortWaypoints(int option) {
        switch(option) {
            case 0:
                // Sort By Name
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint1, Waypoint waypoint2) {
                        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A
                        // null name throws NullPointerException.
                        return waypoint1.name.compareTo(waypoint2.name);
                    }
                });
                break;
            case 1:
                // Sort By Distance
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint1, Waypoint waypoint2) {
                        // Wraps each waypoint's coordinates in a Location so GPSTracker can
                        // measure miles from the current position, and nearer waypoints come
                        // first. Each comparison calls mileFromHere up to four times.
                        Location location1 = new Location("location1");
                        Location location2 = new Location("location2");

                        location1.setLatitude(waypoint1.latitude);
                        location1.setLongitude(waypoint1.longitude);

                        location2.setLatitude(waypoint2.latitude);
                        location2.setLongitude(waypoint2.longitude);

                        if (GPSTracker.getInstance(getActivity()).mileFromHere(location1) > GPSTracker.getInstance(getActivity()).mileFromHere(location2))
                            return 1;
                        else if (GPSTracker.getInstance(getActivity()).mileFromHere(location1) == GPSTracker.getInstance(getActivity()).mileFromHere(location2))
                            return 0;
                        else
                            return -1;
                    }
                });
                break;
            case 2:
                // Sort By Created Date
                Collections.sort(waypointList, new Comparator<Waypoint>() {
                    @Override
                    public int compare(Waypoint waypoint1, Waypoint waypoint2) {
                        // Creation dates are stored as text, so DateUtils compares them by this
                        // pattern: two-digit month, day, and four-digit year, then a 12-hour time
                        // with an AM/PM marker.
                        return DateUtils.compareTime(waypoint1.create_date, waypoint2.create_date, "MM/dd/yyyy hh:mm a");
                    }
                });
                break;
        }
    }

    private void filterWaypoints() {
        db = AppDatabase.getInstance(getActivity());

        // An empty filter loads all waypoints. Otherwise the text is wrapped in % on both sides,
        // so typing "bay" matches any value containing "bay" in the field the query searches.
        if (filterString.equals("")) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // Get Waypoint List
                    waypointList = db.waypointDao().getWaypointList();

                    // Sort with option
                    sortWaypoints(sortOption);

                    // Set new list to adapter and update UI, both on the main thread, where the
                    // ListView reads the adapter.
                    final List<Waypoint> sorted = waypointList;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setmWaypoints(sorted);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        } else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // Get Filtered Waypoint List
                    waypointList = db.waypointDao().filterWaypointList("%" + filterString + "%");

                    // Sort with option
                    sortWaypoints(sortOption);

                    // Set new list to adapter and update UI
                    final List<Waypoint> sorted = waypointList;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setmWaypoints(sorted);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Only onTextChanged acts. Each keystroke stores the full current text and starts a new
     * background query.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            filterString = charSequence.toString();
            filterWaypoints();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Hides the keyboard and takes down the custom toolbar installed in initUI, so that toolbar
     * does not stay on the activity after this fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UIUtility.hideSoftKeyboard(getActivity());
        UIManager.getInstance().removeCustomActionBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is MainActivity. onAttach
        // runs before onCreateView, so initUI can use mActivity.
        mActivity = (MainActivity) context;
    }

}
