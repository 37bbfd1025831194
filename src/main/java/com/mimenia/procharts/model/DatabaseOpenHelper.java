/*
 * Schema version 1 is passed to SQLiteOpenHelper, and the poi columns correspond to the fields of
 * Spot, which is how the table's rows are read back.
 */
package com.mimenia.procharts.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local points-of-interest database that DatabaseAccess reads, creating its poi table
 * when the file is new.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on an existing file instead
     * of onCreate.
     */
    private static final String DATABASE_NAME = "poi.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run without error even when a poi table is already in
        // the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS poi (id INTEGER PRIMARY KEY, name TEXT, latitude REAL, longitude REAL, "
                + "line5 TEXT, line6 TEXT, type INTEGER, marker INTEGER, details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
