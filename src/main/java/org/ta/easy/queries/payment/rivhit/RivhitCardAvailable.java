/*
 * Asks the taxi service, through get_rivhit_card, whether the customer has a usable card, calling
 * onCheck before the request is sent. A negative status gives onError with the server's error
 * code, 1 gives onSuccess, and 2 gives onCardEmpty with parameters read from the same reply
 * object. Status 0, any other positive status, or a missing or null get_rivhit_card entry produce
 * no callback. A network failure sets mTimeOut, so a later parse reports a timeout.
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
import org.ta.easy.utils.net.OkAsyncQuery;

public class RivhitCardAvailable extends OkAsyncQuery {
    private final OnCardAvailableListener mListener;
    private boolean mTimeOut = false;

    public RivhitCardAvailable(OnCardAvailableListener l) {
        mListener = l;

        TaxiService service = TaxiService.getInstance();

        Uri url = service.getServiceUri()
                .appendQueryParameter("command", "get_rivhit_card")
                .appendQueryParameter("id_taxi", String.valueOf(service.getId()))
                .appendQueryParameter("phone", Customer.getInstance().getPhone())
                .appendQueryParameter("code", Customer.getInstance().getCode())
                .build();

        if (mListener != null) {
            // Called synchronously within the constructor, before the query is issued.
            mListener.onCheck();
        }

        getQuery(url);
    }

    @Override
    protected void onParse(ResponseBody response, String content, String contentType, int code) {
        // Null content or an earlier network failure are both reported as a timeout.
        if (mTimeOut || content == null) {
            mListener.onError(ServerFails.HTTP_TIMEOUT);
            return;
        }

        try {
            JSONObject r = new JSONObject(content);
            // The caller gets no callback in this case and must not wait on one.
            if (!r.has("get_rivhit_card") || r.isNull("get_rivhit_card")) {
                return;
            }

            JSONObject root = r.getJSONObject("get_rivhit_card");
            // getInt throws when status is missing, which the catch turns into SERVER_ERROR.
            int status = root.getInt("status");
            // For example, {"status":-1,"error":3} reports ServerFails.getWhichOne(3).
            if (status < 0) {
                int error = root.getInt("error");
                if (mListener != null) {
                    mListener.onError(ServerFails.getWhichOne(error));
                }
            } else {
                switch (status) {
                    case 0:
                        break;
                    case 1:
                        if (mListener != null) {
                            mListener.onSuccess();
                        }
                        break;
                    case 2:
                        if (mListener != null) {
                            // The parameter object reads credit_box_token, is_test and
                            // verification_id from this same root object.
                            mListener.onCardEmpty(new RivhitCustomParameter(root));
                        }
                        break;
                    default:
                }
            }
        } catch (JSONException e) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        // Any later onParse then takes the timeout path.
        mTimeOut = true;
        if (mListener != null) {
            mListener.onError(ServerFails.SERVER_ERROR);
        }
    }

    public interface OnCardAvailableListener {
        void onCheck();
        void onCardEmpty(RivhitCustomParameter resp);
        void onSuccess();
        void onError(ServerFails which);
    }
}
