/*
 * Fetches the customer's saved payment cards by sending a get_cards JSON body to the service URI
 * with a long timeout. A successful reply's data array is turned element by element into Cards
 * objects and delivered as one list through onSuccess. A JSON error goes to onError, and so does a
 * null response or a parse after onError has set mTimeOut.
 */
package org.ta.easy.queries.payment.wayforpay;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Cards;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncQuery;

public class QueryCards extends OkAsyncQuery {

    private boolean mTimeOut = false;
    private final OnWfpCardsListener mListener;

    public QueryCards(Options options, OnWfpCardsListener listener) {
        super();
        mListener = listener;

        Uri.Builder loader = options.getService().getServiceUri();
        JSONObject jsonObject = onPostBuild(
                options.getService().getId(),
                options.getClient().getPhone(),
                options.getClient().getCode()
        );
        addJSON(jsonObject);
        getQuery(loader.build().toString(), new Config(Config.Timeout.LONG));
    }

    @Override
    protected void onParse(ResponseBody body, String response, String encoding, int code) {

        if (!mTimeOut && response != null) {

            try {

                JSONObject root = new JSONObject(response);

                if (root.has("get_cards") && !root.isNull("get_cards")) {

                    JSONObject object = root.getJSONObject("get_cards");
                    // A missing status defaults to 1 and a missing error to 0, so both absent
                    // counts as success.
                    int status = object.optInt("status", 1),
                            error  = object.optInt("error", 0);

                    boolean success = status == 1 && error == 0;

                    // When the reply is not a success, or data is missing or null, no callback is
                    // made at all.
                    if (success && object.has("data") && !object.isNull("data")) {

                        List<Cards> cards = new ArrayList<>();
                        JSONArray array = object.getJSONArray("data");

                        // An empty data array still calls onSuccess, with an empty list.
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws for a non-object element, so one bad entry
                            // sends the whole reply to onError instead of a partial list.
                            Cards card = new Cards(array.getJSONObject(i));
                            cards.add(card);
                        }

                        if (null != mListener) mListener.onSuccess(cards);
                    }
                }

            } catch (JSONException e) { if (null != mListener) mListener.onError(new Exception("Error or something happens")); }
        } else { if (null != mListener) mListener.onError(new Exception("Timeout exception.")); }
    }

    @Override
    public void onError(IOException e, int code) {

        mTimeOut = true;
        // The message carries the status code and the IOException text.
        if (null != mListener) mListener.onError(new Exception(String.format("Code: %s Message: %s", code, e.getMessage())));
    }

    /**
     * auth must hold phone then code. id_taxi is sent as a string.
     */
    private JSONObject onPostBuild(int taxi_id, String... auth) {

        JSONObject object = new JSONObject();
        try {

            object.put("command", "get_cards")
                    .put("id_taxi", String.valueOf(taxi_id))
                    .put("phone", auth[0])
                    .put("code", auth[1]);

        } catch (JSONException ignored) { ignored.fillInStackTrace(); }

        return object;
    }

    public interface OnWfpCardsListener {

        void onSuccess(List<Cards> cards);
        void onError(Exception e);
    }
}
