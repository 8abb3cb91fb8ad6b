/*
 * Holds a taxi service's feature flags and map configuration parsed from a settings JSON object,
 * with a default for each missing key. Values come from the JSON constructor, from the Cursor
 * constructor that reparses stored text, or from the Parcel constructor; getContentValues stores
 * the raw JSON as a setup row. How the map type is parsed depends on the API level reported by the
 * TaxiService singleton. Only map_tiles_type and map_tiles have setters, and these change the
 * fields without touching the stored JSON.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.map.MapType;

public class TaxiServiceSettings implements Parcelable {

    private boolean showCarsOnMap;
    private boolean useBonusSystem;
    private boolean selectCar;
    private boolean useAdvancedOrder;
    private boolean useHandAddressPriority;
    private boolean cardPayEnable;
    private boolean showRequestInvoice;
    private String mapKey;
    private String mapTilesUrl;
    private String mapGeocodeUrl;
    private MapType mapType = MapType.OSM;
    private boolean requireEndAddress;
    private boolean showDriverPhone;
    private boolean showPayCard = true;
    private String _json;
    /**
     * -1 remains only when no JSON was parsed (the no-arg constructor or null JSON). A parsed
     * object without tariff_default gets 0 instead.
     */
    private int _tariff_default = -1;
    private boolean _privacy = false;
    private boolean _local_autocomplete = false;
    private boolean _places_on_map = true;
    private boolean _show_address_dlg = true;
    private boolean _use_driver_rate = true;
    private boolean _show_tariffs_dlg = false;
    private int _pay_sys_id;
    private boolean propose_price=false;
    private boolean show_pay_card =false;

    /**
     * Package-private, so other classes in this package can read and change these fields directly,
     * bypassing the getters.
     */
    boolean cashless_by_default = false;
    boolean bonuses_by_default = false;

    boolean allow_input_building = true;
    boolean allow_input_entrance = true;
    boolean allow_input_apartment = true;




    /**
     * Leaves every field at its initializer value. _json stays null, so getContentValues would
     * store a null title.
     */
    public TaxiServiceSettings() {
    }

    /**
     * Pairs val "setup" with the raw JSON; the Cursor constructor parses column 0 as that text.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("val", "setup");
        values.put("title", _json);
        return values;
    }

    public TaxiServiceSettings(JSONObject settings) {
        // Null input gives the same state as the no-arg constructor.
        if (settings == null) {
            return;
        }
        _json = settings.toString();
        // show_pay_card and showPayCard read the same key with different defaults. When the key is
        // absent, isShow_pay_card returns false and isShowPayCard returns true.
        show_pay_card = settings.optBoolean("show_pay_card", false);
        cardPayEnable = settings.optBoolean("card_pay_enable", false);
        showRequestInvoice = settings.optBoolean("show_request_invoice", false);
        showCarsOnMap = settings.optBoolean("show_cars", true);
        useBonusSystem = settings.optBoolean("use_bonus_system", false);
        selectCar = settings.optBoolean("select_car", false);
        useHandAddressPriority = settings.optBoolean("hand_address_priority", false);
        useAdvancedOrder = settings.optBoolean("use_advanced_order", false);

        // At API 54 and above, the tile type is read from map_tiles_type through getNewMapType.
        // Below that, it is read from map_type through getMapType. Both default to OSM's ordinal
        // when the key is missing.
        if (TaxiService.getInstance().getApi() >= 54) {
            mapType = MapType.getNewMapType(settings.optInt("map_tiles_type",
                    MapType.OSM.ordinal()));
        } else {
            mapType = MapType.getMapType(settings.optInt("map_type",
                    MapType.OSM.ordinal()));
        }
        // A missing key yields a single space, not an empty string, so an emptiness check on
        // getMapKey does not detect a missing key.
        mapKey = settings.optString("map_key",
                " ");

        // The same map_tiles_type key is kept here as a raw int (default 2), separate from the
        // MapType conversion above. The map_tiles key feeds both map_tiles and mapTilesUrl.
        map_tiles_type = settings.optInt("map_tiles_type",2);
        map_tiles = settings.optString("map_tiles","");
        Log.e("TaxiServiceSettings",map_tiles);

        allow_input_building = settings.optBoolean("allow_input_building",true);
        allow_input_entrance = settings.optBoolean("allow_input_entrance",true);
        allow_input_apartment = settings.optBoolean("allow_input_apartment",true);



        propose_price = settings.optBoolean("propose_price", false);
        // optString without a default returns "" for a missing key, so these URLs are never null
        // after parsing.
        mapTilesUrl = settings.optString("map_tiles");
        mapGeocodeUrl = settings.optString("map_geocoder");
        requireEndAddress = settings.optBoolean("require_end_address", false);
        showDriverPhone = settings.optBoolean("show_driver_phone", true);
        showPayCard = settings.optBoolean("show_pay_card", true);
        _tariff_default = settings.optInt("tariff_default", 0);
        _privacy = settings.optBoolean("privacy_policy_agree", false);
        _local_autocomplete = settings.optBoolean("use_local_autocomplete", false);
        _places_on_map = settings.optBoolean("show_places_on_map", true);
        _show_address_dlg = settings.optBoolean("show_address_dlg", true);
        _use_driver_rate = settings.optBoolean("use_driver_rate", true);
        _show_tariffs_dlg = settings.optBoolean("show_tariffs_dlg", false);
        _pay_sys_id = settings.optInt("payment_system", 0);
        Log.e("TaxiServiceSettings",String.valueOf(_pay_sys_id));
        cashless_by_default = settings.optBoolean("set_cashless_by_default", false);
        bonuses_by_default = settings.optBoolean("use_bonuses_by_default", false);


    }

    /**
     * Parses column 0 as settings JSON; a malformed string throws JSONException.
     */
    public TaxiServiceSettings(Cursor cursor) throws JSONException {
        this(new JSONObject(cursor.getString(0)));
    }

    public boolean isTariffsDialogNeedOpen() {
        return _show_tariffs_dlg;
    }

    public int getIdPaymentSys() {
        return _pay_sys_id;
    }

    public boolean getPrivacyPolicyAgree() {
        return _privacy;
    }

    public boolean isServiceAutoComplete() {
        return _local_autocomplete;
    }

    public boolean isServiceAllowPlacesOnMap() {
        return _places_on_map;
    }

    public boolean isServiceRequiredAddressParams() {
        return _show_address_dlg;
    }

    public boolean isUseDriverRate() {
        return _use_driver_rate;
    }

    public int getTariffDefault() {
        return _tariff_default;
    }

    public boolean isShowCarsOnMap() {
        return showCarsOnMap;
    }

    public boolean isUseBonusSystem() {
        return useBonusSystem;
    }

    public boolean isCarSelectAvailable() {
        return selectCar;
    }

    public boolean isUseAdvancedOrder() {
        return useAdvancedOrder;
    }
    public boolean isUsepropose_price() {
        return propose_price;
    }

    public boolean isUseHandAddressPriority() {
        return useHandAddressPriority;
    }

    public boolean isCardPayEnable() {
        return cardPayEnable;
    }

    public boolean isShowRequestInvoice() {
        return showRequestInvoice;
    }

    public boolean isRequireEndAddress() {
        return requireEndAddress;
    }

    public boolean isShowDriverPhone() {
        return showDriverPhone;
    }

    public boolean isShowPayCard() {
        return showPayCard;
    }

    public boolean isShow_pay_card() {return show_pay_card;}

    public MapType getMapType() {
        return mapType;
    }

    public String getMapKey() {
        return mapKey;
    }

    public String getMapGeocodeUrl() {
        return mapGeocodeUrl;
    }

    public String getMapTilesUrl() {
        return mapTilesUrl;
    }

    public boolean IsUse_bonuses_by_default() {
        return bonuses_by_default;
    }

    public boolean IsSet_cashless_by_default() {
        return cashless_by_default;
    }

    @Override
    public String toString() {
        return "TaxiServiceSettings{" +
                "showCarsOnMap=" + showCarsOnMap +
                ", useBonusSystem=" + useBonusSystem +
                ", selectCar=" + selectCar +
                ", useAdvancedOrder=" + useAdvancedOrder +
                ", useHandAddressPriority=" + useHandAddressPriority +
                ", cardPayEnable=" + cardPayEnable +
                ", requireEndAddress=" + requireEndAddress +
                ", showDriverPhone=" + showDriverPhone +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String readString(Parcel in) {
        int len = in.readInt();
        byte[] bytes = new byte[len];
        in.readByteArray(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void writeString(Parcel parcel, String string) {
        if(string != null){
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        }else{
            parcel.writeInt(0);
            parcel.writeByteArray(new byte[0]);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte, 1 or 0. This sequence of writes is the wire format, and the
        // Parcel constructor must read it back in the same order.
        dest.writeByte(showCarsOnMap ? (byte) 1 : (byte) 0);
        dest.writeByte(useBonusSystem ? (byte) 1 : (byte) 0);
        dest.writeByte(selectCar ? (byte) 1 : (byte) 0);
        dest.writeByte(useAdvancedOrder ? (byte) 1 : (byte) 0);
        dest.writeByte(useHandAddressPriority ? (byte) 1 : (byte) 0);
        dest.writeByte(cardPayEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(showRequestInvoice ? (byte) 1 : (byte) 0);
        dest.writeByte(showPayCard ? (byte) 1 : (byte) 0);
        // A null mapType writes -1; otherwise its ordinal is written. The reader uses that number
        // as an index into MapType.values(), so both ends need the same constant order.
        dest.writeInt(mapType == null ? -1 : mapType.ordinal());
        writeString(dest, mapKey);
        writeString(dest, mapTilesUrl);
        writeString(dest, mapGeocodeUrl);
        dest.writeByte(requireEndAddress ? (byte) 1 : (byte) 0);
        dest.writeByte(showDriverPhone ? (byte) 1 : (byte) 0);
        dest.writeInt(_tariff_default);
        dest.writeByte(_privacy ? (byte) 1 : (byte) 0);
        dest.writeByte(_local_autocomplete ? (byte) 1 : (byte) 0);
        dest.writeByte(_places_on_map ? (byte) 1 : (byte) 0);
        dest.writeByte(_show_address_dlg ? (byte) 1 : (byte) 0);
        dest.writeByte(_use_driver_rate ? (byte) 1 : (byte) 0);
        dest.writeByte(_show_tariffs_dlg ? (byte) 1 : (byte) 0);
        dest.writeInt(_pay_sys_id);
        // Strings go through writeString, so a null arrives as "" on the other side.
        writeString(dest, _json);
        dest.writeByte(show_pay_card ? (byte) 1 : (byte) 0);
        dest.writeByte(propose_price ? (byte) 1 : (byte) 0);
        dest.writeByte(cashless_by_default ? (byte) 1 : (byte) 0);
        dest.writeByte(bonuses_by_default ? (byte) 1 : (byte) 0);
        dest.writeByte(allow_input_building ? (byte) 1 : (byte) 0);
        dest.writeByte(allow_input_entrance ? (byte) 1 : (byte) 0);
        dest.writeByte(allow_input_apartment ? (byte) 1 : (byte) 0);
        // Written last, after every field from the JSON constructor, and read last in the same
        // position.
        dest.writeInt(map_tiles_type);
        writeString(dest, map_tiles);
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected TaxiServiceSettings(Parcel in) {
        showCarsOnMap = in.readByte() != 0;
        useBonusSystem = in.readByte() != 0;
        selectCar = in.readByte() != 0;
        useAdvancedOrder = in.readByte() != 0;
        useHandAddressPriority = in.readByte() != 0;
        cardPayEnable = in.readByte() != 0;
        showRequestInvoice = in.readByte() != 0;
        showPayCard = in.readByte() != 0;
        int tmpMapType = in.readInt();
        // -1 restores null. Any other value must be a valid ordinal, or values()[n] throws
        // ArrayIndexOutOfBoundsException.
        mapType = tmpMapType == -1 ? null : MapType.values()[tmpMapType];
        mapKey = readString(in);
        mapTilesUrl = readString(in);
        mapGeocodeUrl = readString(in);
        requireEndAddress = in.readByte() != 0;
        showDriverPhone = in.readByte() != 0;
        _tariff_default = in.readInt();
        _privacy = in.readByte() != 0;
        _local_autocomplete = in.readByte() != 0;
        _places_on_map = in.readByte() != 0;
        _show_address_dlg = in.readByte() != 0;
        _use_driver_rate = in.readByte() != 0;
        _show_tariffs_dlg = in.readByte() != 0;
        _pay_sys_id = in.readInt();
        _json = readString(in);
        show_pay_card = in.readByte() != 0;
        propose_price = in.readByte() != 0;
        cashless_by_default = in.readByte() != 0;
        bonuses_by_default = in.readByte() != 0;
        allow_input_building = in.readByte() != 0;
        allow_input_entrance = in.readByte() != 0;
        allow_input_apartment = in.readByte() != 0;
        map_tiles_type = in.readInt();
        map_tiles = readString(in);
    }

    /**
     * Android calls this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<TaxiServiceSettings> CREATOR = new Creator<TaxiServiceSettings>() {
        @Override
        public TaxiServiceSettings createFromParcel(Parcel in) {
            return new TaxiServiceSettings(in);
        }

        @Override
        public TaxiServiceSettings[] newArray(int size) {
            return new TaxiServiceSettings[size];
        }
    };

    public boolean isallow_input_building(){
        return allow_input_building;
    }
    public boolean isallow_input_entrance(){
        return allow_input_entrance;
    }
    public boolean isallow_input_apartment(){
        return allow_input_apartment;
    }

    /**
     * Although this is declared after the constructors, field initializers run before any
     * constructor body. So 2 (and "" for map_tiles) are the values on the no-arg and null-JSON
     * paths.
     */
    int map_tiles_type = 2;

    /**
     * Changes only the field. _json is not rewritten, so getContentValues still stores the
     * originally parsed value.
     */
    public void setMap_tiles_type(int map_type_style){
        this.map_tiles_type = map_type_style;
    }

    public int getMap_tiles_type(){
        return map_tiles_type;
    }

    String map_tiles = "";

    /**
     * Like setMap_tiles_type, this leaves _json and mapTilesUrl unchanged, even though both were
     * read from the same key.
     */
    public void setMap_tiles(String map_style){
        this.map_tiles = map_style;
    }

    public String getMap_tiles(){
        return map_tiles;
    }

}
