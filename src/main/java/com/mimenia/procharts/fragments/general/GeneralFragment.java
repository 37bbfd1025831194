/*
 * Shows the four general settings (speed, distance, heading orientation, coordinate format), each
 * with its stored choice, and opens a shared selection screen when a row is tapped. initUI reads
 * each stored index from DataManager, using the matching default when nothing is stored, and shows
 * the label at that index in the matching array. onClick puts a type string under "generalType" in
 * a Bundle and navigates to the setting screen. That screen uses the same string to pick its list
 * and as the DataManager key it writes to. onAttach must have run before any click, because
 * navigation goes through mActivity's navController.
 */
package com.mimenia.procharts.fragments.general;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class GeneralFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled on every onCreateView call, so a value saved on the setting screen shows once this
     * view is created again.
     */
    TextView speedTextView, distanceTextView, headingTextView, coordinateTextView;

    /**
     * Set in onAttach by casting the context, so hosting this fragment in any activity other than
     * MainActivity throws ClassCastException.
     */
    MainActivity mActivity;

    public GeneralFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored and the fragment gets no arguments.
     */
    public static GeneralFragment newInstance(String param1, String param2) {
        GeneralFragment fragment = new GeneralFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {

        UIManager.getInstance().configureActionBar(false, R.string.nav_general);

        view.findViewById(R.id.rl_speed).setOnClickListener(this);
        view.findViewById(R.id.rl_distance).setOnClickListener(this);
        view.findViewById(R.id.rl_heading_orientation).setOnClickListener(this);
        view.findViewById(R.id.rl_coordinate_format).setOnClickListener(this);

        speedTextView = view.findViewById(R.id.txv_speed);
        distanceTextView = view.findViewById(R.id.txv_distance);
        headingTextView = view.findViewById(R.id.txv_heading_orientation);
        coordinateTextView = view.findViewById(R.id.txv_coordinate_format);

        // The stored int is used directly as an array index, so it must lie within the array's
        // bounds. For example, a stored SPEED of 1 shows SPEED_ARRAY[1], and an unset SPEED shows
        // SPEED_ARRAY[SPEED_DEFAULT].
        String speedValue =  DataManager.SPEED_ARRAY[DataManager.getInstance(getActivity()).getValue("SPEED", DataManager.SPEED_DEFAULT)];
        speedTextView.setText(speedValue);
        String distanceValue =  DataManager.DISTANCE_ARRAY[DataManager.getInstance(getActivity()).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT)];
        distanceTextView.setText(distanceValue);
        String headingValue =  DataManager.HEADING_ORIENTATION_ARRAY[DataManager.getInstance(getActivity()).getValue("HEADING_ORIENTATION", DataManager.HEADING_ORIENTATION_DEFAULT)];
        headingTextView.setText(headingValue);
        String coordinateValue =  DataManager.COORDINATE_FORMAT_ARRAY[DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT)];
        coordinateTextView.setText(coordinateValue);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = ((MainActivity)context);
    }

    @Override
    public void onClick(View view) {
        // Each value put here becomes the DataManager key on the setting screen, so it must equal
        // the key string read for that row in initUI.
        Bundle bundle = new Bundle();

        // A click on any other view matches no case, so it does nothing and the Bundle is
        // discarded.
        switch (view.getId()) {
            case R.id.rl_speed:
                bundle.putString("generalType", "SPEED");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;

            case R.id.rl_distance:
                bundle.putString("generalType", "DISTANCE");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;

            case R.id.rl_heading_orientation:
                bundle.putString("generalType", "HEADING_ORIENTATION");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;

            case R.id.rl_coordinate_format:
                bundle.putString("generalType", "COORDINATE_FORMAT");
                mActivity.navController.navigate(R.id.action_generalFragment_to_generalsettingFragment, bundle);
                break;
        }
    }

}
