/*
 * Shows a form for creating a new waypoint or editing a stored one, and saves, deletes, shares or
 * navigates to it. The fragment is attached to MainActivity, then inflates its layout. initUI
 * wires the toolbar and the views, counts the stored waypoints on a background thread, and then
 * fills the form on the main thread: with a default name and the GPS position when the "waypoint"
 * argument is empty, or from the JSON waypoint otherwise. The COORDINATE_FORMAT setting picks one
 * of three coordinate layouts; the code that fills, reads and compares the fields reads that
 * setting again on every call. The waypoint field is null until a waypoint is loaded or first
 * saved, and the save methods insert or update depending on that.
 */
package com.mimenia.procharts.fragments.waypoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.WaypointManager;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Waypoint;
import com.mimenia.procharts.utils.DateUtils;
import com.mimenia.procharts.utils.UIUtility;
import com.mimenia.procharts.utils.Utils;

import org.joda.time.DateTime;

import java.util.List;
import java.util.Locale;

/**
 * The single onClick below handles the toolbar save icon and every action row in the form, and
 * dispatches on the view id.
 */
public class CreateWaypointFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach. It supplies the navController for every navigation and the activity-level
     * lookups for the toolbar views.
     */
    MainActivity mActivity;

    /**
     * The name field and the save icon are found through the activity, not through the fragment's
     * own view.
     */
    EditText nameEditText;
    ImageView saveImageView;

    /**
     * Filled only by configureViewWithData, so a new waypoint shows no distance.
     */
    TextView distanceTextView;
    /**
     * Each axis has three parallel field sets: decimal, degrees plus minutes, and degrees plus
     * minutes plus seconds. Only the set matching COORDINATE_FORMAT is visible and read.
     */
    EditText latitudeDecimalEditText;
    EditText latitudeMinDegreeEditText;
    EditText latitudeMinMinuteEditText;
    /**
     * The direction labels hold "N"/"S" or "W"/"E". A tap toggles them, and the getters read them
     * to choose the sign.
     */
    TextView latitudeMinDirectionTextView;
    EditText latitudeSecDegreeEditText;
    EditText latitudeSecMinuteEditText;
    EditText latitudeSecSecondEditText;
    TextView latitudeSecDirectionTextView;
    EditText longitudeDecimalEditText;
    EditText longitudeMinDegreeEditText;
    EditText longitudeMinMinuteEditText;
    TextView longitudeMinDirectionTextView;
    EditText longitudeSecDegreeEditText;
    EditText longitudeSecMinuteEditText;
    EditText longitudeSecSecondEditText;
    TextView longitudeSecDirectionTextView;

    /**
     * Containers for the three field sets. configureLatLngView shows one per axis and hides the
     * other two.
     */
    LinearLayout latitudeDecimalLayout;
    LinearLayout latitudeMinLayout;
    LinearLayout latitudeSecLayout;
    LinearLayout longitudeDecimalLayout;
    LinearLayout longitudeMinLayout;
    LinearLayout longitudeSecLayout;

    EditText depthEditText;
    EditText notesEditText;
    TextView createdTextView;
    TextView modifiedTextView;
    Switch visibleSwitch;
    ImageView waypointIconImageView;
    ImageView changeWaypointIconImageView;
    /**
     * Null while the waypoint is new. It is set from the JSON argument or by the first save, and
     * from then on createWaypoint updates it instead of inserting.
     */
    Waypoint waypoint;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI uses mActivity, which onAttach has already set because attach comes before view
        // creation in the fragment lifecycle.
        View view = inflater.inflate(R.layout.fragment_create_waypoint, container, false);
        initUI(view);
        return  view;
    }

    /**
     * The form is filled asynchronously. Until the posted runnable runs, waypoint stays null and
     * the coordinate fields are empty.
     */
    private void initUI(View view){
        UIManager.getInstance().configureActionBar(false, R.string.create_waypoint);
        UIManager.getInstance().configureCustomActionBar(R.layout.toolbar_waypoint_create);

        // Replaces the default back behaviour, so leaving the screen can offer to save first.
        UIManager.getInstance().addBackbuttonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ask to save when the waypoint is new, holds text that is no number, or has
                // unsaved changes
                if(waypoint == null || !isFormValid() || compareWaypoint()){
                    // Yes saves and leaves, No leaves without saving. Dismissing the dialog any
                    // other way keeps the form open.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.save_waypoint);

                    View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                    builder.setView(viewInflated);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An expired subscription opens the subscription alert and neither
                            // saves nor leaves.
                            if(SubscriptionManager.getInstance().validateExpiration()){
                                SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                                return;
                            }
                            // On invalid input nothing is saved and the fragment stays open. The
                            // button still closes the dialog.
                            if (!isFormValid()) return;
                            createWaypoint();
                            // createWaypoint has already updated the in-memory waypoint, but its
                            // database write may still be running when the fragment pops.
                            mActivity.navController.popBackStack();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.navController.popBackStack();
                        }
                    });
                    builder.show();
                }
                else{
                    mActivity.navController.popBackStack();
                }
            }
        });

        // These two views are looked up on the activity, so they must be present in the activity's
        // current view tree when initUI runs.
        nameEditText = mActivity.findViewById(R.id.edt_waypoint_name);
        saveImageView = mActivity.findViewById(R.id.imv_waypoint_save);
        saveImageView.setOnClickListener(this);

        distanceTextView = view.findViewById(R.id.txv_distance);

        latitudeDecimalEditText = view.findViewById(R.id.edt_latitude_decimal);
        latitudeMinDegreeEditText = view.findViewById(R.id.edt_latitude_degree);
        latitudeMinMinuteEditText = view.findViewById(R.id.edt_latitude_minute);
        latitudeSecDegreeEditText = view.findViewById(R.id.edt_latitude_degree_second);
        latitudeSecMinuteEditText = view.findViewById(R.id.edt_latitude_minute_second);
        latitudeSecSecondEditText = view.findViewById(R.id.edt_latitude_second_second);
        longitudeDecimalEditText = view.findViewById(R.id.edt_longitude_decimal);
        longitudeMinDegreeEditText = view.findViewById(R.id.edt_longitude_degree);
        longitudeMinMinuteEditText = view.findViewById(R.id.edt_longitude_minute);
        longitudeSecDegreeEditText = view.findViewById(R.id.edt_longitude_degree_second);
        longitudeSecMinuteEditText = view.findViewById(R.id.edt_longitude_minute_second);
        longitudeSecSecondEditText = view.findViewById(R.id.edt_longitude_second_second);

        latitudeDecimalLayout = view.findViewById(R.id.ll_latitude_decimal);
        latitudeMinLayout = view.findViewById(R.id.ll_latitude_minute);
        latitudeSecLayout = view.findViewById(R.id.ll_latitude_second);
        longitudeDecimalLayout = view.findViewById(R.id.ll_longitude_decimal);
        longitudeMinLayout = view.findViewById(R.id.ll_longitude_minute);
        longitudeSecLayout = view.findViewById(R.id.ll_longitude_second);

        latitudeMinDirectionTextView = view.findViewById(R.id.txv_latitude_direction_minute);
        latitudeSecDirectionTextView = view.findViewById(R.id.txv_latitude_direction_second);
        longitudeMinDirectionTextView = view.findViewById(R.id.txv_longitude_direction_minute);
        longitudeSecDirectionTextView = view.findViewById(R.id.txv_longitude_direction_second);
        depthEditText = view.findViewById(R.id.edt_depth);
        notesEditText = view.findViewById(R.id.edt_notes);
        visibleSwitch = view.findViewById(R.id.sw_visible);
        createdTextView = view.findViewById(R.id.txv_created);
        modifiedTextView = view.findViewById(R.id.txv_modified);
        // A new waypoint is visible by default. configureViewWithData overwrites this with the
        // stored flag.
        visibleSwitch.setChecked(true);
        waypointIconImageView = view.findViewById(R.id.waypoint_icon_title);
        changeWaypointIconImageView = view.findViewById(R.id.change_waypoint_icon);

        // Attaches the tap-to-toggle handlers to the four direction labels.
        configureDirectionView();
        // The three icon views all open the icon picker, and all seven views are handled by
        // onClick in this fragment.
        view.findViewById(R.id.waypoint_icon_title).setOnClickListener(this);
        view.findViewById(R.id.change_waypoint_icon).setOnClickListener(this);
        view.findViewById(R.id.txv_change_waypoint_icon).setOnClickListener(this);
        view.findViewById(R.id.ll_view_on_chart).setOnClickListener(this);
        view.findViewById(R.id.ll_navigate).setOnClickListener(this);
        view.findViewById(R.id.ll_delete).setOnClickListener(this);
        view.findViewById(R.id.ll_share).setOnClickListener(this);

        // The database query runs off the main thread. Its result is posted to the main looper
        // because views may only be touched there.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<Waypoint> waypointList = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();
                // The count is used only to suggest the name of a new waypoint.
                final int total = waypointList.size();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty "waypoint" argument means create. Any other value is read as a
                        // Gson-serialized Waypoint.
                        if(getArguments().getString("waypoint").equals("")) {
                            // For example, 7 stored waypoints give "0008". %04d pads but never
                            // truncates, so 9999 stored give "10000".
                            int waypointCount = total +1;
                            String formatted = String.format("%04d", waypointCount);
                            nameEditText.setText(formatted);
                            configureView();
                        }
                        else{
                            String waypointString = getArguments().getString("waypoint");
                            Gson gson = new Gson();
                            // From here on waypoint is non-null. The back button then compares the
                            // form against it, and saves update this record.
                            waypoint = gson.fromJson(waypointString, Waypoint.class);
                            configureViewWithData();
                        }

                    }
                });
            }
        });
    }

    /**
     * Each label flips between its two letters. Any text other than "N" (or "W") becomes "N" (or
     * "W") on the first tap.
     */
    private void configureDirectionView(){
        latitudeMinDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(latitudeMinDirectionTextView.getText().toString().equals("N")){
                    latitudeMinDirectionTextView.setText("S");
                }else{
                    latitudeMinDirectionTextView.setText("N");
                }
            }
        });
        latitudeSecDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(latitudeSecDirectionTextView.getText().toString().equals("N")){
                    latitudeSecDirectionTextView.setText("S");
                }else{
                    latitudeSecDirectionTextView.setText("N");
                }
            }
        });
        longitudeMinDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(longitudeMinDirectionTextView.getText().toString().equals("W")){
                    longitudeMinDirectionTextView.setText("E");
                }else{
                    longitudeMinDirectionTextView.setText("W");
                }
            }
        });
        longitudeSecDirectionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(longitudeSecDirectionTextView.getText().toString().equals("W")){
                    longitudeSecDirectionTextView.setText("E");
                }else{
                    longitudeSecDirectionTextView.setText("W");
                }
            }
        });
    }
    /**
     * Format 0 shows decimal degrees, 1 degrees and minutes, and 2 degrees, minutes and seconds.
     * An unrecognized value changes neither the layouts nor the text.
     */
    private void configureLatLngView(double lat, double lng){
        int selectedCoordinate = DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (selectedCoordinate){
            case 0:
                latitudeDecimalLayout.setVisibility(View.VISIBLE);
                latitudeMinLayout.setVisibility(View.GONE);
                latitudeSecLayout.setVisibility(View.GONE);
                longitudeDecimalLayout.setVisibility(View.VISIBLE);
                longitudeMinLayout.setVisibility(View.GONE);
                longitudeSecLayout.setVisibility(View.GONE);

                // Double.toString gives, for example, "25.5". compareLatitude and compareLongitude
                // rebuild the same string, so an untouched field matches.
                latitudeDecimalEditText.setText(Double.toString(lat));
                longitudeDecimalEditText.setText(Double.toString(lng));
                break;
            case 1:
                latitudeDecimalLayout.setVisibility(View.GONE);
                latitudeMinLayout.setVisibility(View.VISIBLE);
                latitudeSecLayout.setVisibility(View.GONE);
                longitudeDecimalLayout.setVisibility(View.GONE);
                longitudeMinLayout.setVisibility(View.VISIBLE);
                longitudeSecLayout.setVisibility(View.GONE);

                // From the array: element 0 fills the degree field, 1 gives the minutes and 2
                // gives the direction label. The boolean picks latitude (true) or longitude
                // (false).
                String[] latMinDirs = Utils.getDegreesMinutesFromDecimalArray(getActivity(), lat, true);
                String[] lngMinDirs = Utils.getDegreesMinutesFromDecimalArray(getActivity(), lng, false);

                latitudeMinDirectionTextView.setText(latMinDirs[2]);
                longitudeMinDirectionTextView.setText(lngMinDirs[2]);

                latitudeMinDegreeEditText.setText(latMinDirs[0]);
                longitudeMinDegreeEditText.setText(lngMinDirs[0]);

                // The "%.3f" minutes text must match the form rebuilt in compareLatitude and
                // compareLongitude. Change both together, or an untouched waypoint will count as
                // edited and the back button will ask to save. Locale.US keeps the '.' that
                // parseDouble reads back in any locale.
                latitudeMinMinuteEditText.setText(String.format(Locale.US, "%.3f", Double.parseDouble(latMinDirs[1])));
                longitudeMinMinuteEditText.setText(String.format(Locale.US, "%.3f", Double.parseDouble(lngMinDirs[1])));
                break;
            case 2:
                latitudeDecimalLayout.setVisibility(View.GONE);
                latitudeMinLayout.setVisibility(View.GONE);
                latitudeSecLayout.setVisibility(View.VISIBLE);
                longitudeDecimalLayout.setVisibility(View.GONE);
                longitudeMinLayout.setVisibility(View.GONE);
                longitudeSecLayout.setVisibility(View.VISIBLE);

                // Here element 0 is degrees, 1 minutes, 2 seconds and 3 the direction label. The
                // degree and minute strings are shown as returned.
                String[] latSecDirs = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), lat, true);
                String[] lngSecDirs = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), lng, false);

                latitudeSecDirectionTextView.setText(latSecDirs[3]);
                longitudeSecDirectionTextView.setText(lngSecDirs[3]);

                latitudeSecDegreeEditText.setText(latSecDirs[0]);
                longitudeSecDegreeEditText.setText(lngSecDirs[0]);

                latitudeSecMinuteEditText.setText(latSecDirs[1]);
                longitudeSecMinuteEditText.setText(lngSecDirs[1]);

                // Seconds are shown with one decimal: "7.26" becomes "7.3". compareLatitude and
                // compareLongitude rebuild this same text, so change both places together.
                latitudeSecSecondEditText.setText(String.format(Locale.US, "%.1f", Double.parseDouble(latSecDirs[2])));
                longitudeSecSecondEditText.setText(String.format(Locale.US, "%.1f", Double.parseDouble(lngSecDirs[2])));

                break;
            default:
                break;
        }
    }
    /**
     * Reads the format again at call time, so the result follows the layout currently shown. Empty
     * or non-numeric fields make parseDouble throw (isFormValid checks first), and an unknown
     * format returns 0.
     */
    private double getLatitudeValue(){
        double latValue = 0;
        int selectedCoordinate = DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (selectedCoordinate){
            case 0:
                latValue = Double.parseDouble(latitudeDecimalEditText.getText().toString());
                break;
            case 1:
                // Only "S" makes the value negative; any other label text gives a positive value.
                // For example, 25° 30.000' S gives -(25 + 30/60) = -25.5.
                double latMinSign = latitudeMinDirectionTextView.getText().toString().equals("S") ? -1 : 1;
                latValue = latMinSign * (Double.parseDouble(latitudeMinDegreeEditText.getText().toString())
                        +(Double.parseDouble(latitudeMinMinuteEditText.getText().toString())/60));
                break;
            case 2:
                double latSecSign = latitudeSecDirectionTextView.getText().toString().equals("S") ? -1 : 1;
                // For example, 25° 30' 36.0" N gives 25 + 30/60 + 36/3600 = 25.51.
                latValue = latSecSign *(Double.parseDouble(latitudeSecDegreeEditText.getText().toString())
                        +Double.parseDouble(latitudeSecMinuteEditText.getText().toString())/60
                        +Double.parseDouble(latitudeSecSecondEditText.getText().toString())/3600);
                break;
            default:
                break;
        }
        return latValue;
    }
    /**
     * Works like getLatitudeValue, with "W" as the negative direction. For example, 80° 15.000' W
     * gives -80.25. An unknown format returns 0, and an empty or non-numeric field throws
     * NumberFormatException.
     */
    private double getLongitudeValue(){
        double lngValue = 0;
        int selectedCoordinate = DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (selectedCoordinate){
            case 0:
                lngValue = Double.parseDouble(longitudeDecimalEditText.getText().toString());
                break;
            case 1:
                double lngMinSign = longitudeMinDirectionTextView.getText().toString().equals("W") ? -1 : 1;
                lngValue = lngMinSign * (Double.parseDouble(longitudeMinDegreeEditText.getText().toString())
                        +Double.parseDouble(longitudeMinMinuteEditText.getText().toString())/60);
                break;
            case 2:
                double lngSecSign = longitudeSecDirectionTextView.getText().toString().equals("W") ? -1 : 1;
                lngValue = lngSecSign * (Double.parseDouble(longitudeSecDegreeEditText.getText().toString())
                        +Double.parseDouble(longitudeSecMinuteEditText.getText().toString())/60
                        +Double.parseDouble(longitudeSecSecondEditText.getText().toString())/3600);
                break;
            default:
                break;
        }
        return  lngValue;
    }
    /**
     * Returns true when the visible latitude fields hold exactly the text configureLatLngView
     * would produce from the stored waypoint. It compares strings, not numbers, so "25.50" against
     * a stored 25.5 counts as changed. An unknown format returns false, which compareWaypoint
     * treats as a change. waypoint must be non-null.
     */
    private boolean compareLatitude(){
        int selectedCoordinate = DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (selectedCoordinate){
            case 0:
                if(!latitudeDecimalEditText.getText().toString().equals(Double.toString(waypoint.latitude))){
                    return  false;
                }
                return true;
            case 1:
                // The stored latitude is split again with the same Utils call used for display, so
                // an unedited form matches field by field.
                String[] latMinDirs = Utils.getDegreesMinutesFromDecimalArray(getActivity(), waypoint.latitude, true);
                if(!latitudeMinDirectionTextView.getText().toString().equals(latMinDirs[2]) ||
                        !latitudeMinDegreeEditText.getText().toString().equals(latMinDirs[0]) ||
                        !latitudeMinMinuteEditText.getText().toString().equals(String.format(Locale.US, "%.3f", Double.parseDouble(latMinDirs[1])))){
                    return false;
                }
                return true;
            case 2:
                String[] latSecDirs = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), waypoint.latitude, true);
                if(!latitudeSecDirectionTextView.getText().toString().equals(latSecDirs[3]) ||
                        !latitudeSecDegreeEditText.getText().toString().equals(latSecDirs[0]) ||
                        !latitudeSecMinuteEditText.getText().toString().equals(latSecDirs[1]) ||
                        !latitudeSecSecondEditText.getText().toString().equals(String.format(Locale.US, "%.1f", Double.parseDouble(latSecDirs[2])))){
                    return  false;
                }
                return true;
            default:
                return false;
        }
    }
    /**
     * The longitude counterpart of compareLatitude. It returns false on any mismatch of the
     * direction, degree, minute or second text, or on an unknown format.
     */
    private boolean compareLongitude(){
        int selectedCoordinate = DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT);
        switch (selectedCoordinate){
            case 0:
                if(!longitudeDecimalEditText.getText().toString().equals(Double.toString(waypoint.longitude))){
                    return  false;
                }
                return true;
            case 1:
                String[] lngMinDirs = Utils.getDegreesMinutesFromDecimalArray(getActivity(), waypoint.longitude, false);
                if(!longitudeMinDirectionTextView.getText().toString().equals(lngMinDirs[2]) ||
                        !longitudeMinDegreeEditText.getText().toString().equals(lngMinDirs[0]) ||
                        !longitudeMinMinuteEditText.getText().toString().equals(String.format(Locale.US, "%.3f", Double.parseDouble(lngMinDirs[1])))){
                    return false;
                }
                return true;
            case 2:
                String[] lngSecDirs = Utils.getDegreesMinutesSecondsFromDecimalArray(getActivity(), waypoint.longitude, false);
                if(!longitudeSecDirectionTextView.getText().toString().equals(lngSecDirs[3]) ||
                        !longitudeSecDegreeEditText.getText().toString().equals(lngSecDirs[0]) ||
                        !longitudeSecMinuteEditText.getText().toString().equals(lngSecDirs[1]) ||
                        !longitudeSecSecondEditText.getText().toString().equals(String.format(Locale.US, "%.1f", Double.parseDouble(lngSecDirs[2])))){
                    return  false;
                }
                return true;
            default:
                return false;
        }
    }
    /**
     * Used for a new waypoint. When the GPS cannot give a location, the coordinate fields stay
     * empty and every save or share stops in isFormValid, because parsing an empty string throws.
     */
    private void configureView(){
        if(GPSTracker.getInstance(getActivity()).canGetLocation()){
            configureLatLngView(GPSTracker.getInstance(getActivity()).getLatitude(), GPSTracker.getInstance(getActivity()).getLongitude());
        }
        // Both icon views show the resource id held in DataManager. createWaypoint stores this
        // same value, and compareWaypoint checks against it.
        waypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
        changeWaypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);

    }
    /**
     * Fills every field from the loaded waypoint, so compareWaypoint reports no change until the
     * user edits something.
     */
    private void configureViewWithData(){
        nameEditText.setText(waypoint.name);


        // The Location object only carries the waypoint's coordinates into mileFromHere. Its
        // provider string is not used here.
        Location loc = new Location("");
        loc.setLatitude(waypoint.latitude);
        loc.setLongitude(waypoint.longitude);
        // Two decimals: a distance of 3.14159 shows as "3.14 miles".
        distanceTextView.setText(String.format("%.2f", GPSTracker.getInstance(getActivity()).mileFromHere(loc)) + " miles");

        configureLatLngView(waypoint.latitude, waypoint.longitude);
        // Float.toString writes a zero depth as "0.0". compareWaypoint parses the field back into
        // a number, so this text still counts as unchanged.
        depthEditText.setText(Float.toString(waypoint.depth));
        notesEditText.setText(waypoint.note);
        visibleSwitch.setChecked(waypoint.visible);
        createdTextView.setText(waypoint.create_date);
        modifiedTextView.setText(waypoint.modified_date);
        waypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
        changeWaypointIconImageView.setImageResource(DataManager.getInstance(getActivity()).waypointIcon);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be MainActivity; any other host throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Save, view-on-chart and navigate each check the subscription and then isFormValid before
     * writing anything. Share checks only isFormValid, and delete checks neither.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imv_waypoint_save:
                // The keyboard is hidden before any alert or toast appears, and before the pop.
                UIUtility.hideSoftKeyboard(getActivity());
                if(SubscriptionManager.getInstance().validateExpiration()){
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                if (!isFormValid()) return;
                createWaypoint();
                mActivity.navController.popBackStack();
                break;
            case R.id.waypoint_icon_title:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;
            case R.id.change_waypoint_icon:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;
            case R.id.txv_change_waypoint_icon:
                mActivity.navController.navigate(R.id.action_createWaypointFragment_to_waypointIconFragment);
                break;
            case R.id.ll_view_on_chart:
                if(SubscriptionManager.getInstance().validateExpiration()){
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                if (!isFormValid()) return;
                // Forces the waypoint visible so that it can appear on the chart.
                // popBackStack(mainFragment, false) returns to the main fragment and keeps it on
                // the stack.
                createWaypointWithVisible();
                mActivity.navController.popBackStack(R.id.mainFragment, false);
                break;
            case R.id.ll_navigate:
                if(SubscriptionManager.getInstance().validateExpiration()){
                    SubscriptionManager.getInstance().showSubscriptionAlert(CreateWaypointFragment.this);
                    return;
                }
                if (!isFormValid()) return;
                // createWaypoint sets waypoint's coordinates on this thread before its background
                // write, so the navigation below reads the values just entered.
                createWaypoint();
                StatusManager.getInstance(getActivity()).startNavigation(waypoint.latitude, waypoint.longitude);
                mActivity.navController.popBackStack(R.id.mainFragment, false);
                break;
            case R.id.ll_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete_waypoint);

                View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView detailsTextView = viewInflated.findViewById(R.id.txv_details);
                detailsTextView.setLines(2);
                detailsTextView.setText(R.string.delete_waypoint_details);
                builder.setView(viewInflated);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An unsaved new waypoint has no record to delete, so the screen only
                        // closes.
                        if(waypoint == null){
                            mActivity.navController.popBackStack();
                            return;
                        }
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The delete runs in the background, and the pop is posted to the
                                // main thread only after the delete call returns.
                                AppDatabase.getInstance(getActivity()).waypointDao().deleteWaypoint(waypoint);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        mActivity.navController.popBackStack();
                                    }
                                });
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.ll_share:
                if (!isFormValid()) return;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Builds the shared text as the name followed by 7-decimal coordinates, for
                // example "0008 (25.5000000,-80.2500000)". Nothing is saved on this path.
                sendIntent.putExtra(Intent.EXTRA_TEXT, nameEditText.getText().toString() + " (" + String.format("%.7f", getLatitudeValue()) + "," + String.format("%.7f", getLongitudeValue()) + ")");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                mActivity.startActivity(shareIntent);
                break;
            default:
                break;

        }
    }
    // False, with a message, when a coordinate or the depth field holds no number
    private boolean isFormValid(){
        // The parsed values are discarded; only the parse attempts matter. An empty depth field
        // passes, because the save methods store it as 0. The name field is not checked.
        try {
            getLatitudeValue();
            getLongitudeValue();
            if (depthEditText.getText().length() != 0) Float.parseFloat(depthEditText.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Invalid number", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    // Returns true when the form differs from the stored waypoint
    private boolean compareWaypoint(){
        // Requires a non-null waypoint whose name and note are non-null. The checks stop at the
        // first difference found.
        if(!waypoint.name.equals(nameEditText.getText().toString())){
            return true;
        }
        // An empty depth field counts as 0, the same rule createWaypoint uses, so clearing a zero
        // depth is not reported as a change. The comparison is exact float equality.
        float depth = 0.0f;
        if(depthEditText.getText().toString().length() != 0){
            depth = Float.parseFloat(depthEditText.getText().toString());
        }
        if(waypoint.depth != depth){
            return  true;
        }
        if(!compareLatitude()){
            return true;
        }
        if(!compareLongitude()){
            return  true;
        }

        if(!waypoint.note.equals(notesEditText.getText().toString())){
            return true;
        }

        // The icon is compared as a resource id, using the stored file name resolved by
        // getResourceId against DataManager's current icon.
        if(waypoint.getResourceId(mActivity) != DataManager.getInstance(getActivity()).waypointIcon){
            return true;
        }
        if(waypoint.visible != visibleSwitch.isChecked()){
            return  true;
        }

        return false;
    }
    /**
     * All fields are copied from the form on the calling thread, and only the database write is
     * moved to the background. The "saved" toast therefore appears before the write finishes.
     * Callers must run isFormValid first, because the parse calls here throw on invalid text.
     */
    private void createWaypoint(){
        if(waypoint == null) {
            waypoint = new Waypoint();
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            }
            else {
                waypoint.depth = 0;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = visibleSwitch.isChecked();


            // A new waypoint gets identical creation and modification stamps. An update below
            // changes only modified_date.
            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The insert uses the object just built, and waypoint now points at it, so
                    // later saves from this fragment take the update branch.
                    AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                }
            });
        }
        else{
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            }
            else {
                waypoint.depth = 0;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = visibleSwitch.isChecked();

            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance(getActivity()).waypointDao().updateWaypoint(waypoint);
                }
            });

        }
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }
    /**
     * Follows createWaypoint, except that visible is always set to true, whatever the switch
     * shows, and the saved waypoint is handed to WaypointManager as centerWaypoint.
     */
    private void createWaypointWithVisible(){
        if(waypoint == null) {
            waypoint = new Waypoint();
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            }
            else {
                waypoint.depth = 0;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = true;


            waypoint.create_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The id returned by the insert is written back before the waypoint is handed
                    // on, so the object passed to WaypointManager carries its database id.
                    waypoint.id = (int) AppDatabase.getInstance(getActivity()).waypointDao().insertWaypoint(waypoint);
                    // This assignment runs on the background thread after the database write
                    // returns.
                    WaypointManager.getInstance(CreateWaypointFragment.this).centerWaypoint = waypoint;
                }
            });
        }
        else{
            waypoint.name = nameEditText.getText().toString();
            if (!depthEditText.getText().toString().equals("")) {
                waypoint.depth = Float.parseFloat(depthEditText.getText().toString());
            }
            else {
                waypoint.depth = 0;
            }
            waypoint.latitude = getLatitudeValue();
            waypoint.longitude = getLongitudeValue();
            waypoint.note = notesEditText.getText().toString();
            waypoint.icon = Utils.getFileNameFromResource(mActivity, DataManager.getInstance(getActivity()).waypointIcon);
            waypoint.visible = true;

            waypoint.modified_date = DateUtils.datetimeToString(new DateTime(), "MM/dd/yyyy hh:mm a");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance(getActivity()).waypointDao().updateWaypoint(waypoint);
                    // As in the insert branch, centerWaypoint is set only after updateWaypoint
                    // returns.
                    WaypointManager.getInstance(CreateWaypointFragment.this).centerWaypoint = waypoint;
                }
            });

        }
        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
    }
}
