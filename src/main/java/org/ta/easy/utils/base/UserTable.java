/*
 * Defines the user table, whose rows hold names, email, a required phone, a short code, an avatar
 * blob and a token. onCreate builds the table. onUpgrade, called by the provider once for each
 * version from the old one to the new one, drops and rebuilds it at versions 20 and 21 with the
 * same schema that onCreate uses. getProjection and Columns give the column names callers use.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class UserTable extends SQLiteTableProvider{
    protected static final String TABLE_NAME = "user";
    public static final String AUTHORITY = "taxi.lulider.provider";
    private static final String TAG = "UserTable";

    private static final String TRIGGER = "prevent_duplicate_keys";
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    UserTable() {
        super(TABLE_NAME, true);
    }

    /**
     * The projection omits srv_id and the ava blob, so cursors built from it carry only text
     * fields.
     */
    public static String[] getProjection() {
        return new String[] { Columns.PHONE, Columns.CODE, Columns.TOKEN,
                Columns.FNAME, Columns.LNAME, Columns.MNAME, Columns.EMAIL };
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // srv_id as INTEGER PRIMARY KEY is SQLite's rowid alias, so a provider URI such as user/3
        // reaches the row with srv_id 3.
        database.execSQL("CREATE TABLE IF NOT EXISTS [user] ("
               + "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
               + "[fname] TEXT,"
               + "[lname] TEXT,"
               + "[mname] TEXT,"
               + "[email] TEXT,"
               + "[phone] TEXT NOT NULL,"
               + "[code] CHAR(8),"
               + "[ava] BLOB,"
               + "[token] TEXT"
               + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Versions 20 and 21 share one branch. Upgrading from 19 to 23 hits it at both steps, so
        // the table is dropped and recreated twice and all stored user rows are lost; from 22 on,
        // nothing changes.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 21:
            case 20:
                database.execSQL("DROP TABLE IF EXISTS user;");
                database.execSQL("CREATE TABLE [user] ("
                       + "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
                       + "[fname] TEXT,"
                       + "[lname] TEXT,"
                       + "[mname] TEXT,"
                       + "[email] TEXT,"
                       + "[phone] TEXT NOT NULL,"
                       + "[code] CHAR(8),"
                       + "[ava] BLOB,"
                       + "[token] TEXT"
                       + ");");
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

        /** Identifier field of the user record */
        String ID = "srv_id";

        String FNAME = "fname";

        String LNAME = "lname";

        String MNAME = "mname";

        String EMAIL = "email";

        String PHONE = "phone";

        String CODE = "code";

        String PICTURE = "ava";

        String TOKEN = "token";
    }

}
