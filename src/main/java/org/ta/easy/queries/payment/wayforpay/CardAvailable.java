/*
 * Asks the taxi service whether the customer has a default payment card and turns the JSON reply
 * into listener callbacks. The constructor builds the request from the service URI with command,
 * taxi id, phone and code query parameters, calls onCheck, then starts the query. The result comes
 * back through onParse or onError. Once onError has set mTimeOut, any later onParse reports a
 * timeout instead of reading the reply.
 */
package org.ta.easy.queries.payment.wayforpay;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class CardAvailable extends OkAsyncQuery {

    /**
     * Set by onError; while it is true, onParse skips the response and reports HTTP_TIMEOUT.
     */
    private boolean mTimeOut = false;
    private final OnCardAvailableListener mListener;

    public CardAvailable(OnCardAvailableListener listener) {
        super();

        mListener = listener;
        Uri.Builder loader = TaxiService.getInstance().getServiceUri();
        loader.appendQueryParameter("command", "check_default_card");
        loader.appendQueryParameter("id_taxi", String.valueOf(TaxiService.getInstance().getId()));
        loader.appendQueryParameter("phone", Customer.getInstance().getPhone());
        loader.appendQueryParameter("code", Customer.getInstance().getCode());

        // onCheck runs before getQuery is called, so the listener hears about the check before
        // anything about its result.
        if (mListener != null) mListener.onCheck();

        getQuery(loader.build());
    }

    @Override
    protected void onParse(ResponseBody body, String response, String encoding, int code) {

        if (!mTimeOut && response != null) {

            try {

                JSONObject root = new JSONObject(response);
                if (root.has("check_default_card") && !root.isNull("check_default_card")) {

                    JSONObject object = root.getJSONObject("check_default_card");
                    int status = object.getInt("status");

                    // A negative status carries a numeric error code that ServerFails.getWhichOne
                    // maps to a failure value.
                    if (status < 0) {

                        int errorCode = object.getInt("error");
                        if (null != mListener) mListener.onError(ServerFails.getWhichOne(errorCode));
                        return;
                    }

                    // Status 1 calls onSuccess and status 2 calls onCardEmpty. Any other
                    // non-negative status, or a reply without check_default_card, produces no
                    // callback at all.
                    switch (status) {
                        case 1:
                            if (null != mListener) mListener.onSuccess();
                            break;

                        case 2:
                            if (null != mListener) mListener.onCardEmpty();
                            break;
                    }
                }

            } catch (JSONException e) {

                // Also reached when status, or error on a negative status, is missing, because
                // getInt throws.
                if (null != mListener) mListener.onError(ServerFails.SERVER_ERROR);
            }
        } else {

            // A null response is reported as a timeout, the same as a parse after an IO failure.
            if (null != mListener) mListener.onError(ServerFails.HTTP_TIMEOUT);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mTimeOut = true;
        if (mListener != null) mListener.onError(ServerFails.SERVER_ERROR);
    }

    public interface OnCardAvailableListener {

        void onCheck();
        void onSuccess();
        void onCardEmpty();
        void onError(ServerFails fail);
    }
}
