/*
 * Defines the settings table, a key/value store where each row holds a unique type key in val and
 * a text payload in title. onCreate builds the current schema directly. onUpgrade is driven by the
 * provider once per version from the old one to the new one and rebuilds the table at versions 9
 * and 11.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SettingsTable extends SQLiteTableProvider {
    protected static final String TABLE_NAME = "settings";
    public static final String AUTHORITY = "taxi.lulider.provider";
    private static final String TAG = "SettingsTable";
    private static final String TRIGGER = "prevent_duplicate_keys";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    SettingsTable() {
        super(TABLE_NAME, true);
    }

    /**
     * Only the payload column is returned; the val type key is left out of the projection.
     */
    public static String[] getProjection() {
        return new String[] { Columns.JSON };
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS [settings] ("
                + "[val] CHAR (10) NOT NULL UNIQUE,"
                + "[title] TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Cases chain by fall-through: 0 or 1 runs into the version-7 create, which does nothing
        // if the table already exists, and 9 runs into 11. For an upgrade from 8 to 23, step 9
        // drops and rebuilds with srv_id, case 11 at once drops it again and creates the val/title
        // table, and step 11 repeats that drop, so existing rows are not kept.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                // falls through
            case 7:
                database.execSQL("CREATE TABLE IF NOT EXISTS [settings] ("
                       + "[srv_id] "    + " INTEGER PRIMARY KEY NOT NULL UNIQUE," //FIXME: remove in the future
                       + "[title] TEXT);");
                break;
            case 9:
                database.execSQL("DROP TABLE settings;");
                database.execSQL("CREATE TABLE IF NOT EXISTS [settings] ("
                       + "[srv_id] "    + " INTEGER PRIMARY KEY NOT NULL UNIQUE,"   //FIXME: remove in the future
                       + "[val] CHAR (10) NOT NULL ,"
                       + "[title] TEXT);");
                // falls through
            case 11:
                database.execSQL("DROP TABLE IF EXISTS settings;");
                database.execSQL("CREATE TABLE IF NOT EXISTS [settings] ("
                            + "[val] CHAR (10) NOT NULL UNIQUE,"
                            + "[title] TEXT);");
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

        /** Type key of the settings record */
        String TYPE = "val";

        String JSON = "title";

        /**
         * So called auto-id field and also primary key of the table in database.
         */
        @Deprecated
        String ID = "srv_id";
    }
}
