/*
 * Driver and car details read once from the server's driver JSON and kept unchanged; the getters
 * only return the stored values.
 */
package org.ta.easy.instances;

import org.json.JSONObject;

/**
 * A driver and the car, from the server's driver JSON.
 */
public class Driver {
    private final String mName;
    private final String mCar;
    private final String mColor;
    private final String mNumber;
    private final String mRate;
    private final String mImageDriver;
    private final String mImageCar;
    private final boolean mBlocked;

    /**
     * Absent keys leave empty text, and blocked stays false unless the JSON says true; the two
     * photo keys hold the driver's and the car's images.
     */
    public Driver(JSONObject obj) {
        mName = obj.optString("name");
        mCar = obj.optString("car");
        mColor = obj.optString("color");
        mNumber = obj.optString("number");
        mRate = obj.optString("rate");
        mImageDriver = obj.optString("photo");
        mImageCar = obj.optString("car_photo");
        mBlocked = obj.optBoolean("blocked");
    }

    public String getDriverName() {
        return mName;
    }

    public String getModelCar() {
        return mCar;
    }

    public String getColor() {
        return mColor;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getRate() {
        return mRate;
    }

    public String getImageDriver() {
        return mImageDriver;
    }

    public String getImageCar() {
        return mImageCar;
    }

    public boolean isBlocked() {
        return mBlocked;
    }
}
