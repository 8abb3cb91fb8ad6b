package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The companies that the service works with.
 */
public class CompanyTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "companies";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", SQLiteContentProvider.AUTHORITY, TABLE_NAME));

    CompanyTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS [companies] ("
                + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[name] TEXT NOT NULL);");
    }

    /**
     * Every step only makes sure that the table exists, so its rows are kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }
}
