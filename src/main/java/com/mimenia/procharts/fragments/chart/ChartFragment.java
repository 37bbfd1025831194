/*
 * Shows the chart settings screen. Each row displays a value read from DataManager preferences. A
 * tap does one of these: opens ChartSettingFragment with a "chartType" key to pick a new value,
 * flips a switch that writes straight back to DataManager, exports waypoints or tracks as a shared
 * CSV file, deletes cached charts, or starts a tile download. The download path runs downloadChart
 * (connectivity and overlay checks), then downloadTiles (fills a TileDownloadManager from stored
 * bounds and zooms, then gates on the estimated size), then cacheTiles (hands the work to that
 * manager). The fragment must be attached to a MainActivity, whose navController every navigation
 * uses.
 */
package com.mimenia.procharts.fragments.chart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.manager.CustomAsyncTask;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.TileDownloadManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, set in onAttach; its navController drives every move to the setting screen.
     */
    MainActivity mActivity;
    /**
     * Created fresh by each downloadTiles call and kept so that cacheTiles, which may run later
     * from a dialog button, uses that same configured instance.
     */
    TileDownloadManager tileDownloadManager;
    /**
     * Cleared to null by cacheTiles before each new tile fetch.
     */
    List<String> urlList;
    /**
     * Reset to zero at the start of every downloadChart call.
     */
    int tileDownloadCounter = 0;


    /**
     * The views below are looked up in initUI and show the stored preference values.
     */
    TextView baseMapTextView;
    ImageView boatIconImageView;
    TextView chartOverlayTextView;
    Switch displayDownloadedSwitch;
    Switch recordingTrackSwitch;
    Switch showHeadingSwitch;
    TextView trackLineTextView;
    TextView trackFrequencyTextView;

    public ChartFragment() {
        // Required empty public constructor
    }

    public static ChartFragment newInstance(String param1, String param2) {
        ChartFragment fragment = new ChartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chart, container, false);
        // initUI runs each time the view is built, so the screen shows any value saved on the
        // setting screen once the user comes back from it.
        initUI(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_chart);
        view.findViewById(R.id.rl_boat_icon).setVisibility(View.VISIBLE);

        // Every row routes to onClick, which dispatches on the view id.
        view.findViewById(R.id.rl_base_map_layer).setOnClickListener(this);
        view.findViewById(R.id.rl_chart_overlay).setOnClickListener(this);
        view.findViewById(R.id.rl_download_charts).setOnClickListener(this);
        view.findViewById(R.id.rl_boat_icon).setOnClickListener(this);
        view.findViewById(R.id.rl_show_heading_line).setOnClickListener(this);
        view.findViewById(R.id.rl_track_line_color).setOnClickListener(this);
        view.findViewById(R.id.rl_track_frequency).setOnClickListener(this);
        view.findViewById(R.id.rl_export_waypoints).setOnClickListener(this);
        view.findViewById(R.id.rl_export_tracks).setOnClickListener(this);
        view.findViewById(R.id.rl_delete_all_charts).setOnClickListener(this);


        baseMapTextView = view.findViewById(R.id.txv_base_map_layer);
        chartOverlayTextView = view.findViewById(R.id.txv_chart_overlay);

        displayDownloadedSwitch = view.findViewById(R.id.sw_display_downloaded);
        // Each switch writes its state to DataManager as soon as it changes. The listeners are set
        // before the stored values are applied further down, so restoring a checked state writes
        // the same value back.
        displayDownloadedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataManager.getInstance(getActivity()).put("DISPLAY_DOWNLOADED", isChecked);
            }
        });

        boatIconImageView = view.findViewById(R.id.imv_boat_icon);
        showHeadingSwitch = view.findViewById(R.id.sw_show_heading);

        recordingTrackSwitch = view.findViewById(R.id.sw_record_track);
        recordingTrackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataManager.getInstance(getActivity()).put("RECORDING_TRACK_PERSISTENT", isChecked);
            }
        });

        showHeadingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataManager.getInstance(getActivity()).put("SHOW_HEADING_LINE", isChecked);
            }
        });

        trackLineTextView = view.findViewById(R.id.txv_track_line);
        trackFrequencyTextView = view.findViewById(R.id.txv_track_frequency);

        // Stored preferences are array indices: a stored BASEMAP of 2 shows BASE_MAP_ARRAY[2]. The
        // index must lie within the array, and ChartSettingFragment saves the tapped list position
        // under the same key.
        String baseMapString = DataManager.BASE_MAP_ARRAY[DataManager.getInstance(getActivity()).getValue("BASEMAP", DataManager.BASE_MAP_DEFAULT)];
        baseMapTextView.setText(baseMapString);

        String chartOverlayString = DataManager.CHART_OVERLAY_ARRAY[DataManager.getInstance(getActivity()).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT)];
        chartOverlayTextView.setText(chartOverlayString);

        // BOAT_ICON_ARRAY holds drawable resource ids, which are resolved here into the image.
        boatIconImageView.setImageDrawable(getResources().getDrawable(DataManager.BOAT_ICON_ARRAY[DataManager.getInstance(getActivity()).getValue("BOAT_ICON", DataManager.BOAT_ICON_DEFAULT)]));

        displayDownloadedSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("DISPLAY_DOWNLOADED", false));
        showHeadingSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("SHOW_HEADING_LINE", false));
        recordingTrackSwitch.setChecked(DataManager.getInstance(getActivity()).getValue("RECORDING_TRACK_PERSISTENT", false));

        String trackLineString = DataManager.TRACK_LINE_ARRAY[DataManager.getInstance(getActivity()).getValue("TRACK_LINE_COLOR", DataManager.TRACK_LINE_DEFAULT)];
        trackLineTextView.setText(trackLineString);

        // The frequency label comes from getTrackFrequency, given the stored index, instead of
        // from a static array.
        String trackFrequency = DataManager.getInstance(getActivity()).getTrackFrequency(DataManager.getInstance(getActivity()).getValue("TRACK_FREQUENCY", DataManager.TRACK_FREQUENCY_DEFAULT));
        trackFrequencyTextView.setText(trackFrequency);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        this.mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Each setting row puts a preference key in "chartType". ChartSettingFragment uses that
        // key both to pick its list and as the key it saves under.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.rl_base_map_layer:
                bundle.putString("chartType", "BASEMAP");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
                break;
            case R.id.rl_chart_overlay:
                bundle.putString("chartType", "CHART_OVERLAY");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
                break;
            case R.id.rl_download_charts:
                downloadChart();
                break;
            case R.id.rl_boat_icon:
                bundle.putString("chartType", "BOAT_ICON");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
                break;
            case R.id.rl_track_line_color:
                bundle.putString("chartType", "TRACK_LINE_COLOR");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
                break;
            case R.id.rl_track_frequency:
                bundle.putString("chartType", "TRACK_FREQUENCY");
                mActivity.navController.navigate(R.id.action_chartFragment_to_chartsettingFragment, bundle);
                break;
            case R.id.rl_export_waypoints:

                // The database query runs off the main thread on AsyncTask's serial executor. The
                // result is posted to the main looper, so CSV writing, building the content URI
                // and starting the share chooser all happen on the UI thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        List list = AppDatabase.getInstance(getActivity()).waypointDao().getWaypointList();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                // The user may have left the screen while the query ran
                                if (!isAdded()) return;
                                String csvFilePath = Utils.createWaypointCSVFile(getActivity(), list);

                                File filePath = new File(csvFilePath);
                                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.mimenia.procharts.provider", filePath);

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/comma_separated_values/csv");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                // A null chooser title lets the system use its default title.
                                startActivity(Intent.createChooser(shareIntent, null));
                            }
                        });
                    }
                });

                break;

            case R.id.rl_export_tracks:

                // Same flow as the waypoint export, using the track list and the track CSV file.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        List list = AppDatabase.getInstance(getActivity()).trackDao().getTrackList();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (!isAdded()) return;
                                String csvFilePath = Utils.createTrackCSVFile(getActivity(), list);

                                File filePath = new File(csvFilePath);
                                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.mimenia.procharts.provider", filePath);


                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/comma_separated_values/csv");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                startActivity(Intent.createChooser(shareIntent, null));

                            }
                        });
                    }
                });

                break;

            case R.id.rl_delete_all_charts:
                // A confirm dialog comes first; deletion starts only from its positive button.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete_all_charts);

                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
                TextView textView = view.findViewById(R.id.txv_details);
                textView.setText(R.string.delete_all_charts_details);

                builder.setView(view);

                // Set up the buttons
                builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CustomAsyncTask.OnTaskCompleted listener = new CustomAsyncTask.OnTaskCompleted() {

                            @Override
                            public void onTaskCompleted() {
                                // Runs when CustomAsyncTask reports completion. The HUD is
                                // dismissed even if the fragment has gone, but the toast needs an
                                // attached activity.
                                UIManager.getInstance().dismissHud();
                                if (isAdded()) Toast.makeText(getActivity(), "Complete", Toast.LENGTH_SHORT).show();
                            }
                        };

                        CustomAsyncTask task = new CustomAsyncTask(listener);
                        // The HUD is shown before execute, so it is already up before the task can
                        // finish and call dismissHud.
                        UIManager.getInstance().showHudDetails(getActivity(), getResources().getString(R.string.deleting_charts), getResources().getString(R.string.tap_to_cancel));
                        task.execute();
                    }
                });
                // The empty handler only lets the dialog close.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks network connectivity first, then whether the selected overlay supports bulk caching.
     * Either failure shows a warning with only an OK button; when both pass, a confirm dialog
     * leads to downloadTiles.
     */
    private void downloadChart() {
        tileDownloadCounter = 0;
        if (!Utils.getConnectivityStatus(mActivity))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.network_warning);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        else if(!availableForbulkCaching())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cache_tiles_warning);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.download_charts);

            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = view.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles_alert);

            builder.setView(view);
            builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("Download Chart -- ", "Continue");
                    ChartFragment.this.downloadTiles();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }

    /**
     * Returns a tile URL template for the selected overlay, with "&&" marking where downloadTiles
     * splits it into urlPrefix and urlSuffix. Overlays 1, 2, 3 and 8 have templates; any other
     * value gives an empty string.
     */
    private String getPrefixSuffixForLayer() {
        int map = DataManager.getInstance(this.mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);

        switch (map) {
            case 1:
                return "https://tileservice.charts.noaa.gov/tiles/50000_1/&&.png";
            case 2:
                return "https://s3.amazonaws.com/tile-cache.example/noaa-enc/&&.png";
            case 3:
                return "http://services.arcgisonline.com/arcgis/rest/services/Ocean/World_Ocean_Base/MapServer/tile/&&.jpg";
            case 8:
                return "https://s3.amazonaws.com/tile-cache.example/usgs/&&.jpeg";
            default:
                return "";
        }
    }

    /**
     * Returns the name stored in TileDownloadManager.prefix for the selected overlay. Values 1, 2,
     * 3, 8 and 9 have names, and others give an empty string.
     */
    private String getPrefix() {
        int map = DataManager.getInstance(this.mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);

        switch (map) {
            case 1:
                return "NOAA_RNC";
            case 2:
                return "NOAA_ENC";
            case 3:
                return "GLOBAL";
            case 8:
                return "USGS_TOPO";
            case 9:
                return "BRAZIL";
            default:
                return "";
        }
    }

    /**
     * Configures a new TileDownloadManager from the cache bounds and zoom range stored in
     * DataManager, each defaulting to zero when unset. It then estimates the download size and
     * picks one of three outcomes.
     */
    private void downloadTiles() {
        tileDownloadManager = new TileDownloadManager();
        tileDownloadManager.minLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LATITUDE_KEY", 0.0f);
        tileDownloadManager.minLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_LONGITUDE_KEY", 0.0f);
        tileDownloadManager.maxLat = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LATITUDE_KEY", 0.0f);
        tileDownloadManager.maxLon = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_LONGITUDE_KEY", 0.0f);
        tileDownloadManager.minZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MIN_ZOOM_KEY", 0);
        tileDownloadManager.maxZoom = DataManager.getInstance(mActivity).getValue("MAP_CACHE_MAX_ZOOM_KEY", 0);
        // Both indexes rely on the template holding one "&&"; an empty template has no element 1.
        // This method is reached only through downloadChart after availableForbulkCaching passes,
        // which admits only overlays that have templates.
        tileDownloadManager.urlPrefix = getPrefixSuffixForLayer().split("&&")[0];
        tileDownloadManager.urlSuffix = getPrefixSuffixForLayer().split("&&")[1];
        tileDownloadManager.prefix = getPrefix();
        // Element 1 of the result is the estimated size as text, parsed to a float below.
        String[] tileBoundsAndSize = tileDownloadManager.calculateTilesForMapBounds();
        float tileSize = Float.parseFloat(tileBoundsAndSize[1]);
        Log.d("Tile Cache size --", Float.toString(tileSize));

        // The thresholds match the log text, 3000 for 3 GB and 300 for 300 MB. Above 3000 the
        // download is refused with only an OK button; above 300 the user must confirm; otherwise
        // caching starts at once. For example, 450 shows the warning and Continue calls
        // cacheTiles, while 120 calls cacheTiles directly.
        if (tileSize > 3000) {
            Log.d("Chart Download", "Greater than 3 GB");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cache_tiles_size_exceed_title);

            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = view.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles_size_exceed);

            builder.setView(view);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else if (tileSize > 300) {
            Log.d("Chart Download", "Greater than 300 MB");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.warning);

            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_waypoint_alert, null);
            TextView textView = view.findViewById(R.id.txv_details);
            textView.setText(R.string.cache_tiles__size_exceed_warning);

            builder.setView(view);
            builder.setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChartFragment.this.cacheTiles();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            Log.d("Chart Download", "Less than 300MB");
            cacheTiles();
        }
    }

    /**
     * Clears urlList and hands the fetch to the manager built in downloadTiles; the null check
     * skips the fetch if no manager has been made.
     */
    private void cacheTiles() {
        Log.d("Chart Download -- ", "Download Continue");
        this.urlList = null;
        if (this.tileDownloadManager != null) {
            this.tileDownloadManager.acquireTileList(this.mActivity);
        }
    }

    /**
     * True only for overlay values 1, 2, 3 and 8, the ones getPrefixSuffixForLayer has templates
     * for.
     */
    private boolean availableForbulkCaching() {
        int preferenceInt = DataManager.getInstance(this.mActivity).getValue("CHART_OVERLAY", DataManager.CHART_OVERLAY_DEFAULT);

        return preferenceInt == 1 || preferenceInt == 2 || preferenceInt == 3 || preferenceInt == 8;
    }
}
