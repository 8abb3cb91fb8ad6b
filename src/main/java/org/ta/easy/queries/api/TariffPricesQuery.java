package org.ta.easy.queries.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Asks for the price of every tariff on the priced route ("get_price_by_tariffs"), sent when
 * constructed. Without an answer the listener is not called, and the tariffs show no price.
 */
public class TariffPricesQuery extends OkAsyncQuery {
    public interface OnPricesListener {
        /**
         * The price text of each tariff, keyed by car type.
         */
        void onPrices(Map<String, String> prices);
    }

    private final OnPricesListener mListener;

    public TariffPricesQuery(Options options, OnPricesListener listener) {
        mListener = listener;
        try {
            JSONObject json = Queries.auth("get_price_by_tariffs", options)
                    .put("id_route", options.getService().getId_route());
            addJSON(Queries.putOrder(json, options.getOrder()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getQuery(options.getService().getServiceUri().build());
    }

    @Override
    protected void onParse(ResponseBody body, String content, String contentType, int code) {
        try {
            JSONArray prices = new JSONObject(content).getJSONArray("get_price_by_tariffs");
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < prices.length(); i++) {
                result.put(prices.getJSONObject(i).getString("tariff"), prices.getJSONObject(i).getString("price"));
            }
            mListener.onPrices(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onError(IOException e, int code) {
    }
}
