package com.mimenia.procharts.model;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored waypoint, one row of the waypoint table. Dates are text in "MM/dd/yyyy hh:mm a", and
 * icon is the name of a waypoint mipmap.
 */
@Entity(tableName = "waypoint")
public class Waypoint {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public String name;

    public double latitude;

    public double longitude;

    public float depth;

    public String note;

    public boolean visible;

    public String create_date;

    public String modified_date;

    /**
     * Starts as the app's default waypoint icon (DataManager's default, waypoint_icon11).
     */
    public String icon = "waypoint_icon11";

    /**
     * The mipmap resource named by icon, or 0 when there is none.
     */
    public int getResourceId(Context context) {
        return context.getResources().getIdentifier(icon, "mipmap", context.getPackageName());
    }
}
