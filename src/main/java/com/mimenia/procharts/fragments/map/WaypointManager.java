/*
 * Keeps the map's waypoint markers in step with the waypoint table through one shared instance
 * that holds the host fragment. createWaypoint and the delete action write to the database on a
 * background thread, then post addWaypoints to the main thread. addWaypoints reads the visible
 * waypoints in the background and rebuilds the markers on the main thread. It fills waypoints and
 * waypointMarkers in the same order, so handleWaypointClickEvent can find a tapped marker's
 * waypoint by index and open its dialog with navigate, edit, delete and cancel actions.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.manager.UnitUtils;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class WaypointManager {

    /**
     * Visible waypoints from the last query, index-aligned with waypointMarkers; null until the
     * first addWaypoints query returns. It is written on a background thread and read on the main
     * thread.
     */
    public List<Waypoint> waypoints;
    /**
     * When set before addWaypoints, the camera is moved to this waypoint (matched by id) after the
     * rebuild, and the field is then cleared.
     */
    public Waypoint centerWaypoint;
    /**
     * Markers now on the map; entry i belongs to waypoints entry i once a rebuild finishes.
     */
    List<Marker> waypointMarkers = new ArrayList<>();

    private static WaypointManager mInstance;
    private MainFragment mFragment;

    public WaypointManager(Fragment fragment) {
        this.mFragment = (MainFragment) fragment;
    }

    /**
     * The fragment argument is used only on first creation; later calls return the existing
     * instance unchanged, so a new host must be passed through setFragment.
     */
    public static WaypointManager getInstance(Fragment fragment){
        if(mInstance == null){
            mInstance = new WaypointManager(fragment);
        }
        return mInstance;
    }

    /**
     * After this, the next getInstance call builds a fresh instance around the fragment it is
     * given.
     */
    public static void clearInstance(){
        if(mInstance != null) {
            mInstance = null;
        }
    }

    public void setFragment(MainFragment fragment) {
        this.mFragment = fragment;
    }

    //MARK: creating waypoint
    public void createWaypoint(final LatLng position) {

        // An expired subscription, as validateExpiration reports it, shows the alert and creates
        // nothing.
        if(SubscriptionManager.getInstance().validateExpiration()) {
            SubscriptionManager.getInstance().showSubscriptionAlert(mFragment);
        }
        else {
            // The object is made on the calling thread but filled in the background, because the
            // name needs a database count.
            final Waypoint waypoint = new Waypoint();

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The name is the stored waypoint count plus one, zero-padded to four digits;
                    // with 12 rows stored it becomes "0013".
                    waypoint.name = String.format("%04d", AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().getWaypointList().size() + 1);
                    waypoint.depth = 0f;
                    waypoint.latitude = position.latitude;
                    waypoint.longitude = position.longitude;
                    waypoint.note = "";
                    // The shared icon selection in DataManager is turned into a file name;
                    // handleWaypointClickEvent's edit action sets that same field.
                    waypoint.icon = Utils.getFileNameFromResource(mFragment.getActivity(), DataManager.getInstance(mFragment.getActivity()).waypointIcon);
                    waypoint.visible = true;
                    // Both dates use a 12-hour clock with an AM/PM marker, for example "03/07/2021
                    // 02:05 PM".
                    waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
                    waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

                    AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().insertWaypoint(waypoint);

                    // addWaypoints removes and adds map markers, so it is posted to the main
                    // looper rather than called from this background thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addWaypoints();
                        }
                    });


                }
            });
        }
    }

    /**
     * Rebuilds every waypoint marker from the database. Old markers are removed at once on the
     * calling thread, and again just before the new ones are added, after the background query
     * returns.
     */
    public void addWaypoints() {
        // The old markers go right away, so the map does not show stale waypoints while the query
        // runs.
        for (int i = 0; i < this.waypointMarkers.size(); i++) {
            this.waypointMarkers.get(i).remove();
        }

        this.waypointMarkers = new ArrayList<>();

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                waypoints = AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().getVisibleWaypointList();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Markers an overlapping call added meanwhile go, so each waypoint keeps one
                        for (int i = 0; i < waypointMarkers.size(); i++) {
                            waypointMarkers.get(i).remove();
                        }
                        waypointMarkers.clear();
                        LatLng target = null;
                        // Markers are added in query order, which keeps the index pairing with
                        // waypoints that click handling relies on.
                        for(int i = 0; i < waypoints.size(); i++) {
                            Waypoint waypoint = waypoints.get(i);
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(waypoint.latitude, waypoint.longitude));

                            LayoutInflater inflater = (LayoutInflater) UIManager.getInstance().mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View markerView = inflater.inflate(R.layout.waypoint_icon_marker, null);
                            ImageView iconImageView = markerView.findViewById(R.id.imv_waypoint_icon);
                            iconImageView.setImageResource(waypoint.getResourceId(UIManager.getInstance().mActivity));
                            TextView waypointNameTextView = markerView.findViewById(R.id.txv_waypoint_name);
                            waypointNameTextView.setText(waypoint.name);

                            // The inflated icon-and-name view is drawn into a 60 by 80 bitmap,
                            // which becomes the marker image.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(UIUtility.createBitmapFromView(UIManager.getInstance().mActivity, markerView, 60, 80)));
                            // Anchoring at the bitmap's center puts the icon's middle on the
                            // waypoint position.
                            markerOptions.anchor(0.5f, 0.5f);
                            Marker marker = mFragment.googleMap.addMarker(markerOptions);
                            // The z-index of 10 sets the draw order of these markers against other
                            // markers on the map.
                            marker.setZIndex(10);

                            waypointMarkers.add(marker);

                            if(centerWaypoint != null) {
                                if(waypoint.id == centerWaypoint.id) {
                                    target = new LatLng(centerWaypoint.latitude, centerWaypoint.longitude);
                                }
                            }
                        }

                        // The camera moves only when centerWaypoint matched a visible waypoint;
                        // otherwise centerWaypoint stays set for the next rebuild.
                        if(target != null) {
                            CameraPosition cameraPosition = mFragment.googleMap.getCameraPosition();

                            // Bearing and zoom come from the current camera, so only the target
                            // changes; tilt is not copied over.
                            CameraPosition cameraPositionNew = new CameraPosition.Builder()
                                    .target(target)
                                    .bearing(cameraPosition.bearing)
                                    .zoom(cameraPosition.zoom)
                                    .build();

                            mFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionNew));

                            // Cleared so that later rebuilds, such as after a delete, do not move
                            // the camera again.
                            centerWaypoint = null;
                        }
                    }
                });
            }
        });



    }

    /* Show waypoint alert dialog */
    public void handleWaypointClickEvent(Marker marker) {
        // Requires a finished addWaypoints, because waypoints is null before that. An empty list
        // returns before any dialog opens.
        if(waypoints.size() == 0) return;

        // The marker must be one held in waypointMarkers, since its index selects the waypoint.
        final Waypoint waypoint = waypoints.get(waypointMarkers.indexOf(marker));

        AlertDialog.Builder builder = new AlertDialog.Builder(UIManager.getInstance().mActivity);
        builder.setView(R.layout.dialog_map_waypoint);
        final AlertDialog dialog = builder.show();

        TextView waypointName = dialog.findViewById(R.id.txv_dialog_waypoint_name);
        TextView waypointPosition = dialog.findViewById(R.id.txv_dialog_waypoint_position);
        TextView waypointDistance = dialog.findViewById(R.id.txv_dialog_waypoint_distance);

        waypointName.setText(waypoint.name);

        String strPosition = UnitUtils.getLatitudeWithSettings(UIManager.getInstance().mActivity, waypoint.latitude) + ", " + UnitUtils.getLongitudeWithSettings(UIManager.getInstance().mActivity, waypoint.longitude);
        waypointPosition.setText(strPosition);


        // A Location object is built here only to carry the coordinates into GPSTracker's distance
        // call.
        Location waypointLoc = new Location("");
        waypointLoc.setLatitude(waypoint.latitude);
        waypointLoc.setLongitude(waypoint.longitude);
        double distanceToHere = GPSTracker.getInstance(UIManager.getInstance().mActivity).getDistanceFromHere(waypointLoc);

        // The raw distance from the current position is formatted in the units the user's settings
        // choose.
        String strDistance = UnitUtils.getDistanceStringWithSettings(UIManager.getInstance().mActivity, distanceToHere);
        waypointDistance.setText(strDistance);

        /* Navigate Button Click Event */
        dialog.findViewById(R.id.rl_dialog_waypoint_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts navigation on the host fragment toward this waypoint's coordinates, then
                // closes the dialog.
                mFragment.startNavigation(waypoint.latitude, waypoint.longitude);
                dialog.dismiss();
            }
        });

        /* Edit Button Click Event */
        dialog.findViewById(R.id.rl_dialog_waypoint_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Bundle bundle = new Bundle();
                // The whole waypoint goes to the edit screen as JSON under the key "waypoint".
                bundle.putString("waypoint", new Gson().toJson(waypoint));

                // Sets the shared icon selection to this waypoint's icon before navigating, the
                // same field createWaypoint reads.
                DataManager.getInstance(UIManager.getInstance().mActivity).waypointIcon = waypoint.getResourceId(UIManager.getInstance().mActivity);

                UIManager.getInstance().mActivity.navController.navigate(R.id.action_mainFragment_to_createWaypointFragment, bundle);
            }
        });

        /* Delete Button Click Event */
        dialog.findViewById(R.id.rl_dialog_waypoint_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Deletion needs a second confirmation dialog; the first dialog is already
                // dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(UIManager.getInstance().mActivity);
                builder.setTitle(R.string.delete_waypoint);
                View view = UIManager.getInstance().mActivity.getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView txvPrampt = view.findViewById(R.id.txv_details);
                txvPrampt.setLines(2);
                txvPrampt.setText(R.string.delete_waypoint_details);

                builder.setView(view);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The delete runs off the main thread; the rebuild is then posted
                                // back to the main looper because it touches map markers.
                                AppDatabase.getInstance(UIManager.getInstance().mActivity).waypointDao().deleteWaypoint(waypoint);

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        addWaypoints();
                                    }
                                });
                            }
                        });
                    }
                });

                // Cancel does nothing beyond the dialog's own dismissal.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
            }
        });

        /* Cancel Button Click Event */
        dialog.findViewById(R.id.rl_dialog_waypoint_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
