/*
 * Holds a taxi service's public profile parsed from a JSON object: about and greeting texts, name,
 * phone prefix, phones, requirements, privacy policy text and home city. The JSON constructor also
 * pushes values into the TaxiService singleton and the UserInfo preferences: the order screen
 * choice from template, the brand color from colors, and the city name. The raw JSON is kept so
 * that getContentValues can store it as an info row. The Cursor constructor rebuilds the object by
 * reparsing that text through the same JSON constructor, which repeats those side effects. Parcel
 * support writes and reads the fields in one fixed order.
 */
package org.ta.easy.instances;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;

public class TaxiServiceInfo implements Parcelable {

    private String _about;
    private String reCaptcha;
    private String _hello;
    private String _name;
    private String _prefix;
    private String _privacy_policy;
    private List<String> _phones = new ArrayList<>();
    private Requirements _requirements;

    private String _city;
    private LatLng _position = new LatLng(0, 0);
    /**
     * Raw text of the whole object, reused by getContentValues and by the parcel.
     */
    private String _json;

    public TaxiServiceInfo(Context context, JSONObject info) throws JSONException {

        // A missing template counts as 1, which selects the old order screen; any other number
        // selects the new one. The flag goes both to the singleton and to isNew_Activity in
        // UserInfo preferences, and commit writes it synchronously. A non-numeric template throws
        // NumberFormatException.
        if (Integer.parseInt(info.optString("template", "1")) == 1) {
            TaxiService.getInstance().set_isNewOrderActivity(context, false);
            SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isNew_Activity", false);
            ed.commit();
        } else {
            TaxiService.getInstance().set_isNewOrderActivity(context, true);
            SharedPreferences prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isNew_Activity", true);
            ed.commit();
        }

        // colors is read as text and then reparsed, and when it is absent the default text makes
        // branded "-1". Example: {"branded":"#FF8800"} sets that color, while "-1" or a JSON null
        // (whose text is "null") fall back to the fixed default color. A missing branded key
        // throws JSONException, and an unparsable color string throws IllegalArgumentException
        // from parseColor.
        JSONObject color = new JSONObject(info.optString("colors", "{\"branded\":\"-1\"}"));
        if (color.get("branded").toString().equals("-1")) {
            TaxiService.getInstance().setBrandColor(Color.parseColor("#05C800"));

        } else {

            if (!color.get("branded").toString().equals("null")) {
                TaxiService.getInstance().setBrandColor(Color.parseColor(color.get("branded").toString()));
            } else {
                TaxiService.getInstance().setBrandColor(Color.parseColor("#05C800"));
            }
        }

        if (info == null) {
            return;
        }
        _json = info.toString();
        _about = info.optString("about", "");
        _hello = info.optString("hello", "");
        _name = info.optString("name", "");
        _prefix = info.optString("prefix", "");
        // A missing or non-array phones value leaves the list empty. Otherwise the elements are
        // added in order, with duplicates kept.
        JSONArray phones = info.optJSONArray("phones");
        if (phones != null) {
            for (int i = 0; i < phones.length(); i++) {
                _phones.add(phones.getString(i));
            }
        }
        // reCaptcha stays null unless the requirements object contains recaptcha.
        if(info.has("requirements")){
            _requirements = new Requirements(info.optJSONObject("requirements"));
            if(info.optJSONObject("requirements").has("recaptcha")){
                reCaptcha = info.optJSONObject("requirements").getString("recaptcha");
            }
        }

        // optString without a default returns an empty string for a missing key. So
        // _privacy_policy stays null unless the text is non-empty, which is exactly what
        // isPrivacyAvailable checks.
        String policy = info.optString("privacy_policy");
        if (policy != null && !policy.isEmpty()) {
            _privacy_policy = policy;
        }

        // city must contain a point object, or getJSONObject throws JSONException. A missing lat
        // or lng becomes 0.
        if(info.has("city")){
            JSONObject city = info.getJSONObject("city");
            JSONObject point = city.getJSONObject("point");
            _city = city.optString("name", "");
            TaxiService.getInstance().setCity(_city);
            _position = new LatLng(point.optDouble("lat",0), point.optDouble("lng",0));
        }

    }

    /**
     * Parses column 0 as the JSON text that getContentValues stores under title, then runs the
     * full JSON constructor, side effects included.
     */
    public TaxiServiceInfo(Context context, Cursor cursor) throws JSONException {
        this(context, new JSONObject(cursor.getString(0)));
    }

