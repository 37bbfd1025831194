/*
 * Lists the options for one general setting and saves the one the user taps. onCreate reads the
 * "generalType" argument, and initUI uses it to choose the action bar title, the option array and
 * the stored index for a SimpleItemAdapter. onItemClick saves the tapped position in DataManager
 * under that same type string, refreshes the list, and then leaves the screen after a short delay.
 * The type string is both the switch selector and the storage key, so it must match the keys
 * GeneralFragment reads.
 */
package com.mimenia.procharts.fragments.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.SimpleItemAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.UIManager;

public class GeneralSettingFragment extends Fragment implements AdapterView.OnItemClickListener {

    MainActivity mActivity;

    ListView mListView;
    /**
     * Stays null when generalType matches none of the four cases, so the list is empty and taps
     * are ignored.
     */
    SimpleItemAdapter adapter;
    private String generalType;

    public GeneralSettingFragment() {
        // Required empty public constructor
    }

    public static GeneralSettingFragment newInstance(String param1, String param2) {
        GeneralSettingFragment fragment = new GeneralSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment must be opened with arguments holding "generalType", as GeneralFragment's
        // navigation supplies them.
        generalType = getArguments().getString("generalType");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general_setting, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        // generalType must be non-null here, because a switch on a null String throws
        // NullPointerException.
        switch (generalType) {
            case "SPEED":
                UIManager.getInstance().configureActionBar(false, R.string.speed);
                // The adapter is given the option labels, this fragment, and the stored index,
                // which falls back to the default when unset.
                adapter = new SimpleItemAdapter(DataManager.SPEED_ARRAY, this ,DataManager.getInstance(getActivity()).getValue("SPEED", DataManager.SPEED_DEFAULT));
                break;

            case "DISTANCE":
                UIManager.getInstance().configureActionBar(false, R.string.distance);
                adapter = new SimpleItemAdapter(DataManager.DISTANCE_ARRAY, this ,DataManager.getInstance(getActivity()).getValue("DISTANCE", DataManager.DISTANCE_DEFAULT));
                break;

            case "HEADING_ORIENTATION":
                UIManager.getInstance().configureActionBar(false, R.string.heading_orientation);
                adapter = new SimpleItemAdapter(DataManager.HEADING_ORIENTATION_ARRAY, this ,DataManager.getInstance(getActivity()).getValue("HEADING_ORIENTATION", DataManager.HEADING_ORIENTATION_DEFAULT));
                break;

            case "COORDINATE_FORMAT":
                UIManager.getInstance().configureActionBar(false, R.string.coordinate_format);
                adapter = new SimpleItemAdapter(DataManager.COORDINATE_FORMAT_ARRAY, this ,DataManager.getInstance(getActivity()).getValue("COORDINATE_FORMAT", DataManager.COORDINATE_FORMAT_DEFAULT));
                break;
        }
        mListView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = ((MainActivity)context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapter != null) {
            // The list position is saved as is. For example, tapping the third row on the DISTANCE
            // screen stores 2, and GeneralFragment then shows DISTANCE_ARRAY[2].
            adapter.setmSelectedIndex(i);
            DataManager.getInstance(getActivity()).put(generalType, i);
            adapter.notifyDataSetChanged();
            // The 200 ms delay lets the refreshed selection show before the screen pops back,
            // once only, even after a second tap or Back.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passing true also pops generalsettingFragment itself, so the user returns to
                    // the screen below it.
                    mActivity.navController.popBackStack(R.id.generalsettingFragment, true);
                }
            }, 200);
        }
    }
}
