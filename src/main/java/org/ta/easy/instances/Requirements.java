/*
 * Wraps the requirements JSON so it can travel in a Parcel, written and read back as one string.
 */
package org.ta.easy.instances;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the service requires of its clients, kept as the info's "requirements" object.
 */
public class Requirements implements Parcelable {
    private final JSONObject mJson;

    public Requirements(JSONObject json) {
        // A null object becomes an empty one, so toString and writeToParcel always have JSON to
        // write.
        mJson = json == null ? new JSONObject() : json;
    }

    protected Requirements(Parcel in) {
        JSONObject json;
        // A string that is not valid JSON gives empty requirements instead of failing the
        // unparcelling.
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            json = new JSONObject();
        }
        mJson = json;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson.toString());
    }

    public static final Creator<Requirements> CREATOR = new Creator<Requirements>() {
        @Override
        public Requirements createFromParcel(Parcel in) {
            return new Requirements(in);
        }

        @Override
        public Requirements[] newArray(int size) {
            return new Requirements[size];
        }
    };
}
