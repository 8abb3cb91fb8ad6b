/*
 * Places the order. The constructor builds a "create_order" request from the signed command, the
 * route id left on the shared TaxiService by the last price calculation, the bonus to use, the
 * comment, the invoice flag and the order's fields. It hands this to getQuery on the service's
 * URI, and onParse reports either the new order's id or one ServerFails value.
 */
package org.ta.easy.queries.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Places the order on the route that CalculateRoad priced ("create_order"), sent when constructed.
 */
public class OrderQuery extends OkAsyncQuery {
    public interface OnCreateOrderListener {
        void onSuccess(int orderId);

        void onError(ServerFails error);
    }

    private final OnCreateOrderListener mListener;

    public OrderQuery(Context context, Options options, double bonusUse, String comment, boolean invoice,
                      OnCreateOrderListener listener, Context appContext) {
        mListener = listener;
        try {
            JSONObject json = Queries.auth("create_order", options)
                    .put("id_route", options.getService().getId_route())
                    .put("bonus", bonusUse)
                    .put("comment", comment)
                    .put("invoice", invoice);
            addJSON(Queries.putOrder(json, options.getOrder()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getQuery(options.getService().getServiceUri().build());
    }

    @Override
    protected void onParse(ResponseBody body, String content, String contentType, int code) {
        JSONObject answer = Queries.answer(content, "create_order");
        if (answer == null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        } else if (Queries.fail(answer) != null) {
            mListener.onError(Queries.fail(answer));
        } else {
            // A missing "id_order" reads as 0.
            mListener.onSuccess(answer.optInt("id_order"));
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        // Any IOException is reported as HTTP_TIMEOUT, whatever the code.
        mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
