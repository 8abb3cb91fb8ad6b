/*
 * Turns the "tariffs" object into two ordered lists, one of tariffs and one of extra services,
 * each kept in the order of its JSON array. Both lists are filled once in the constructor and
 * handed out as they are. Callers read them by position through the getters, and the position
 * lookups return null rather than throw when a position is off either end.
 */
package org.ta.easy.instances;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service's tariffs and extra services, from the "tariffs" object of its description.
 */
public class TaxiServiceTariffs {
    /**
     * getTariffList returns this list itself, so a change one caller makes to it is seen by every
     * other reader.
     */
    private final List<Tariff> mTariffs = new ArrayList<>();
    private final List<Additional> mAdditional = new ArrayList<>();

    public TaxiServiceTariffs(JSONObject obj) {
        JSONArray tariffs = obj.optJSONArray("tariffs");
        // A missing or non-array "tariffs" gives null from optJSONArray, and the null check in the
        // loop condition then leaves the list empty instead of failing.
        for (int i = 0; tariffs != null && i < tariffs.length(); i++) {
            mTariffs.add(new Tariff(tariffs.optJSONObject(i)));
        }
        JSONArray additional = obj.optJSONArray("additional");
        for (int i = 0; additional != null && i < additional.length(); i++) {
            mAdditional.add(new Additional(additional.optJSONObject(i)));
        }
    }

    public List<Tariff> getTariffList() {
        return mTariffs;
    }

    public List<Additional> getAdditionalList() {
        return mAdditional;
    }

    /**
     * Null out of range.
     */
    public Tariff getTariff(int position) {
        return position >= 0 && position < mTariffs.size() ? mTariffs.get(position) : null;
    }

    /**
     * Null out of range.
     */
    public Additional getAdditional(int position) {
        return position >= 0 && position < mAdditional.size() ? mAdditional.get(position) : null;
    }

    public static class Tariff {
        private final int id;
        private String name;
        private final String carType;
        private final String orderTypeInApp;
        private final String image;
        private final String note;
        private final String description;

        Tariff(JSONObject obj) {
            // Missing fields fall back to org.json defaults: 0 for the id and an empty string for
            // each text.
            id = obj.optInt("id");
            name = obj.optString("name");
            carType = obj.optString("car_type");
            // Without the key the tariff reads as "0", which the getter's rule counts as allowing
            // both payment types.
            orderTypeInApp = obj.optString("order_type_in_app", "0");
            image = obj.optString("image");
            note = obj.optString("note");
            description = obj.optString("description");
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * The name is the only field that can change after parsing.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getCarType() {
            return carType;
        }

        /**
         * "1" cash only, "2" card only, anything else both.
         */
        public String getOrder_type_in_app() {
            return orderTypeInApp;
        }

        public String getImage() {
            return image;
        }

        public String getNote() {
            return note;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class Additional {
        private final int id;
        private final String name;
        private final double price;

        Additional(JSONObject obj) {
            id = obj.optInt("id");
            name = obj.optString("name");
            // A missing or non-numeric price reads as 0.
            price = obj.optDouble("price", 0);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }
    }
}
