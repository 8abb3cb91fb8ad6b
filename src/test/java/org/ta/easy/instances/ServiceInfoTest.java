/*
 * Checks that building a service info from JSON writes its brand color, new-order-screen flag and
 * city into the shared TaxiService singleton and the "UserInfo" preferences. It also checks that
 * the info and the service settings survive a round trip through the settings content provider and
 * then a Parcel. Each check joins several fields read from one rebuilt object into a single
 * string, so one assertion covers them all. The singleton is shared state, so each test sets the
 * fields it relies on (city, brand color, API level) itself.
 */
package org.ta.easy.instances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.map.MapType;
import org.ta.easy.utils.base.SettingsTable;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoTest {
    /**
     * Robolectric's application context; its preferences and content resolver are what the code
     * under test writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TaxiService service = TaxiService.getInstance();

    @Test
    public void infoStoredAndParcelled() throws Exception {
        // The JSON uses unquoted keys and single quotes, which the org.json parser accepts; this
        // input ends with the new-order flag true, while the requirements-only input in
        // infoDefaults leaves it false.
        TaxiServiceInfo info = new TaxiServiceInfo(context, new JSONObject("{template: '2', colors: {branded: '#112233'},"
                + " name: 'Cab', city: {name: 'Kyiv', point: {lat: 50.5, lng: 30.5}}, requirements: {recaptcha: 'key'}}"));
        assertEquals(Color.parseColor("#112233"), service.getBrandColor());
        assertTrue(service.get_isNewOrderActivity());
        // getBoolean defaults to false here, so a true result proves the flag was actually written
        // to the preferences.
        assertTrue(context.getSharedPreferences("UserInfo", 0).getBoolean("isNew_Activity", false));
        assertEquals("Kyiv", service.getCity());
        assertEquals("key", info.getReCaptcha());
        // Rebuilds the info from the "info" row that its own ContentValues produced, so the stored
        // form must keep the reCaptcha key.
        TaxiServiceInfo stored = new TaxiServiceInfo(context, row("info", info.getContentValues()));
        assertEquals("key", stored.getReCaptcha());
        // The parcel round trip is chained onto the provider copy, so both paths must keep every
        // field checked next.
        TaxiServiceInfo back = parcel(stored, TaxiServiceInfo.CREATOR);
        // The requirements object comes back as compact JSON text, and the latitude prints as a
        // double, giving "50.5".
        assertEquals("Cab Kyiv 50.5 {\"recaptcha\":\"key\"} key", back.getName() + " " + back.getCity() + " "
                + back.getPosition().latitude + " " + back.getRequirements() + " " + back.getReCaptcha());
    }

    @Test
    public void infoDefaults() throws Exception {
        // Cleared because the previous test can leave a city on the singleton, and this test
        // asserts that no city is set.
        service.setCity(null);
        TaxiServiceInfo info = new TaxiServiceInfo(context, new JSONObject("{requirements: {}}"));
        // With no colors object the brand color falls back to #05C800.
        assertEquals(Color.parseColor("#05C800"), service.getBrandColor());
        assertFalse(service.get_isNewOrderActivity());
        // The default here is true, the opposite of the earlier check, so false means false was
        // really stored.
        assertFalse(context.getSharedPreferences("UserInfo", 0).getBoolean("isNew_Activity", true));
        assertNull(service.getCity());
        assertNull(info.getReCaptcha());
        // Clearing the color first makes the next assert prove that a null branded value sets the
        // default rather than leaving an older color in place.
        service.setBrandColor(0);
        new TaxiServiceInfo(context, new JSONObject("{colors: {branded: null}}"));
        assertEquals(Color.parseColor("#05C800"), service.getBrandColor());
    }

    @Test
    public void settingsStoredAndParcelled() throws Exception {
        // API level 54 makes the settings read map_tiles_type, so the value 2 below gives
        // MapType.TILES.
        service.setApi(54);
        TaxiServiceSettings settings = new TaxiServiceSettings(new JSONObject("{map_tiles_type: 2, map_key: 'k', card_pay_enable: true,"
                + " propose_price: true, set_cashless_by_default: true, allow_input_entrance: false, map_tiles: 'u'}"));
        // The settings are stored as a "setup" row, read back through the provider, then
        // parcelled, and every field is checked on the final copy.
        TaxiServiceSettings back = parcel(new TaxiServiceSettings(row("setup", settings.getContentValues())),
                TaxiServiceSettings.CREATOR);
        assertEquals(MapType.TILES + " k true", back.getMapType() + " " + back.getMapKey() + " " + back.isCardPayEnable());
        assertEquals("true true false u", back.isUsepropose_price() + " " + back.IsSet_cashless_by_default() + " "
                + back.isallow_input_entrance() + " " + back.getMap_tiles());
        // map_tiles_type from API level 54 on, map_type below it
        assertEquals(MapType.OSM, new TaxiServiceSettings(new JSONObject("{map_type: 1, map_tiles_type: 7}")).getMapType());
        // At API level 53 map_tiles_type is ignored: map_type 1 gives GOOGLE, and map_type 2 gives
        // OSM.
        service.setApi(53);
        assertEquals(MapType.GOOGLE, new TaxiServiceSettings(new JSONObject("{map_type: 1, map_tiles_type: 2}")).getMapType());
        assertEquals(MapType.OSM, new TaxiServiceSettings(new JSONObject("{map_type: 2}")).getMapType());
    }

    /** Stores the row through the provider and reads the row of that type back, as the app does. */
    private Cursor row(String type, ContentValues values) {
        // The cursor is left on the first row the query returns for that type; if no row matches,
        // the assertTrue fails the test.
        context.getContentResolver().insert(SettingsTable.CONTENT_URI, values);
        Cursor c = context.getContentResolver().query(SettingsTable.CONTENT_URI, SettingsTable.getProjection(),
                SettingsTable.Columns.TYPE + "=?", new String[] {type}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    private static <T extends Parcelable> T parcel(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        // The write leaves the position at the end, so it is reset to 0 for the creator to read
        // from the start.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }
}
