/*
 * Carries a Paystack charge's details between screens as a Parcelable. The package-private
 * constructor reads them from the answer's data, and the token is set afterwards. The parcel
 * constructor and writeToParcel must keep the same six fields in the same order, since each
 * readString takes the next string written.
 */
package org.ta.easy.queries.payment.paystack;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What the card screen needs to charge an order: the "data" of the pay_order answer (the charge's
 * reference, amount, currency, the customer's e-mail and the charge URL) and the token that
 * PaystackHelper adds.
 */
public class PaystackCustomParameter implements Parcelable {
    private final String reference;
    private final String amount;
    private final String currency;
    private final String email;
    private final String url;
    /**
     * Stays empty until setToken is called, and it is the only field that can change.
     */
    private String token = "";

    PaystackCustomParameter(JSONObject data) {
        // Each missing key reads as an empty string, and the amount is kept as text, as sent.
        reference = data.optString("reference");
        amount = data.optString("amount");
        currency = data.optString("currency");
        email = data.optString("email");
        url = data.optString("url");
    }

    protected PaystackCustomParameter(Parcel in) {
        reference = in.readString();
        amount = in.readString();
        currency = in.readString();
        email = in.readString();
        url = in.readString();
        token = in.readString();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReference() {
        return reference;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEmail() {
        return email;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(amount);
        dest.writeString(currency);
        dest.writeString(email);
        dest.writeString(url);
        dest.writeString(token);
    }

    /**
     * Android rebuilds the object from a parcel through this field, which calls the parcel
     * constructor.
     */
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
