/*
 * A saved card read from the server's JSON; missing keys give an empty number and type and false
 * flags.
 */
package org.ta.easy.instances;

import org.json.JSONObject;
import org.ta.easy.R;

/**
 * A saved payment card, from the server's card JSON.
 */
public class Cards {
    private final String mNumber;
    private final String mType;
    private final boolean mDefault;
    private final boolean mVerified;

    public Cards(JSONObject obj) {
        mNumber = obj.optString("number");
        mType = obj.optString("type");
        mDefault = obj.optBoolean("is_default");
        mVerified = obj.optBoolean("verified");
    }

    public String getCardNumber() {
        return mNumber;
    }

    /**
     * The drawable of the card's type.
     */
    public int getCardType() {
        // Case is ignored, so "VISA" and "visa" both give the Visa icon; an empty or unknown type
        // gives the generic one.
        switch (mType.toLowerCase()) {
            case "visa":
                return R.drawable.ic_card_visa;
            case "mastercard":
                return R.drawable.ic_card_mastercard;
            default:
                return R.drawable.ic_card_other;
        }
    }

    public boolean isDefault() {
        return mDefault;
    }

    public boolean isVerified() {
        return mVerified;
    }
}
