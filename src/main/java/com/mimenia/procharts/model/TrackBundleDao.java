/*
 * Room generates the implementation of these operations on the trackbundle table; every lookup
 * returns whole TrackBundle rows in a list, which is empty when nothing matches, even for a single
 * id.
 */
package com.mimenia.procharts.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TrackBundleDao {

    @Insert
    long insertTrackBundle(TrackBundle trackBundle);

    @Delete
    void deleteTrackBundle(TrackBundle trackBundle);

    @Update
    void updateTrackBundle(TrackBundle trackBundle);

    @Query("DELETE FROM trackbundle")
    void nukeTable();

    @Query("Select * from trackbundle")
    List<TrackBundle> getTrackBundleList();

    @Query("SELECT * FROM trackbundle WHERE create_date = (:date)")
    List<TrackBundle> getTrackListByDate(String date);

    @Query("SELECT * FROM trackbundle WHERE id = (:id)")
    List<TrackBundle> getTrackListById(int id);
}
