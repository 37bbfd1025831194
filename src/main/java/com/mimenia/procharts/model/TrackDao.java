/*
 * Room implements these operations on the track table; @Delete and @Update find their row by the
 * id primary key, so the Track passed in must carry its stored id.
 */
package com.mimenia.procharts.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TrackDao {

    @Insert
    long insertTrack(Track track);

    @Delete
    void deleteTrack(Track track);

    @Update
    void updateTrack(Track track);

    @Query("DELETE FROM track")
    void nukeTable();

    @Query("Select * from track")
    List<Track> getTrackList();

    @Query("SELECT * FROM track WHERE id = (:id)")
    List<Track> getTrackById(int id);
}
