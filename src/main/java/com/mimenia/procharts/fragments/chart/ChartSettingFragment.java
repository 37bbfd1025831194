/*
 * Shows one selectable list for the preference named by the "chartType" argument that
 * ChartFragment passes, marks the stored choice, and saves the tapped position back to DataManager
 * under that same key. onCreate reads the argument, and initUI picks the list, title and adapter
 * from it. onItemClick stores the choice, refreshes the adapter and pops back to the previous
 * screen after a short delay. Picking any chart overlay other than the first goes through a
 * subscription check first.
 */
package com.mimenia.procharts.fragments.chart;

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
import com.mimenia.procharts.adapter.SimpleImageItemAdapter;
import com.mimenia.procharts.adapter.SimpleItemAdapter;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.SubscriptionManager;
import com.mimenia.procharts.manager.UIManager;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChartSettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartSettingFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity from onAttach; its navController pops this screen.
     */
    MainActivity mActivity;
    ListView mListView;
    /**
     * Text-list adapter used for every type except BOAT_ICON, which uses imageAdapter; only the
     * one matching chartType is set.
     */
    SimpleItemAdapter adapter;
    SimpleImageItemAdapter imageAdapter;
    /**
     * Serves both as the list selector and as the DataManager key that onItemClick saves under.
     */
    private String chartType;

    public ChartSettingFragment() {
        // Required empty public constructor
    }

    public static ChartSettingFragment newInstance(String param1, String param2) {
        ChartSettingFragment fragment = new ChartSettingFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs arguments carrying "chartType"; without them getArguments returns null and this
        // line throws.
        this.chartType = getArguments().getString("chartType");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart_setting, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mListView = view.findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);

        // An unknown chartType matches no case and leaves the list without an adapter; a null one
        // throws NullPointerException in the switch.
        switch (chartType) {
            case "BASEMAP":
                UIManager.getInstance().configureActionBar(false, R.string.base_map_layer);
                // The third argument is the stored index, which the adapter marks as selected.
                adapter = new SimpleItemAdapter(DataManager.BASE_MAP_ARRAY, this, DataManager.getInstance(getActivity()).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT));
                mListView.setAdapter(adapter);
                break;
            case "CHART_OVERLAY":
                UIManager.getInstance().configureActionBar(false, R.string.chart_overlay);
                adapter = new SimpleItemAdapter(DataManager.CHART_OVERLAY_ARRAY, this, DataManager.getInstance(getActivity()).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT));
                mListView.setAdapter(adapter);
                break;
            case "BOAT_ICON":
                UIManager.getInstance().configureActionBar(false, R.string.boat_icon);
                imageAdapter = new SimpleImageItemAdapter(DataManager.BOAT_ICON_ARRAY, this, DataManager.getInstance(getActivity()).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT));
                mListView.setAdapter(imageAdapter);
                break;
            case "TRACK_LINE_COLOR":
                UIManager.getInstance().configureActionBar(false, R.string.track_line_color);
                adapter = new SimpleItemAdapter(DataManager.TRACK_LINE_ARRAY, this, DataManager.getInstance(getActivity()).getValue("TRACK_LINE_COLOR", 4));
                mListView.setAdapter(adapter);
                break;
            case "TRACK_FREQUENCY":
                UIManager.getInstance().configureActionBar(false, R.string.track_frequency);
                // Track frequency labels come from DataManager at runtime rather than from a
                // static array.
                adapter = new SimpleItemAdapter(DataManager.getInstance(getActivity()).getTrackFrequencyArray(), this, DataManager.getInstance(getActivity()).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT));
                mListView.setAdapter(adapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Overlays other than the first one need an active subscription
        if ("CHART_OVERLAY".equals(chartType) && position != 0 && SubscriptionManager.getInstance().validateExpiration()) {
            // When validateExpiration returns true, the alert is shown and nothing is saved. For
            // example, tapping position 2 under CHART_OVERLAY in that state leaves the stored
            // overlay unchanged.
            SubscriptionManager.getInstance().showSubscriptionAlert(this);
            return;
        }

        // BOAT_ICON uses the image adapter and every other type uses the text adapter; if the
        // matching adapter is null, the tap is ignored.
        if ("BOAT_ICON".equals(chartType)) {
            if(this.imageAdapter != null){
                this.imageAdapter.setmSelectedIndex(position);
                // Saves the list position as the value; ChartFragment indexes its arrays with it
                // when its view is built again.
                DataManager.getInstance(getActivity()).put(chartType, position);
                imageAdapter.notifyDataSetChanged();

                // Runs on the main thread's looper. The 200 ms delay lets the new selection show
                // before the screen is popped, once only, even after a second tap or Back.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The inclusive pop removes this screen itself, returning to
                        // ChartFragment.
                        mActivity.navController.popBackStack(R.id.chartsettingFragment, true);
                    }
                }, 200);
            }
        } else {
            if(this.adapter != null) {
                this.adapter.setmSelectedIndex(position);
                DataManager.getInstance(getActivity()).put(chartType, position);
                adapter.notifyDataSetChanged();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Same inclusive pop as the image branch, after the same delay.
                        mActivity.navController.popBackStack(R.id.chartsettingFragment, true);
                    }
                }, 200);
            }
        }
    }
}
