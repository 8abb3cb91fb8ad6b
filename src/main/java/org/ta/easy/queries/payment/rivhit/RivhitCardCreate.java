/*
 * Registers a card in two requests driven by one object. The caller's JSON is first posted to the
 * card gateway URL chosen by the parameters, with a long timeout. The gateway's JSON reply is then
 * extended with service, customer and verification fields and posted to the taxi service's
 * add_rivhit_card command. mRePost tells onParse which reply it is handling, and only the second
 * reply leads to onSuccess.
 */
package org.ta.easy.queries.payment.rivhit;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncQuery;

public class RivhitCardCreate extends OkAsyncQuery {
    private final OnCardCreateListener mListener;
    private boolean mTimeOut = false;
    /**
     * Taken from the parameters at construction and kept until the second request adds it to the
     * body.
     */
    private int mVerificationId = 0;
    /**
     * False while waiting for the gateway, true once the service request is sent.
     */
    private boolean mRePost = false;

    public RivhitCardCreate(RivhitCustomParameter param, JSONObject obj, OnCardCreateListener listener) {
        mListener = listener;
        mVerificationId = param.getId();
        // Attaches the caller's object as the JSON for the first request.
        addJSON(obj);

        if (mListener != null) {
            mListener.onBegin();
        }

        getQuery(param.getUrl().toString(), new Config(Config.Timeout.LONG));
    }

    private void getReSendPostToTaxiService(JSONObject obj) throws JSONException {
        TaxiService service = TaxiService.getInstance();

        Uri url = service.getServiceUri()
                .appendQueryParameter("command", "add_rivhit_card")
                .build();

        // A gateway reply {"a":1} becomes
        // {"a":1,"id_taxi":…,"phone":…,"code":…,"verification_id":…}; put replaces any same-named
        // keys from the gateway.
        obj.put("id_taxi", service.getId())
                .put("phone", Customer.getInstance().getPhone())
                .put("code", Customer.getInstance().getCode())
                .put("verification_id", mVerificationId);

        addJSON(obj);

        // Set before the query so its reply is handled as the second step.
        mRePost = true;
        getQuery(url, new Config(Config.Timeout.LONG));
    }

    @Override
    protected void onParse(ResponseBody response, String content, String contentType, int code) {
        if (mTimeOut || content == null) {
            mListener.onError(ServerFails.HTTP_TIMEOUT);
            return;
        }

        try {
            // The second reply is only checked to be a JSON object; its fields are not read.
            JSONObject root = new JSONObject(content);
            if (!mRePost) {
                getReSendPostToTaxiService(root);
            } else {
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }
        } catch (JSONException e) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    public interface OnCardCreateListener {
        void onBegin();
        void onSuccess();
        void onError(ServerFails which);
    }
}
