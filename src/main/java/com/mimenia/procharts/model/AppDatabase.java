package com.mimenia.procharts.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database of waypoints and recorded tracks. Room loads AppDatabase_Impl by name.
 * Queries run off the main thread, as every caller does.
 */
@Database(entities = {Waypoint.class, Track.class, TrackBundle.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract WaypointDao waypointDao();

    public abstract TrackDao trackDao();

    public abstract TrackBundleDao trackBundleDao();

    /**
     * Synchronized, as callers reach it from several background threads.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app_database")
                    .build();
        }
        return instance;
    }
}
