package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mimenia.procharts.MainActivity;
import com.mimenia.procharts.manager.DataManager;
import com.mimenia.procharts.manager.GPSTracker;
import com.mimenia.procharts.manager.StatusManager;
import com.mimenia.procharts.manager.UIManager;
import com.mimenia.procharts.model.AppDatabase;
import com.mimenia.procharts.model.Track;
import com.mimenia.procharts.model.TrackBundle;
import com.mimenia.procharts.utils.DateUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide single instance that records tracks and draws them on the map. A recording is one
 * TrackBundle; every TRACK_FREQUENCY seconds the GPS position is stored as a Track and its id
 * appended to the bundle's trackIds. While MainActivity is stopped, BackgroundLocationService
 * records into currentTrackBundle instead (through addTrackPoint) and this instance stores nothing.
 */
public class TrackManager {

    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "hh:mm:ss a";
    // one colour per DataManager.TRACK_LINE_ARRAY entry
    private static final int[] TRACK_LINE_COLORS = {
            Color.BLACK, Color.BLUE, 0xFFA52A2A, Color.CYAN, Color.GREEN, Color.GRAY,
            Color.MAGENTA, 0xFFFFA500, 0xFF800080, Color.RED, Color.WHITE, Color.YELLOW
    };

    private static TrackManager mInstance;
    private MainFragment mFragment;

    public StatusManager.TrackStatus trackStatus = StatusManager.TrackStatus.TRACK_DISABLED;
    // saved bundle shown on the map from the Tracks list
    public boolean isDisplayTrack = false;
    public TrackBundle displayTrackBundle;
    // bundle being recorded, null when not recording; its id is set once it is stored
    public TrackBundle currentTrackBundle;

    private List<LatLng> trackPoints = new ArrayList<>();
    private Polyline trackLine;
    private Polyline displayTrackLine;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable trackRunnable = new Runnable() {
        @Override
        public void run() {
            recordPosition();
            handler.postDelayed(this, getTrackFrequencyMillis());
        }
    };

    public TrackManager(Fragment fragment) {
        this.mFragment = (MainFragment) fragment;
    }

    public static TrackManager getInstance(Fragment fragment) {
        if (mInstance == null) {
            mInstance = new TrackManager(fragment);
        }
        return mInstance;
    }

    public static TrackManager getInstance() {
        return getInstance(null);
    }

    /**
     * Drops the shared instance; its timer stops with it.
     */
    public static void clearInstance() {
        if (mInstance != null) {
            mInstance.handler.removeCallbacks(mInstance.trackRunnable);
            mInstance = null;
        }
    }

    public void setFragment(MainFragment fragment) {
        this.mFragment = fragment;
    }

    private Context getContext() {
        return UIManager.getInstance().mActivity;
    }

