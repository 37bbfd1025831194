/*
 * Shows four switches for map point-of-interest layers (tides, currents, aids to navigation,
 * obstructions), and each one saves its checked state as a boolean in DataManager under a string
 * key. The view is inflated in onCreateView, and initUI attaches the listeners and then restores
 * every switch from the stored value, with false as the default.
 */
package com.mimenia.procharts.fragments.poi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class POIFragment extends Fragment  {

    Switch tideSwitch, currentSwitch, aidsSwitch, obstructionSwitch;

    public POIFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the result is the same as calling the empty constructor.
     */
    public static POIFragment newInstance(String param1, String param2) {
        POIFragment fragment = new POIFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_poi, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        // Sets the shared action bar to the POI title, with the boolean flag set to false.
        UIManager.getInstance().configureActionBar(false, R.string.title_poi);

        tideSwitch = view.findViewById(R.id.sw_tides);
        currentSwitch = view.findViewById(R.id.sw_currents);
        aidsSwitch = view.findViewById(R.id.sw_aids_to_navigation);
        obstructionSwitch = view.findViewById(R.id.sw_obstructions);

        tideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle writes at once, so no separate save step exists.
                DataManager.getInstance(getActivity()).put("TIDES", isChecked);
            }
        });

        currentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DataManager.getInstance(getActivity()).put("CURRENTS", isChecked);
            }
        });

        aidsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DataManager.getInstance(getActivity()).put("AIDS_TO_NAVIGATION", isChecked);
            }
        });

        obstructionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The key must match the string read at restore time exactly as it is written, or
                // the stored value is never found.
                DataManager.getInstance(getActivity()).put("OBSTRCUTIONS", isChecked);
            }
        });

        // Listeners are already attached, so restoring a stored true fires them and writes the
        // same value back; a stored false leaves an unchecked switch unchanged and fires nothing.
        tideSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("TIDES", false));
        currentSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("CURRENTS", false));
        aidsSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("AIDS_TO_NAVIGATION", false));
        obstructionSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("OBSTRCUTIONS", false));
    }
}
