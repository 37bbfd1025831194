/*
 * Room implements these queries on the waypoint table and returns whole Waypoint rows; only the
 * name query promises an order, the others come back in whatever order SQLite gives.
 */
package com.mimenia.procharts.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface WaypointDao {

    @Insert
    long insertWaypoint(Waypoint waypoint);

    @Delete
    void deleteWaypoint(Waypoint waypoint);

    @Update
    void updateWaypoint(Waypoint waypoint);

    @Query("DELETE FROM waypoint")
    void nukeTable();

    @Query("Select * from waypoint")
    List<Waypoint> getWaypointList();

    @Query("Select * from waypoint ORDER BY name ASC")
    List<Waypoint> sortWaypointListByName();

    /**
     * filterString is used as a LIKE pattern as given, so the caller adds any % wildcards;
     * SQLite's LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM waypoint WHERE name LIKE(:filterString)")
    List<Waypoint> filterWaypointList(String filterString);

    /**
     * Room stores the boolean visible as an integer, with 1 for true.
     */
    @Query("SELECT * FROM waypoint WHERE visible = 1")
    List<Waypoint> getVisibleWaypointList();
}
