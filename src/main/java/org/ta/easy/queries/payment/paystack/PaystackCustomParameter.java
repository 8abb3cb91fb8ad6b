package org.ta.easy.queries.payment.paystack;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

// SKELETON: to be completed
public class PaystackCustomParameter implements Parcelable {
    PaystackCustomParameter(JSONObject data) {
    }

    protected PaystackCustomParameter(Parcel in) {
    }

    public void setToken(String token) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PaystackCustomParameter> CREATOR = new Creator<PaystackCustomParameter>() {
        @Override
        public PaystackCustomParameter createFromParcel(Parcel in) {
            return new PaystackCustomParameter(in);
        }

        @Override
        public PaystackCustomParameter[] newArray(int size) {
            return new PaystackCustomParameter[size];
        }
    };
}
