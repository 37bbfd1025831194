/*
 * Shows the saved track bundles in a list and lets the user delete one, rename one, or show or
 * hide one on screen. The list is read from the database on a background thread and handed to the
 * adapter through a post to the main looper. Each later change follows the same split: database
 * work runs off the main thread, and adapter updates run on it. The shown-track choice lives in
 * the TrackManager singleton as the pair isDisplayTrack and displayTrackBundle, and this code
 * always sets the two together. mActivity, set in onAttach, supplies the navController used to
 * leave the screen after a display choice.
 */
package com.mimenia.procharts.fragments.track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.R;
import com.mimenia.procharts.adapter.TrackAdapter;
import com.mimenia.procharts.fragments.map.TrackManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;

import java.util.ArrayList;
import java.util.List;

public class TracksFragment extends Fragment {

    ListView listView;
    TrackAdapter adapter;
    /**
     * Replaced whole by each database load and then given to the adapter. The tap handlers read it
     * by list position.
     */
    List<TrackBundle> trackBundles = new ArrayList<>();
    MainActivity mActivity;
    /**
     * Dialog labels. The three-item default is never shown, because every row tap replaces it with
     * a four-item array whose indexes match the switch cases below.
     */
    String[] options = {"Delete", "Display on Screen", "Cancel"};

    public TracksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);

        // The adapter is built over the current, possibly empty, list before initUI binds it to
        // the ListView. configureData swaps in the loaded list later.
        adapter = new TrackAdapter(trackBundles, this);
        initUI(view);
        configureData();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is MainActivity. onAttach
        // runs before onCreateView, so mActivity is set before any tap handler can use it.
        mActivity = (MainActivity) context;
    }


    /**
     * Loads every bundle on a background thread so the query does not run on the UI thread. It
     * then posts back to the main looper, because the adapter and ListView are only updated there.
     */
    private void configureData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                trackBundles = AppDatabase.getInstance(getActivity()).trackBundleDao().getTrackBundleList();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTrackBundles(trackBundles);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initUI(View view) {
        UIManager.getInstance().configureActionBar(false, R.string.nav_tracks);

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Each tap builds a fresh dialog whose title is the detail text read from the
                // tapped row view.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                TextView txvTrackDate = view.findViewById(R.id.txv_track_detail);
                builder.setTitle(txvTrackDate.getText().toString());
                // Chooses the third label from the display state. It is "Remove from Screen" only
                // when this row's bundle id equals the id of the bundle now shown, and "Display on
                // Screen" otherwise. For example, with id 5 on screen, tapping id 5 gives Remove
                // and tapping id 6 gives Display. Index 2 runs the same toggle in every case.
                if (TrackManager.getInstance().isDisplayTrack) {
                    if (TrackManager.getInstance().displayTrackBundle.id == trackBundles.get(position).id) {
                        // The same one
                        options = new String[]{"Delete", "Rename Track", "Remove from Screen", "Cancel"};
                    } else {
                        options = new String[]{"Delete", "Rename Track", "Display on Screen", "Cancel"};
                    }
                } else {
                    options = new String[]{"Delete", "Rename Track", "Display on Screen", "Cancel"};
                }

                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into options: 0 deletes, 1 renames, 2 toggles
                        // display, and 3 cancels.
                        switch (which) {
                            case 0:
                                // Deletes the bundle's member tracks first and the bundle row
                                // last, all on a background thread.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // trackIds holds comma-separated numeric ids, for example
                                        // "4,7,9" gives three lookups. It is empty for a track
                                        // with no point yet, and ids with no row are skipped.
                                        String[] trackIds = trackBundles.get(position).trackIds.split(",");

                                        for (int i = 0; i < trackIds.length; i++) {
                                            String trackId = trackIds[i];
                                            if (trackId.isEmpty()) continue;
                                            // Integer.parseInt throws NumberFormatException on any
                                            // piece that is not a plain integer. That ends this
                                            // task before the bundle delete below runs.
                                            List<Track> found = AppDatabase.getInstance(getActivity()).trackDao().getTrackById(Integer.parseInt(trackId));
                                            // The lookup returns a list, and only its first match
                                            // is deleted.
                                            Track track = found.isEmpty() ? null : found.get(0);
                                            if (track != null) {
                                                AppDatabase.getInstance(getActivity()).trackDao().deleteTrack(track);
                                            }
                                        }

                                        AppDatabase.getInstance(getActivity()).trackBundleDao().deleteTrackBundle(trackBundles.get(position));

                                        // Reloads the full list after the deletes so the adapter
                                        // shows what the database now holds.
                                        trackBundles = AppDatabase.getInstance(getActivity()).trackBundleDao().getTrackBundleList();
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Clears the shown track after any delete, whether
                                                // or not the deleted bundle was the one on screen.
                                                TrackManager.getInstance().displayTrackBundle = null;
                                                TrackManager.getInstance().isDisplayTrack = false;

                                                adapter.setTrackBundles(trackBundles);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                                break;
                            case 1:
                                // Rename opens a second dialog with a one-line text field that is
                                // prefilled with the row's current detail text.
                                final EditText input = new EditText(getActivity());
                                input.setInputType(InputType.TYPE_CLASS_TEXT);

                                // Reads the current title from a new row view that the adapter
                                // builds for this position.
                                TextView txvTitle = adapter.getView(position, null, null).findViewById(R.id.txv_track_detail);
                                input.setText(txvTitle.getText().toString());
                                input.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_nav_color)));
                                AlertDialog.Builder renameBuilder = new AlertDialog.Builder(getActivity());

                                renameBuilder.setView(input);

                                renameBuilder.setPositiveButton("Save",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                AsyncTask.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Sets the new name on the in-memory bundle and
                                                        // writes that same object back, so the list and the
                                                        // database agree without a reload. The posted step
                                                        // only redraws the rows.
                                                        trackBundles.get(position).name = input.getText().toString();
                                                        AppDatabase.getInstance(getActivity()).trackBundleDao().updateTrackBundle(trackBundles.get(position));
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                renameBuilder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                renameBuilder.show();

                                break;
                            case 2:
                                // Works like the label choice above. Tapping the bundle already
                                // shown hides it, and tapping any other row makes that row the
                                // shown bundle.
                                if (TrackManager.getInstance().isDisplayTrack) {
                                    if (TrackManager.getInstance().displayTrackBundle.id == trackBundles.get(position).id) {
                                        // The same one
                                        TrackManager.getInstance().displayTrackBundle = null;
                                        TrackManager.getInstance().isDisplayTrack = false;
                                    } else {
                                        TrackManager.getInstance().displayTrackBundle = trackBundles.get(position);
                                        TrackManager.getInstance().isDisplayTrack = true;
                                    }
                                } else {
                                    TrackManager.getInstance().displayTrackBundle = trackBundles.get(position);
                                    TrackManager.getInstance().isDisplayTrack = true;
                                }
                                // Only the display toggle leaves this screen. Delete and rename
                                // keep the list open.
                                mActivity.navController.popBackStack();
                                break;
                            case 3:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

    }
}
