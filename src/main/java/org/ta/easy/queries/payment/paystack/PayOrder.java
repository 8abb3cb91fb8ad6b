/*
 * Sends a pay_order request for one order to the taxi service as soon as it is constructed,
 * identifying the customer by phone and code and the service by its id. The JSON reply is mapped
 * onto exactly one OnPayListener call: status 1 with complete true gives onSuccess, status 1
 * without it gives onCardEmpty with the card parameters from "data", and any other status gives
 * onError. A network failure sets mTimeOut, so a later onParse reports a timeout instead of
 * parsing.
 */
package org.ta.easy.queries.payment.paystack;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class PayOrder extends OkAsyncQuery {
    public interface OnPayListener {
        void onSuccess(boolean evaluate);
        void onCardEmpty(PaystackCustomParameter status);
        void onError(ServerFails which);
    }

    private final OnPayListener mListener;
    /**
     * Set only by onError; once true, onParse reports HTTP_TIMEOUT without reading the body.
     */
    private boolean mTimeOut = false;

    /**
     * The request starts inside the constructor, so results reach the caller only through the
     * listener.
     */
    PayOrder(int id, OnPayListener listener) {
        mListener = listener;

        TaxiService service = TaxiService.getInstance();

        Uri url = service.getServiceUri()
            .appendQueryParameter("command", "pay_order")
            .appendQueryParameter("phone", Customer.getInstance().getPhone())
            .appendQueryParameter("code", Customer.getInstance().getCode())
            .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
            .appendQueryParameter("id_order", String.valueOf(id)).build();

        getQuery(url.toString());
    }

    @Override
    protected void onParse(ResponseBody response, String content, String contentType, int code) {
        if (mTimeOut || content == null) {
            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }

            return;
        }

        try {
            // With no listener the reply is not parsed at all.
            if (mListener != null) {
                JSONObject root = new JSONObject(content)
                        .getJSONObject("pay_order");

                // A missing status reads as 0 and so takes the error branch; a missing evaluate
                // reads as true.
                int status = root.optInt("status", 0);
                int error = root.optInt("error", 0);
                boolean evaluate = root.optBoolean("evaluate", true);

                if (status == 1) {
                    boolean complete = root.optBoolean("complete", false);
                    if (complete) {
                        mListener.onSuccess(evaluate);
                    } else {
                        // If "data" is absent, getJSONObject throws and the catch reports
                        // SERVER_ERROR instead of onCardEmpty.
                        JSONObject data = root.getJSONObject("data");
                        PaystackCustomParameter param = new PaystackCustomParameter(data);

                        mListener.onCardEmpty(param);
                    }
                } else {
                    // For example, {"status":0,"error":5} reports ServerFails.getWhichOne(5).
                    mListener.onError(ServerFails.getWhichOne(error));
                }
            }
        } catch (JSONException e) {
            if (mListener != null) {
                mListener.onError(ServerFails.SERVER_ERROR);
            }
        }
    }

    @Override
    public void onError(IOException e, int id) {
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }
}
