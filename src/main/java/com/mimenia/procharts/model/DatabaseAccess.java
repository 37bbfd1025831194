/*
 * Reads point-of-interest rows from the poi table of a local SQLite database into Spot objects.
 * One shared instance holds a DatabaseOpenHelper. open() must run before either query, because the
 * queries use the database field, which stays null until then; close() releases it. Both queries
 * keep rows strictly inside a latitude/longitude box and of chosen types, return at most 250, and
 * fill every Spot from the same columns.
 */
package com.mimenia.procharts.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
    /**
     * Built once in the constructor; each open() asks it for a database handle.
     */
    private SQLiteOpenHelper openHelper;
    /**
     * The handle the queries run on; it is null before the first open().
     */
    private SQLiteDatabase database;
    /**
     * The Context passed to the first getInstance call is the only one used; later calls ignore
     * their argument.
     */
    private static DatabaseAccess instance;

    /**
     * Private constructor to avoid object creation from outside classes.
     *
     * @param context the Context
     */
    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context the Context
     * @return the instance of DatabaseAccess
     */
    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        // A readable handle is enough, because both methods in this class only run select
        // statements.
        this.database = openHelper.getReadableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        // Calling close before open does nothing.
        if (database != null) {
            this.database.close();
        }
    }


    /**
     * The parameter order is maxLatitude, minLongitude, minLatitude, maxLongitude. The bounds are
     * joined into the SQL text. Because the comparisons are strict, a point lying exactly on an
     * edge is left out. Only type 6 rows are returned, and at most 250 of them.
     */
    public List<Spot> getAtNPois(double maxLatitude, double minLongitude, double minLatitude, double maxLongitude) {
        List<Spot> spots = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from poi where latitude>" + minLatitude + " and latitude<" + maxLatitude +
                " and longitude>" + minLongitude + " and longitude<" + maxLongitude + " and type in (6) order by type in (8,9) desc limit 250", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Spot spot = new Spot();
            // Column positions are looked up by name for every row.
            spot.spotId = cursor.getString(cursor.getColumnIndex("id"));
            spot.name = cursor.getString(cursor.getColumnIndex("name"));
            spot.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            spot.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            spot.line5 = cursor.getString(cursor.getColumnIndex("line5"));
            spot.line6 = cursor.getString(cursor.getColumnIndex("line6"));
            spot.type = cursor.getInt(cursor.getColumnIndex("type"));
            spot.marker = cursor.getInt(cursor.getColumnIndex("marker"));
            spot.detail = cursor.getString(cursor.getColumnIndex("details"));
            // Every spot read here is marked as local.
            spot.isLocal = true;
            spots.add(spot);
            cursor.moveToNext();
        }
        // The cursor is closed before returning. An exception inside the loop would skip this
        // line.
        cursor.close();
        return spots;

    }

    /**
     * Works the same as getAtNPois, but keeps rows of types 3, 4 and 5.
     */
    public List<Spot> getObstructionPois(double maxLatitude, double minLongitude, double minLatitude, double maxLongitude) {
        List<Spot> spots = new ArrayList<>();
        Cursor cursor = database.rawQuery("select * from poi where latitude>" + minLatitude + " and latitude<" + maxLatitude +
                " and longitude>" + minLongitude + " and longitude<" + maxLongitude + " and type in (3,4,5) order by type in (8,9) desc limit 250", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Spot spot = new Spot();
            spot.spotId = cursor.getString(cursor.getColumnIndex("id"));
            spot.name = cursor.getString(cursor.getColumnIndex("name"));
            spot.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            spot.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            spot.line5 = cursor.getString(cursor.getColumnIndex("line5"));
            spot.line6 = cursor.getString(cursor.getColumnIndex("line6"));
            spot.type = cursor.getInt(cursor.getColumnIndex("type"));
            spot.marker = cursor.getInt(cursor.getColumnIndex("marker"));
            spot.detail = cursor.getString(cursor.getColumnIndex("details"));
            spot.isLocal = true;
            spots.add(spot);
            cursor.moveToNext();
        }
        cursor.close();
        return spots;

    }
}
