/*
 * Robolectric tests of the app's SQLite content provider through the ContentResolver. They insert,
 * bulk insert, read, update and delete rows, addressed either by table URI or by id appended to
 * it. They also check each table's MIME type, the errors for an unknown table, how duplicates in
 * settings are handled, and the upgrade from an old database version.
 */
package org.ta.easy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.utils.base.MessagesTable;
import org.ta.easy.utils.base.SQLiteContentProvider;
import org.ta.easy.utils.base.ServicesTable;
import org.ta.easy.utils.base.SettingsTable;
import org.ta.easy.utils.base.UserTable;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Authority under which the provider's tables are addressed by name.
     */
    private static final String BASE = "content://taxi.lulider.provider/";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void rowsThroughTheResolver() {
        Uri services = ServicesTable.CONTENT_URI;
        Uri messages = MessagesTable.CONTENT_URI;
        // values turns every value into a string, so srv_id goes in as "7" and is then found
        // through the id URI 7.
        resolver.insert(services, values("srv_id", 7, "web", "https", "srv_ip", "127.0.0.1", "srv_f", "json", "srv_info", "x"));
        // bulkInsert returns the number of rows inserted; the two messages get row ids 1 and 2,
        // which the id URIs below use.
        assertEquals(2, resolver.bulkInsert(messages, new ContentValues[] {values("title", "a"), values("title", "b")}));
        assertEquals("127.0.0.1", one(Uri.withAppendedPath(services, "7"), "srv_ip"));
        assertEquals("b", one(Uri.withAppendedPath(messages, "2"), "title"));
        assertEquals(1, resolver.update(Uri.withAppendedPath(messages, "1"), values("title", "c"), null, null));
        assertEquals("c", one(Uri.withAppendedPath(messages, "1"), "title"));
        assertEquals(1, resolver.delete(Uri.withAppendedPath(services, "7"), null, null));
        // A selection with arguments deletes by column value, here the message titled b, which
        // leaves only message 1.
        assertEquals(1, resolver.delete(messages, "title=?", new String[] {"b"}));
        assertEquals(0, count(services));
        assertEquals(1, count(messages));
    }

    @Test
    public void typesAndRefusals() {
        String[] types = {SQLiteContentProvider.SERVICES_MIME_TYPE, SQLiteContentProvider.USERS_MIME_TYPE,
                SQLiteContentProvider.MESSAGES_MIME_TYPE, SQLiteContentProvider.SETTINGS_MIME_TYPE,
                SQLiteContentProvider.COMPANY_MIME_TYPE};
        String[] tables = {"services", "user", "messages", "settings", "companies"};
        for (int i = 0; i < tables.length; i++) {
            assertEquals(types[i], resolver.getType(Uri.parse(BASE + tables[i])));
        }
        Uri unknown = Uri.parse(BASE + "drivers");
        // An unknown table fails differently: getType throws IllegalStateException, query throws
        // SQLiteException.
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
        assertThrows(SQLiteException.class, () -> resolver.query(unknown, null, null, null, null));
        resolver.insert(SettingsTable.CONTENT_URI, values("val", "info"));
        // The same val inserted twice leaves one row, and bulkInsert on settings returns 0 and
        // adds neither value, so the table ends with one row.
        resolver.insert(SettingsTable.CONTENT_URI, values("val", "info"));
        assertEquals(0, resolver.bulkInsert(SettingsTable.CONTENT_URI, new ContentValues[] {values("val", "setup"), values("val", "info")}));
        assertEquals(1, count(SettingsTable.CONTENT_URI));
    }

    @Test
    public void upgradeRunsEachTablesSteps() {
        // Builds a version-10 database file by hand, with one row each in services, user and
        // settings, before the provider first opens it.
        context.getDatabasePath("taxiadmin.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taxiadmin.db"), null);
        for (String table : new String[] {"services", "user", "settings"}) {
            db.execSQL("CREATE TABLE " + table + " (srv_id INTEGER PRIMARY KEY)");
            db.execSQL("INSERT INTO " + table + " VALUES (?)", new Object[] {1});
        }
        db.setVersion(10);
        db.close();

        // Opening through the provider upgrades the file: the services row survives, user and
        // settings end up empty, and messages and companies exist with no rows.
        assertEquals(1, count(ServicesTable.CONTENT_URI));
        assertEquals(0, count(UserTable.CONTENT_URI));
        assertEquals(0, count(SettingsTable.CONTENT_URI));
        assertEquals(0, count(MessagesTable.CONTENT_URI) + count(Uri.parse(BASE + "companies")));
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Arguments alternate name and value, and every value is stored in its string form; an
            // odd count throws on the last index.
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return v;
    }

    private String one(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[] {column}, null, null, null)) {
            // Fails unless the query matched exactly one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