    /**
     * Pairs val "info" with the raw JSON. Returns a null title if the object came from a Parcel
     * whose JSON was written as null; in that case it is actually an empty string, because
     * readString never returns null.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("val", "info");
        values.put("title", _json);
        return values;
    }

    public String getReCaptcha() {
        return reCaptcha;
    }

    public String getPhoneCountryCodePrefixInfo() {
        return _prefix;
    }

    public String getAbout() {
        return _about;
    }

    public Requirements getRequirements(){
        return _requirements;
    }

    /**
     * Position stays (0,0) when the JSON had no city, so that pair signals no city. A city located
     * exactly at (0,0) also reads as empty.
     */
    public boolean isCityEmpty() {
        return _position.latitude == 0 && _position.longitude == 0;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getCity() {
        return _city;
    }

    public boolean isPrivacyAvailable(){
        return _privacy_policy != null && !_privacy_policy.isEmpty();
    }

    public String getPrivacyPolicy() {
        return _privacy_policy;
    }

    /**
     * Replaces the two-character sequence backslash-n, not a real newline character, with <br/>
     * before HTML parsing. For example, text a\nb as stored renders as two lines.
     */
    public Spanned getSpannedAbout() {
        String html = _about.replace("\\n", "<br/>");
        return Html.fromHtml(html);
    }

    /**
     * Inflates with no parent, so the caller must attach the view. Copying into a SpannableString
     * gives Linkify mutable text on which to add URL spans next to the HTML ones.
     * LinkMovementMethod makes those links respond to taps.
     */
    public TextView getAboutView(Context context) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.feedback_about, null);
        SpannableString s = new SpannableString(getSpannedAbout());
        Linkify.addLinks(s, Linkify.WEB_URLS);
        textView.setText(s);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public String getHello() {
        return _hello;
    }

    public Spanned getSpannedHello() {
        String html = _hello.replace("\\n", "<br/>");
        return Html.fromHtml(html);
    }

    /**
     * Same steps as getAboutView, applied to the greeting text.
     */
    public TextView getHelloView(Context context) {
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.feedback_about, null);
        SpannableString s = new SpannableString(getSpannedHello());
        Linkify.addLinks(s, Linkify.WEB_URLS);
        textView.setText(s);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public String getName() {
        return _name;
    }

    public List<String> getPhones() {
        return _phones;
    }

    /**
     * Returns true when the greeting has text other than whitespace, and false for null or blank
     * text.
     */
    public boolean isWelcomeEmpty() {
        return _hello != null && !_hello.trim().isEmpty();
    }

    /**
     * _about is non-null on both construction paths: the JSON default is "" and readString never
     * returns null.
     */
    public boolean isAboutEmpty() {
        return _about.isEmpty();
    }

    public boolean isPhonesEmpty() {
        return _phones.isEmpty();
    }

    public boolean isNameEmpty() {
        return _name.isEmpty();
    }

    @Override
    public String toString() {
        // Leaves out city, position, requirements, reCaptcha and the raw JSON.
        return "TaxiServiceInfo{" +
                "_about=" + _about +
                ", _hello=" + _hello +
                ", _name=" + _name +
                ", _privacy_policy=" + _privacy_policy +
                ", _prefix=" + _prefix +
                ", _phones=" + _phones.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here must match the Parcel constructor exactly. Strings use
     * writeString's UTF-8 format with a length prefix; reCaptcha uses the Parcel's own, which
     * keeps null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeString(dest, _about);
        writeString(dest, _hello);
        writeString(dest, _name);
        writeString(dest, _privacy_policy);
        writeString(dest, _prefix);
        writeString(dest, _city);
        dest.writeStringList(_phones);
        dest.writeParcelable(_position, flags);
        writeString(dest, _json);
        dest.writeParcelable(_requirements, flags);
        dest.writeString(reCaptcha);
    }

    /**
     * Reads in writeToParcel's order. Strings written as null come back as empty strings, except
     * reCaptcha, which uses the Parcel's own string format.
     */
    protected TaxiServiceInfo(Parcel in) {
        _about = readString(in);
        _hello = readString(in);
        _name = readString(in);
        _privacy_policy = readString(in);
        _prefix = readString(in);
        _city = readString(in);
        _phones = in.createStringArrayList();
        _position = in.readParcelable(LatLng.class.getClassLoader());
        _json = readString(in);
        _requirements = in.readParcelable(Requirements.class.getClassLoader());
        reCaptcha = in.readString();
    }

    /**
     * Reads the length that writeString put first; readByteArray then fills an array of exactly
     * that size. Example: "Taxi" is stored as 4 followed by 4 bytes, while a Cyrillic letter takes
     * 2 bytes.
     */
    private String readString(Parcel in) {
        int len = in.readInt();
        byte[] bytes = new byte[len];
        in.readByteArray(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Null and empty strings both write length 0 and an empty array, so both read back as "".
     */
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

    /**
     * Android calls this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<TaxiServiceInfo> CREATOR = new Creator<TaxiServiceInfo>() {
        @Override
        public TaxiServiceInfo createFromParcel(Parcel in) {
            return new TaxiServiceInfo(in);
        }

        @Override
        public TaxiServiceInfo[] newArray(int size) {
            return new TaxiServiceInfo[size];
        }
    };
}
