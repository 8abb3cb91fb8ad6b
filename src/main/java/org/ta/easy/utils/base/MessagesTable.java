package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Messages from the service: a title and a text each.
 */
public class MessagesTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "messages";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", SQLiteContentProvider.AUTHORITY, TABLE_NAME));

    MessagesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS [messages] ("
                + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[title] TEXT,"
                + "[message] TEXT);");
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

    public interface Columns {
        String ID = SQLiteContentProvider.GLOB_TABLES_ID;

        String TITLE = "title";

        String MESSAGE = "message";
    }
}
