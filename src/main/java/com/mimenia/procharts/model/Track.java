package com.mimenia.procharts.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded track point, one row of the track table. bundleName names the TrackBundle the
 * point was recorded in.
 */
@Entity(tableName = "track")
public class Track {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public double latitude;

    public double longitude;

    public String create_date;

    public String create_time;

    public String bundleName;
}
