/*
 * Holds a table's name and whether it may be changed, and runs each row operation against that
 * name on the database the caller passes in. Subclasses add the schema steps and the content URI.
 */
package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * One table of SQLiteContentProvider: its schema steps and the operations on its rows.
 */
public abstract class SQLiteTableProvider {
    private final String mName;
    private final boolean mIsTable;

    protected SQLiteTableProvider(String name, boolean isTable) {
        mName = name;
        mIsTable = isTable;
    }

    /**
     * False for a read-only view: the provider then refuses every change.
     */
    public boolean isTable() {
        return mIsTable;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public abstract Uri getBaseUri();

    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * insertOrThrow raises Android's unchecked SQLException, which is rewrapped as the checked
     * java.sql one so callers must handle it; the return is the new row id.
     */
    public long insert(SQLiteDatabase db, ContentValues values) throws SQLException {
        try {
            return db.insertOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * All rows in one transaction: one failure inserts none.
     */
    public int bulkInsert(SQLiteDatabase db, ContentValues[] values) throws SQLException {
        db.beginTransaction();
        try {
            // Each row goes through insert, so a subclass that overrides insert also shapes bulk
            // inserts.
            for (ContentValues row : values) {
                insert(db, row);
            }
            // Skipped when an insert throws, and endTransaction then rolls back every row inserted
            // so far; an empty array commits nothing and returns 0.
            db.setTransactionSuccessful();
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a null selection changes every row.
        return db.update(mName, values, selection, selectionArgs);
    }

    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(mName, selection, selectionArgs);
    }
}
