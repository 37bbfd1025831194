package com.mimenia.procharts.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mimenia.procharts.R;
import com.mimenia.procharts.fragments.map.TrackManager;

/**
 * Keeps recording the current track while MainActivity is stopped. MainActivity starts it (as a
 * foreground service from Android O, with its notification) and binds it; startTracking stores a
 * track point from GPSTracker's position at each interval into TrackManager's current recording,
 * and stopTracking ends that when the activity is back.
 */
public class BackgroundLocationService extends Service {

    private static final String TAG = "BackgroundLocation";
    private static final String CHANNEL_ID = "track_recording";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocationServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalSeconds;

    public class LocationServiceBinder extends Binder {
        public BackgroundLocationService getService() {
            return BackgroundLocationService.this;
        }
    }

    private final Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            final double latitude = GPSTracker.getInstance(BackgroundLocationService.this).latitude;
            final double longitude = GPSTracker.getInstance(BackgroundLocationService.this).longitude;
            // Room work runs off the main thread; nothing is stored when no recording is open.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    TrackManager.getInstance().addTrackPoint(getApplicationContext(), latitude, longitude);
                }
            });
            handler.postDelayed(this, intervalSeconds * 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes sure location updates run, so the recorded positions are fresh.
        GPSTracker.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Track recording", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Your track keeps recording in the background.")
                    .setSmallIcon(R.mipmap.ic_track_enabled0)
                    .setOngoing(true)
                    .build();
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (SecurityException e) {
                // Android 14 refuses a location foreground service without the location permission.
                Log.w(TAG, "Cannot run in the foreground", e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stores a track point every given number of seconds, the first one after one interval, until
     * stopTracking. A second call restarts the timer with the new interval.
     */
    public void startTracking(int seconds) {
        handler.removeCallbacks(recordRunnable);
        intervalSeconds = seconds;
        handler.postDelayed(recordRunnable, seconds * 1000L);
    }

    public void stopTracking() {
        handler.removeCallbacks(recordRunnable);
    }

    @Override
    public void onDestroy() {
        stopTracking();
        super.onDestroy();
    }
}
