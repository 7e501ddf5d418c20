/*
 * Keeps the member's favourite locations in a local SQLite table, with one row per location id
 * holding that location's JSON. Adding a location whose id is already stored replaces its row
 * rather than failing, and reading rebuilds Location objects from the stored JSON, oldest row
 * first. Each public method opens the database through the helper and closes it before returning,
 * so callers need no open or close calls of their own.
 */
package com.albelix.locationFinder.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albelix.locationFinder.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's favourite locations, kept on the device.
 */
public class LocationsDataSource extends SQLiteOpenHelper {

    private static final String TABLE = "favourite_locations";

    public LocationsDataSource(Context context) {
        super(context, "locations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making loc_id the primary key makes it the conflict target for CONFLICT_REPLACE in
        // addToFavourites, so a location is stored at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (loc_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavourite(Location location) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"loc_id"}, "loc_id = ?",
                new String[]{location.getLocId()}, null, null, null)) {
            // Only the id column is read, because what matters is whether any row matches:
            // moveToFirst is true when at least one does.
            return cursor.moveToFirst();
        } finally {
            // Try-with-resources closes the cursor before this finally block runs, so the database
            // is closed only after the cursor is done.
            close();
        }
    }

    public void addToFavourites(Location location) {
        ContentValues values = new ContentValues();
        values.put("loc_id", location.getLocId());
        values.put("json", location.getJson());
        // With CONFLICT_REPLACE, adding a location that is already stored overwrites its JSON
        // instead of raising a constraint error.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void delete(Location location) {
        getWritableDatabase().delete(TABLE, "loc_id = ?", new String[]{location.getLocId()});
        close();
    }

    public ArrayList<Location> getFavourites() {
        ArrayList<Location> locations = new ArrayList<>();
        // The rows are ordered by the implicit rowid, so the list comes back in the order the rows
        // were inserted.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"json"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                try {
                    // A row whose JSON does not parse is skipped, so the returned list can be
                    // shorter than the table.
                    locations.add(new Location(new JSONObject(cursor.getString(0))));
                } catch (JSONException ignored) {
                }
            }
        } finally {
            close();
        }
        return locations;
    }
}
