/*
 * Holds the card gateway details from a get_rivhit_card reply, which are a token, a test flag and
 * a verification id, and is Parcelable so it can travel in an Intent. getUrl picks the test or
 * production endpoint from the flag. isEmpty is true when either the id or the token is missing.
 */
package org.ta.easy.queries.payment.rivhit;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RivhitCustomParameter implements Parcelable {
    private final String test_url = "https://testpci.rivhit.co.il/api/iCreditRestApiService.svc/ChargeSimple";
    private final String prod_url = "https://pci.rivhit.co.il/api/iCreditRestApiService.svc/ChargeSimple";
    /**
     * Defaults to "" so isEmpty can call isEmpty on it without a null check.
     */
    private String token = "";
    private boolean test;
    private int id = 0;

    public static final Creator<RivhitCustomParameter> CREATOR = new Creator<RivhitCustomParameter>() {
        @Override
        public RivhitCustomParameter createFromParcel(Parcel source) {
            return new RivhitCustomParameter(source);
        }

        @Override
        public RivhitCustomParameter[] newArray(int size) {
            return new RivhitCustomParameter[size];
        }
    };

    public RivhitCustomParameter() { }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one requires changing the
     * other.
     */
    private RivhitCustomParameter(Parcel in) {
        token = in.readString();
        test = in.readByte() != 0;
        id = in.readInt();
    }

    public RivhitCustomParameter(JSONObject obj) {
        if (obj != null) {
            token = obj.optString("credit_box_token", "");
            // A missing is_test reads as false, which selects the production endpoint.
            test = obj.optBoolean("is_test");
            id = obj.optInt("verification_id", 0);
        }
    }

    public Uri.Builder getUrl() {
        String url = (test ? test_url : prod_url);
        // Returns a new builder on each call so callers can append to it.
        return Uri.parse(url).buildUpon();
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean isEmpty() {
        // For example, id 5 with token "" counts as empty.
        return (id == 0 || token.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        // The boolean is stored as a byte, 1 or 0, and read back as nonzero.
        dest.writeByte(test ? (byte)1 : 0);
        dest.writeInt(id);
    }
}
