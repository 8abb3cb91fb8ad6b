/*
 * Defines the services table: its create statement, its per-version upgrade hook, the content URI
 * that SQLiteContentProvider uses for insert results and change notifications, and the column
 * names callers put in projections and selections. The provider calls onUpgrade once for every
 * version from the old one up to the new one, so each switch case reacts to a single intermediate
 * version and none of them changes this table's schema.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public final class ServicesTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "services";
    public static final String AUTHORITY = "taxi.lulider.provider";
    private static final String TAG = "ServicesTable";

    private static final String TRIGGER = "prevent_duplicate_keys";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    ServicesTable() {
        super(TABLE_NAME, true);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // srv_id is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of rowid; a provider
        // URI such as services/5 selects rowid=5, which is the row whose srv_id is 5.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + "[services] "
                + "([srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
                + "[web] CHAR (8) NOT NULL,"
                + "[srv_ip] TEXT NOT NULL,"
                + "[srv_f] CHAR(5) NOT NULL,"
                + "[srv_info] CHAR(6) NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            default:
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public interface Columns{
        String ROWID = SQLiteContentProvider.GLOB_TABLES_ROWID;

        /** Identifier field of the service record */
        String ID = "srv_id";

        String IP = "srv_ip";

        String FORMAT = "srv_f";

        String PROTOCOL = "web";

        String DETAIL = "srv_info";
    }
}
