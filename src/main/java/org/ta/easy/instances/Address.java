package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * One point of a route: street, house and coordinates, as the server and the map screen give it.
 * Two addresses are equal when all three are.
 */
public class Address {
    private final String street;
    private final String house;
    private final LatLng position;

    public Address(JSONObject obj) {
        street = obj.optString("street", "");
        house = obj.optString("house", "");
        position = new LatLng(obj.optDouble("lat", 0), obj.optDouble("lng", 0));
    }

    public String getStreet() {
        return street;
    }

    public String getHouse() {
        return house;
    }

    public LatLng getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address)) {
            return false;
        }
        Address a = (Address) o;
        return street.equals(a.street) && house.equals(a.house) && position.equals(a.position);
    }

    @Override
    public int hashCode() {
        return (street + "," + house).hashCode() * 31 + position.hashCode();
    }
}
