/*
 * Fetches the service's description. The signed "get_taxi_service" command is the whole request,
 * and on success onParse passes the answer's command object, unread, to the listener.
 */
package org.ta.easy.queries.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Asks for the service's description ("get_taxi_service"): API level, currency, info, setup and
 * tariffs. Sent when constructed.
 */
public class ServiceQuery extends OkAsyncQuery {
    public interface OnServiceListener {
        void onSuccess(JSONObject description);

        void onError(ServerFails error);
    }

    private final OnServiceListener mListener;

    public ServiceQuery(Options options, OnServiceListener listener) {
        mListener = listener;
        try {
            addJSON(Queries.auth("get_taxi_service", options));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getQuery(options.getService().getServiceUri().build());
    }

    @Override
    protected void onParse(ResponseBody body, String content, String contentType, int code) {
        JSONObject answer = Queries.answer(content, "get_taxi_service");
        // Content that is not JSON, and content that lacks a "get_taxi_service" object, both come
        // back null from Queries.answer and are reported as SERVER_ERROR.
        if (answer == null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        } else if (Queries.fail(answer) != null) {
            mListener.onError(Queries.fail(answer));
        } else {
            mListener.onSuccess(answer);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