    /**
     * Opens a new bundle, stores the current position as its first point and records one point per
     * TRACK_FREQUENCY. While already recording (the map was opened again) the same bundle goes on.
     */
    public void startTracking() {
        final Context context = getContext();
        // Record Track on: a restart of the map goes on recording (MainFragment.restartTrackIfNecessary)
        if (DataManager.getInstance(context).getValue(DataManager.RECORDING_TRACK_KEY, false)) {
            DataManager.getInstance(context).put(DataManager.TRACK_ACTIVE, true);
        }
        if (trackStatus == StatusManager.TrackStatus.TRACK_ENABLED) {
            return;
        }
        trackStatus = StatusManager.TrackStatus.TRACK_ENABLED;
        trackPoints = new ArrayList<>();
        final DateTime now = new DateTime();
        final TrackBundle bundle = new TrackBundle();
        bundle.create_date = DateUtils.datetimeToString(now, DATE_FORMAT);
        bundle.create_time = DateUtils.datetimeToString(now, TIME_FORMAT);
        bundle.trackIds = "";
        bundle.trackNumber = 0;
        currentTrackBundle = bundle;
        final double latitude = GPSTracker.getInstance(context).getLatitude();
        final double longitude = GPSTracker.getInstance(context).getLongitude();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (TrackManager.class) {
                    AppDatabase db = AppDatabase.getInstance(context);
                    // sec is one past the highest number among the day's bundles, from 1
                    int sec = 0;
                    for (TrackBundle other : db.trackBundleDao().getTrackListByDate(bundle.create_date)) {
                        sec = Math.max(sec, other.sec);
                    }
                    bundle.sec = sec + 1;
                    bundle.id = (int) db.trackBundleDao().insertTrackBundle(bundle);
                    storePoint(context, bundle, latitude, longitude);
                }
                addPointToLine(latitude, longitude);
            }
        });
        handler.postDelayed(trackRunnable, getTrackFrequencyMillis());
    }

    public void stopTracking() {
        handler.removeCallbacks(trackRunnable);
        trackStatus = StatusManager.TrackStatus.TRACK_DISABLED;
        currentTrackBundle = null;
        DataManager.getInstance(getContext()).put(DataManager.TRACK_ACTIVE, false);
        trackPoints = new ArrayList<>();
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
    }

    // one timer step: the service records while the activity is stopped
    private void recordPosition() {
        final Context context = getContext();
        if (context == null || !((MainActivity) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        final double latitude = GPSTracker.getInstance(context).getLatitude();
        final double longitude = GPSTracker.getInstance(context).getLongitude();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (addTrackPoint(context, latitude, longitude) != null) {
                    addPointToLine(latitude, longitude);
                }
            }
        });
    }

    /**
     * Stores one point into the current recording: re-reads the bundle by id, inserts the Track,
     * appends its id to trackIds and counts it in trackNumber. Returns the Track, or null when
     * nothing is recording. Database work: call it off the main thread.
     */
    public Track addTrackPoint(Context context, double latitude, double longitude) {
        synchronized (TrackManager.class) {
            TrackBundle current = currentTrackBundle;
            if (current == null || current.id == 0) {
                return null;
            }
            List<TrackBundle> stored = AppDatabase.getInstance(context).trackBundleDao().getTrackListById(current.id);
            if (stored.isEmpty()) {
                return null;
            }
            return storePoint(context, stored.get(0), latitude, longitude);
        }
    }

    private static Track storePoint(Context context, TrackBundle bundle, double latitude, double longitude) {
        AppDatabase db = AppDatabase.getInstance(context);
        DateTime now = new DateTime();
        Track track = new Track();
        track.latitude = latitude;
        track.longitude = longitude;
        track.create_date = DateUtils.datetimeToString(now, DATE_FORMAT);
        track.create_time = DateUtils.datetimeToString(now, TIME_FORMAT);
        track.bundleName = bundle.create_date + " #" + bundle.sec;
        track.id = (int) db.trackDao().insertTrack(track);
        bundle.trackIds = (bundle.trackIds == null || bundle.trackIds.isEmpty()) ? Integer.toString(track.id) : bundle.trackIds + "," + track.id;
        bundle.trackNumber++;
        db.trackBundleDao().updateTrackBundle(bundle);
        return track;
    }

    // the points of a stored bundle, in recording order
    private static List<LatLng> loadTrackPoints(Context context, int bundleId) {
        synchronized (TrackManager.class) {
            List<LatLng> points = new ArrayList<>();
            AppDatabase db = AppDatabase.getInstance(context);
            List<TrackBundle> stored = db.trackBundleDao().getTrackListById(bundleId);
            if (stored.isEmpty() || stored.get(0).trackIds == null) {
                return points;
            }
            for (String trackId : stored.get(0).trackIds.split(",")) {
                if (trackId.isEmpty()) {
                    continue;
                }
                List<Track> tracks = db.trackDao().getTrackById(Integer.parseInt(trackId));
                if (!tracks.isEmpty()) {
                    points.add(new LatLng(tracks.get(0).latitude, tracks.get(0).longitude));
                }
            }
            return points;
        }
    }

    private void addPointToLine(final double latitude, final double longitude) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (trackStatus != StatusManager.TrackStatus.TRACK_ENABLED) {
                    return;
                }
                trackPoints.add(new LatLng(latitude, longitude));
                trackLine = drawLine(trackLine, trackPoints);
            }
        });
    }

    /**
     * Draws the recording again from the points stored in the database, those the background
     * service stored included.
     */
    public void drawTrackLine() {
        if (trackStatus != StatusManager.TrackStatus.TRACK_ENABLED) {
            return;
        }
        final Context context = getContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                TrackBundle current = currentTrackBundle;
                if (current == null) {
                    return;
                }
                final List<LatLng> points = loadTrackPoints(context, current.id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackStatus != StatusManager.TrackStatus.TRACK_ENABLED) {
                            return;
                        }
                        trackPoints = points;
                        trackLine = drawLine(trackLine, trackPoints);
                    }
                });
            }
        });
    }

    /**
     * Draws on a newly made map: the saved track chosen in the Tracks list and the recording.
     */
    public void drawInitialTrackLine() {
        if (displayTrackLine != null) {
            displayTrackLine.remove();
            displayTrackLine = null;
        }
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        if (isDisplayTrack && displayTrackBundle != null) {
            final Context context = getContext();
            final TrackBundle bundle = displayTrackBundle;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final List<LatLng> points = loadTrackPoints(context, bundle.id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDisplayTrack && displayTrackBundle == bundle) {
                                displayTrackLine = drawLine(displayTrackLine, points);
                            }
                        }
                    });
                }
            });
        }
        drawTrackLine();
    }

    // replaces line by one through points, in TRACK_LINE_COLOR; null while the map is not shown
    private Polyline drawLine(Polyline line, List<LatLng> points) {
        if (line != null) {
            line.remove();
        }
        if (mFragment == null || mFragment.getView() == null || mFragment.googleMap == null || points.isEmpty()) {
            return null;
        }
        GoogleMap googleMap = mFragment.googleMap;
        PolylineOptions options = new PolylineOptions()
                .width(10)
                .color(getTrackLineColor());
        for (LatLng point : points) {
            options.add(point);
        }
        return googleMap.addPolyline(options);
    }

    private int getTrackLineColor() {
        int index = DataManager.getInstance(getContext()).getValue(DataManager.TRACK_LINE_KEY, DataManager.TRACK_LINE_DEFAULT);
        return TRACK_LINE_COLORS[index];
    }

    private long getTrackFrequencyMillis() {
        int index = DataManager.getInstance(getContext()).getValue(DataManager.TRACK_FREQUENCY_KEY, DataManager.TRACK_FREQUENCY_DEFAULT);
        return DataManager.TRACK_FREQUENCY_ARRAY[index] * 1000L;
    }
}
