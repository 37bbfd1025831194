package com.mimenia.procharts.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recording, one row of the trackbundle table. trackIds holds the ids of its Track points,
 * comma-separated, and trackNumber their count. sec numbers the bundles of one create_date. A null
 * name means the list shows the default label.
 */
@Entity(tableName = "trackbundle")
public class TrackBundle {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int sec;

    public String name;

    public String trackIds;

    public int trackNumber;

    public String create_date;

    public String create_time;
}
