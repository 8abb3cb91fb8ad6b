/*
 * Sets a saved card as the default or removes it by sending a JSON body to the service URI with a
 * long timeout, then interprets the reply. The Action picks the command, set_default_card for
 * DEFAULT and clear_card for DELETE, and onPostBuild adds the taxi id, phone, code and card id.
 * onParse checks both reply keys independently, so a reply carrying both can trigger two
 * callbacks. Once onError has set mTimeOut, a later parse yields a timeout error.
 */
package org.ta.easy.queries.payment.wayforpay;

import android.net.Uri;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncQuery;

public class QueryCardMenage extends OkAsyncQuery {

    private boolean mTimeOut = false;
    private final OnWfpSetDefaultListener mListener;

    public QueryCardMenage(Options options, int card_id, Action action, OnWfpSetDefaultListener listener) {
        super();
        mListener = listener;

        Uri.Builder loader = options.getService().getServiceUri();

        // The varargs must be phone then code, because onPostBuild reads them as auth[0] and
        // auth[1].
        JSONObject object = onPostBuild(
                options.getService().getId(),
                card_id,
                action.isDefault() ? "set_default_card" : "clear_card",
                options.getClient().getPhone(),
                options.getClient().getCode()
        );

        addJSON(object);
        getQuery(loader.build().toString(), new Config(Config.Timeout.LONG));
    }

    @Override
    protected void onParse(ResponseBody body, String response, String encoding, int code) {

        if (!mTimeOut && response != null) {

            try {

                JSONObject root = new JSONObject(response);

                if (root.has("set_default_card") && !root.isNull("set_default_card")) {

                    JSONObject object = root.getJSONObject("set_default_card");
                    // A missing status defaults to 1, so a reply object without status is treated
                    // as success.
                    int status = object.optInt("status", 1);

                    if (status == 1) {

                        // Success also needs a non-null data field; status 1 without data gives no
                        // callback.
                        if (object.has("data") && !object.isNull("data") && null != mListener) {
                            mListener.onSuccess();
                        }
                    }
                    else if (object.has("error_data") && !object.isNull("error_data")) {

                        String error = object.optString("error_data");

                        // An empty error_data, or a failure without error_data, ends with no
                        // callback.
                        if (null != mListener && null != error && !error.isEmpty()) {
                            mListener.onError(new Exception(error));
                        }
                    }
                }

                if (root.has("clear_card") && !root.isNull("clear_card")) {

                    JSONObject object = root.getJSONObject("clear_card");
                    // Both fields default to success values. For example, status 1 with error 3
                    // takes the error branch.
                    int status = object.optInt("status", 1), error = object.optInt("error", 0);

                    // Unlike set_default_card, success here does not require a data field.
                    if (status == 1 && error == 0) {

                        if (null != mListener) {
                            mListener.onSuccess();
                        }
                    }
                    else if (object.has("error_data") && !object.isNull("error_data")) {

                        String err = object.optString("error_data");

                        if (null != mListener && null != err && !err.isEmpty()) {
                            mListener.onError(new Exception(err));
                        }
                    }
                }

            } catch (JSONException e) {

                // Unparseable JSON or a non-object value under either key lands here with a
                // generic message.
                if (null != mListener) mListener.onError(new Exception("Error or something happens"));
            }
        } else {

            if (null != mListener) mListener.onError(new Exception("Timeout exception."));
        }
    }

    @Override
    public void onError(IOException e, int code) {

        mTimeOut = true;
        // The message carries the status code and the IOException text, e.g. "Code: 500 Message:
        // ...".
        if (mListener != null) mListener.onError(new Exception(String.format("Code: %s Message: %s", code, e.getMessage())));
    }

    /**
     * auth needs at least two entries or indexing throws. id_taxi goes out as a string while
     * id_card stays numeric.
     */
    private JSONObject onPostBuild(int taxi_id, int card_id, String command, String... auth) {

        JSONObject object = new JSONObject();
        try {
            object.put("command", command)
                    .put("id_taxi", String.valueOf(taxi_id))
                    .put("phone", auth[0])
                    .put("code", auth[1])
                    .put("id_card", card_id);

        } catch (JSONException ignored) { ignored.fillInStackTrace(); }

        return object;
    }

    public interface OnWfpSetDefaultListener {

        void onSuccess();
        void onError(Exception e);
    }

    /**
     * Selects the command: DEFAULT maps to set_default_card, and every other value, i.e. DELETE,
     * maps to clear_card.
     */
    public enum Action {

        DEFAULT, DELETE;

        public boolean isDefault() {
            return this == DEFAULT;
        }
    }
}
