package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One provider for the whole authority. Each path maps to one table and is dispatched through
 * SCHEMA to its SQLiteTableProvider. Adding a table needs the same name string in SCHEMA,
 * uriMatcher, getTableName, getType and both helper lists.
 */
public class SQLiteContentProvider extends ContentProvider {
    public static final String AUTHORITY = "taxi.lulider.provider";
    /**
     * Each type embeds AUTHORITY, e.g.
     * "vnd.android.cursor.dir/vnd.taxi.lulider.provider.services".
     */
    public static final String SERVICES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String USERS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String MESSAGES_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String SETTINGS_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String COMPANY_MIME_TYPE = String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);

    private static final String TAG = "SQLiteContentProvider";

    // Database to be used by table providers
    private static final String DATABASE_NAME = "taxiadmin.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which runs every table's step for each
     * version from the stored one up to this value.
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * Keys must equal the strings returned by getTableName(Uri). A missing key makes every
     * operation throw "No such table".
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();
    static {
        SCHEMA.put(ServicesTable.getTableName(), new ServicesTable());
        SCHEMA.put(UserTable.getTableName(), new UserTable());
        SCHEMA.put("messages", new MessagesTable());
        SCHEMA.put(SettingsTable.getTableName(), new SettingsTable());
        SCHEMA.put("companies", new CompanyTable());
    }

    private static final int AUTH = 100;
    private static final int SERVICES = 101;
    private static final int USER = 102;
    private static final int MESSAGES = 103;
    private static final int SETTINGS = 104;
    private static final int COMPANIES = 105;

    private static final UriMatcher uriMatcher;
    static {
        // Each registered path is a table name, alone or with a row id. The match codes are what
        // getTableName and getType switch on.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName(), SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName(), USER);
        uriMatcher.addURI(AUTHORITY, "messages", MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName(), SETTINGS);
        uriMatcher.addURI(AUTHORITY, "companies", COMPANIES);
        // Single-row paths, "<table>/<id>", go to the same tables.
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName() + "/#", SERVICES);
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName() + "/#", USER);
        uriMatcher.addURI(AUTHORITY, "messages/#", MESSAGES);
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName() + "/#", SETTINGS);
        uriMatcher.addURI(AUTHORITY, "companies/#", COMPANIES);
    }

    static final String GLOB_TABLES_ID = "_id";
    /**
     * Column matched by the single-row selection built from a numeric last path segment.
     */
    static final String GLOB_TABLES_ROWID = "rowid";

    /**
     * Static, so it is shared by all provider instances and replaced whenever onCreate runs.
     */
    private static SQLiteOpenHelper mHelper;
    private Context mContext;

    /**
     * Processing table name, curiously converts file URI into a table name.
     * Throwing SQLiteException if caller want to have no table or uri mismatch will occur.
     * @param uri - incoming data about table
     * @return  name of the table
     * @see Uri
     */
    private static String getTableName(Uri uri) {
        // Never returns null: an unmatched URI throws instead.
        int who = uriMatcher.match(uri);

        switch (who) {
            case SERVICES:
                return ServicesTable.getTableName();
            case USER:
                return UserTable.getTableName();
            case MESSAGES:
                return "messages";
            case SETTINGS:
                return SettingsTable.getTableName();
            case COMPANIES:
                return "companies";
            default:
                throw new SQLiteException("Unknown URI " + uri + " with match " + who);
        }
    }

    /**
     * Checking if requested data wants only one entry from the table
     * @param uri - URI received from caller
     * @return true if all condition are correct, otherwise false value will return
     */
    private static boolean hasID(Uri uri) {
        // True only for a two-segment path whose second segment is digits, e.g. "services/42"
        // gives true and "services" gives false.
        return (uri.getPathSegments() != null)
               && (uri.getPathSegments().size() == 2)
               && TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    /**
     * Returns the MIME type of the requested table.
     * Throws IllegalStateException for an unknown URI.
     * @param uri - incoming data about table
     * @return MIME Type for each table
     * @see UriMatcher
     */
    @Override
    public String getType(Uri uri) {
        // Throws rather than returning null for an unmatched URI.
        int who = uriMatcher.match(uri);

        switch (who) {
            case SERVICES:
                return SERVICES_MIME_TYPE;
            case USER:
                return USERS_MIME_TYPE;
            case MESSAGES:
                return MESSAGES_MIME_TYPE;
            case SETTINGS:
                return SETTINGS_MIME_TYPE;
            case COMPANIES:
                return COMPANY_MIME_TYPE;
            default:
                throw new IllegalStateException("Unknown URI " + uri + " with match " + who);
        }
    }

    /**
     * Initializes the database helper used by all tables.
     * @return true if successful, otherwise SQLiteException is thrown.
     * @see Context
     */
    @Override
    public boolean onCreate() {
        try {
            mContext = getContext();
            // Constructing the helper does not open the file. Creation or upgrade happens on the
            // first getReadableDatabase or getWritableDatabase call.
            mHelper = new SQLiteOpenHelperImpl(getContext());

            return true;
        } catch (Exception e) {
            // Any failure is rethrown as SQLiteException that keeps only the message.
            throw new SQLiteException(e.getMessage());
        }
    }

    /**
     * Queries records from the appropriate table.
     * @return cursor over the requested records.
     * @see Uri
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (getTableName(uri) != null) {
            SQLiteTableProvider tableProvider = SCHEMA.get(getTableName(uri));

            if (tableProvider != null) {
                // A numeric id in the path replaces whatever selection and arguments the caller
                // passed.
                if (hasID(uri)) {
                    selectionArgs = new String[] { uri.getLastPathSegment() };
                    selection = GLOB_TABLES_ROWID + "=?";
                }

                Cursor cursor = tableProvider.query(mHelper.getReadableDatabase(), projection,
                                selection, selectionArgs, sortOrder);
                // Ties the cursor to the requested URI, so notifyChange on that URI from update or
                // delete reaches its observers.
                cursor.setNotificationUri(mContext.getContentResolver(), uri);
                return cursor;
            }
            else {
                throw new SQLiteException("No such table " + getTableName(uri));
            }
        }
        else
            return null;
    }

    /**
     * Insert records of the information in the appropriate table.
     * Insertion errors are logged and 0 is returned.
     * @param uri - incoming data about table
     * @param values - insert array of elements with matching columns in the table, to fill up database.
     * @return number of inserted rows.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

            if (tableProvider != null) {
                if (tableProvider.isTable()) {
                    try {
                        SQLiteDatabase db = mHelper.getWritableDatabase();
                        int rows = tableProvider.bulkInsert(db, values);
                        if (rows > 0) {
                            // Only a positive count notifies, and it uses the table's base URI
                            // rather than the request URI.
                            mContext.getContentResolver().notifyChange(tableProvider.getBaseUri(), null);
                        }
                        return rows;
                    } catch (SQLException ignored) {
                        // A caught failure falls through and reports 0 rows.
                        Log.e(TAG, "" + ignored.getMessage());
                    }
                } else
                    throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + getTableName(uri));

            } else
                throw new SQLiteException("No such table " + tableName);
        }
        return 0;
    }

    /**
     * Insert a record of the information in the appropriate table.
     * Insertion errors are logged.
     * @param uri - URI received from caller
     * @param values - insert array of elements with matching columns in the table, to fill up database.
     * @return URI of the inserted row, or null when the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

            if (tableProvider != null) {
                if (tableProvider.isTable()) {
                    try {
                        SQLiteDatabase db = mHelper.getWritableDatabase();
                        // The new row's URI, "<table>/<row id>", is returned.
                        uri = ContentUris.withAppendedId(tableProvider.getBaseUri(), tableProvider.insert(db, values));
                        // Base-URI observers are notified only of a row that was inserted.
                        mContext.getContentResolver().notifyChange(tableProvider.getBaseUri(), null);
                    } catch (SQLException ignored) {
                        Log.e(TAG, "" + ignored.getMessage());
                        // A failed insert returns null, not a URI as if it had succeeded.
                        uri = null;
                    }
                }
                else
                    throw new SQLiteException("The action 'insert' is unacceptable on " + getTableName(uri));
            }
            else
                throw new SQLiteException("No such table " + tableName);
        }
        return uri;
    }

    /**
     * Deleting requested record elements in the appropriate table differentiated by "selectionArgs".
     * @param uri - URI received from caller
     * @param selection - single element matching columns in the table, so we can refer to it.
     * @param selectionArgs identifier/number of the desired position/record in table
     * @return return number of removed rows
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

            if (tableProvider != null) {
                if (tableProvider.isTable()) {
                    // Same id override as in query: a numeric last segment replaces the caller's
                    // selection.
                    if (hasID(uri)) {
                        selectionArgs = new String[] { uri.getLastPathSegment() };
                        selection = GLOB_TABLES_ROWID + "=?";
                    }

                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    int rows = tableProvider.delete(db, selection, selectionArgs);

                    if (rows > 0) {
                        // Notifies the request URI, which for an id path is the row's URI.
                        mContext.getContentResolver().notifyChange(uri, null);
                    }

                    return rows;
                }
                else
                    throw new SQLiteException("The action 'delete' is unacceptable on " + getTableName(uri));
            }
            else
                throw new SQLiteException("No such table " + tableName);
        }

        return 0;
    }

    /**
     * Updating required information for the record of information in the appropriate table differentiated by "selectionArgs".
     * @param uri - URI received from caller.
     * @param values - entered values will replace old ones.
     * @param selection - single element matching columns in the table, so we can refer to it.
     * @param selectionArgs identifier/number of the desired position/record in table
     * @return return number of affected rows
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName != null) {
            SQLiteTableProvider tableProvider = SCHEMA.get(tableName);

            if (tableProvider != null) {
                if (tableProvider.isTable()) {
                    // Same id override as in query and delete.
                    if (hasID(uri)) {
                        selectionArgs = new String[] { uri.getLastPathSegment() };
                        selection = GLOB_TABLES_ROWID + "=?";
                    }

                    SQLiteDatabase db = mHelper.getWritableDatabase();
                    int rows = tableProvider.update(db, values, selection, selectionArgs);

                    if(rows > 0) {
                        mContext.getContentResolver().notifyChange(uri, null);
                    }

                    return rows;
                }
                else
                    throw new SQLiteException("The action 'update' is unacceptable on " + getTableName(uri));
            }
            else
                throw new SQLiteException("No such table " + tableName);
        }

        return 0;
    }

    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        SQLiteOpenHelperImpl(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All tables are created in one transaction, so a failure in any table's onCreate
            // leaves none of them created.
            db.beginTransaction();
            try {
                doTableCreate(ServicesTable.getTableName(), db);
                doTableCreate(UserTable.getTableName(), db);
                doTableCreate("messages", db);
                doTableCreate(SettingsTable.getTableName(), db);
                doTableCreate("companies", db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            Log.i("TEST", "onUpgrade: ver:" + oldV + " to: " + newV);
            // One transaction for every table: an exception in any step rolls back all tables'
            // changes for this upgrade.
            db.beginTransaction();
            try {
                doTableUpgrade(ServicesTable.getTableName(), db, oldV, newV);
                doTableUpgrade(UserTable.getTableName(), db, oldV, newV);
                doTableUpgrade("messages", db, oldV, newV);
                doTableUpgrade(SettingsTable.getTableName(), db, oldV, newV);
                doTableUpgrade("companies", db, oldV, newV);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private void doTableCreate(String tableName, SQLiteDatabase db) {
            // Names absent from SCHEMA are skipped without error.
            if (SCHEMA.containsKey(tableName)) {
                SQLiteTableProvider table = SCHEMA.get(tableName);
                if (table != null) {
                    table.onCreate(db);
                }
            }
        }

        // Runs every intermediate upgrade step from oldV up to newV
        private void doTableUpgrade(String tableName, SQLiteDatabase db, int oldV, int newV) {
            if (SCHEMA.containsKey(tableName)) {
                SQLiteTableProvider table = SCHEMA.get(tableName);
                if (table != null) {
                    // Calls onUpgrade once per version from oldV through newV inclusive, passing
                    // the loop value as newVersion and oldV unchanged. For example, 20 to 23 runs
                    // steps 20, 21, 22 and 23. Each table's switch therefore acts on one target
                    // version per call, and step oldV itself also runs.
                    for (int ov = oldV; ov <= newV; ++ov)
                        table.onUpgrade(db, oldV, ov);
                }
            }
        }
    }

}
