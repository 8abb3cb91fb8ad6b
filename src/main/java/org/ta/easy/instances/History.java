/*
 * A past order read from the server's history JSON, with its route kept as a list of addresses.
 */
package org.ta.easy.instances;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A past order, from the server's history JSON: date "year-month-day", time, route and price.
 */
public class History {
    private final String mDate;
    private final String mTime;
    private final List<Address> mRoads = new ArrayList<>();
    private final String mPrice;

    public History(JSONObject obj) {
        mDate = obj.optString("date");
        mTime = obj.optString("time");
        mPrice = obj.optString("price");
        JSONArray roads = obj.optJSONArray("roads");
        // A missing or non-array "roads" leaves the route empty instead of failing.
        for (int i = 0; roads != null && i < roads.length(); i++) {
            mRoads.add(new Address(roads.optJSONObject(i)));
        }
    }

    public String getDate() {
        return mDate;
    }

    public String getTime() {
        return mTime;
    }

    public List<Address> getRoads() {
        return mRoads;
    }

    /**
     * Throws when the position is outside the route.
     */
    public Address getRoads(int position) {
        return mRoads.get(position);
    }

    public String getPrice() {
        return mPrice;
    }
}
