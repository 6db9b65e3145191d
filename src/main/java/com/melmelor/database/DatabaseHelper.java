/*
 * Keeps the member's groups in one SQLite table of id and name, opened through SQLiteOpenHelper on
 * the application context. Reads go through one private query that returns groups ordered by id.
 * Writes either delete one row or replace the whole table inside a transaction. The table is
 * created on first open, and it is dropped and recreated when the version number rises, which
 * loses the stored groups.
 */
package com.melmelor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melmelor.database.model.GGroup;

import java.util.ArrayList;

/**
 * The SDK's local store: the member's active groups.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "melmelor.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_GROUPS = "ggroups";

    public DatabaseHelper(Context context) {
        // Passing the application context keeps the helper from holding on to whatever context the
        // caller had.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored group instead of carrying them over, so raising
        // DATABASE_VERSION empties the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        onCreate(db);
    }

    /**
     * Returns null when the group is not stored.
     */
    public GGroup getGroup(int idGroup) {
        ArrayList<GGroup> groups = query("id = ?", new String[]{String.valueOf(idGroup)});
        // id is the primary key, so at most one row can match.
        return groups.isEmpty() ? null : groups.get(0);
    }

    public ArrayList<GGroup> getGroups() {
        return query(null, null);
    }

    /**
     * A null group (not stored) is ignored.
     */
    public void deleteGroup(GGroup group) {
        if (group != null) {
            getWritableDatabase().delete(TABLE_GROUPS, "id = ?", new String[]{String.valueOf(group.getId())});
        }
    }

    /**
     * Replaces every stored group with the given list, in one transaction.
     */
    public void deleteAndInsertListGroups(ArrayList<GGroup> groups) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list leaves the table empty after this delete, which is how logout clears
            // the groups.
            db.delete(TABLE_GROUPS, null, null);
            for (GGroup group : groups) {
                ContentValues values = new ContentValues();
                values.put("id", group.getId());
                values.put("name", group.getName());
                // CONFLICT_REPLACE lets a duplicate id later in the list overwrite the earlier
                // entry instead of failing the whole replacement.
                db.insertWithOnConflict(TABLE_GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // If any insert throws, this line is skipped and endTransaction rolls back, keeping
            // the old rows.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<GGroup> query(String selection, String[] args) {
        ArrayList<GGroup> groups = new ArrayList<>();
        // try-with-resources closes the cursor, and the columns are read by position (0 is id, 1
        // is name) to match this projection.
        try (Cursor cursor = getReadableDatabase().query(TABLE_GROUPS, new String[]{"id", "name"}, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                groups.add(new GGroup(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return groups;
    }
}
