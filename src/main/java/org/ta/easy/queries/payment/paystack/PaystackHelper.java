/*
 * Runs a card payment for an order: initPay sends PayOrder and turns its outcome into
 * OnPaystackListener calls. When the server asks for card details, the token given at construction
 * is attached to the returned parameters and ViewPayCard is started for a result with request code
 * 888. The hosting activity must forward its result to onActivityResult, which reads a boolean
 * extra to report completion or failure. Both paths share mListener, which only initPay sets.
 */
package org.ta.easy.queries.payment.paystack;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import org.ta.easy.activity.menu.ViewPayCard;
import org.ta.easy.queries.api.utils.ServerFails;

public class PaystackHelper extends ContextWrapper {
    private final Activity mParent;
    /**
     * Passed on to the card screen through the parameters given to callCard.
     */
    private String responseToken = "";

    public interface OnPaystackListener {
        void onProgress();
        void onComplete();
        void onPaymentFailed();
    }

    private OnPaystackListener mListener;

    public PaystackHelper(Activity activity, String orderData) {
        // The wrapper holds the application context, while the activity is kept separately because
        // only an Activity can start another for a result.
        super(activity.getApplicationContext());

        mParent = activity;
        responseToken = orderData;
    }

    public void initPay(int id, OnPaystackListener l) {
        mListener = l;
        new PayOrder(id, getListener());
    }

    public String getResponseToken() {
        return responseToken;
    }

    private PayOrder.OnPayListener getListener() {
        return new PayOrder.OnPayListener() {
            @Override
            public void onSuccess(boolean evaluate) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }

            @Override
            public void onCardEmpty(PaystackCustomParameter status) {
                if (mListener != null) {
                    // onProgress fires before the card screen is launched.
                    mListener.onProgress();
                }

                status.setToken(getResponseToken()); /// Transmitting the token which is necessary for us in the activity with card information.

                callCard(status);
            }

            @Override
            public void onError(ServerFails which) {
                which.getWhichOne(getBaseContext());

                if (mListener != null) {
                    mListener.onPaymentFailed();
                }
            }
        };
    }

    private void callCard(PaystackCustomParameter status) {
        // Without a parent activity nothing is launched, and the listener has only received
        // onProgress.
        if (mParent != null) {
            Intent in = new Intent(this, ViewPayCard.class)
                    .putExtra("THIS_IS_OUR_PAYSTACK_REQ", status);
            // 888 must match the request code checked in onActivityResult.
            mParent.startActivityForResult(in, 888);
        }
    }

    /**
     * Results with any other request code are ignored; data must not be null because its extras
     * are read without a check.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 888) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // If the result lacks this key, no listener call is made.
                if (extras.containsKey("PayCardActivityResult")) {
                    if (extras.getBoolean("PayCardActivityResult")) { /// if is true payment is succesfull
                        if (mListener != null) {
                            mListener.onComplete();
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onPaymentFailed();
                        }
                    }
                }
            }
        }
    }
}
