/*
 * Prices the order's route. The constructor builds a "calculate_cost" request from the signed
 * command, each road point as lat/lng, the propose price and the order's fields, then hands it to
 * getQuery on the service's URI. onParse keeps the server's route id on the shared TaxiService and
 * turns the answer into listener calls: a dedicated callback for each of three server errors,
 * onError for the rest, and on success the route, optional bonus and propose-price figures, and
 * the priced order last.
 */
package org.ta.easy.queries.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Address;
import org.ta.easy.instances.Order;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Asks the service for the price of the order's route ("calculate_cost"), sent when constructed.
 */
public class CalculateRoad extends OkAsyncQuery {
    public interface OnCalculateCostListener {
        void onSuccess(Order finalOrder, double addingCost, boolean isPreOrder, boolean isUseTimeOrDistance, int days, long hours, long minutes);

        void onCostError();

        void onBonus(double costAddingFull, double costAddingSale, double costAddingMinute, double costAddingDistance);

        void onProposePrice(boolean enabled, double costAdding, double costSummary, double addingPrice, double recommendedPrice);

        void onRouteListUpdate(ArrayList<LatLng> points);

        void onError(ServerFails error);

        void onDistanceError();

        void onRouteError();
    }

    /**
     * Read again in onParse, so the route id lands on the same TaxiService and the road size comes
     * from the same order the request was built from.
     */
    private final Options mOptions;
    private final OnCalculateCostListener mListener;

    public CalculateRoad(Context context, Options options, OnCalculateCostListener listener) {
        mOptions = options;
        mListener = listener;
        Order order = options.getOrder();
        try {
            JSONObject json = Queries.auth("calculate_cost", options);
            JSONArray route = new JSONArray();
            for (Address address : order.getRoad()) {
                route.put(new JSONObject().put("lat", address.getPosition().latitude).put("lng", address.getPosition().longitude));
            }
            json.put("route", route)
                    .put("adding_cost", options.getService().get_ProposePrice());
            addJSON(Queries.putOrder(json, order));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        getQuery(options.getService().getServiceUri().build());
    }

    @Override
    protected void onParse(ResponseBody body, String content, String contentType, int code) {
        JSONObject answer = Queries.answer(content, "calculate_cost");
        if (answer == null) {
            mListener.onError(ServerFails.SERVER_ERROR);
            return;
        }
        // Saved before the status is checked, so an answer that reports a fail but carries an id
        // still replaces the route id that OrderQuery and TariffPricesQuery send later.
        if (answer.has("id_route")) {
            mOptions.getService().setId_route(answer.optString("id_route"), mOptions.getOrder().getRoad().size());
        }
        ServerFails fail = Queries.fail(answer);
        if (fail == ServerFails.DISTANCE) {
            mListener.onDistanceError();
        } else if (fail == ServerFails.NO_ROUTE) {
            mListener.onRouteError();
        } else if (fail == ServerFails.NO_TARIFF) {
            mListener.onCostError();
        } else if (fail != null) {
            mListener.onError(fail);
        } else {
            ArrayList<LatLng> points = new ArrayList<>();
            JSONArray route = answer.optJSONArray("route");
            for (int i = 0; route != null && i < route.length(); i++) {
                JSONObject point = route.optJSONObject(i);
                points.add(new LatLng(point.optDouble("lat"), point.optDouble("lng")));
            }
            // Called on every success, with an empty list when the answer has no "route".
            mListener.onRouteListUpdate(points);
            JSONObject bonus = answer.optJSONObject("bonus");
            if (bonus != null) {
                mListener.onBonus(bonus.optDouble("full"), bonus.optDouble("sale"), bonus.optDouble("minute"), bonus.optDouble("distance"));
            }
            JSONObject propose = answer.optJSONObject("propose");
            if (propose != null) {
                mListener.onProposePrice(propose.optBoolean("enabled"), propose.optDouble("adding"), propose.optDouble("summary"),
                        propose.optDouble("adding_price"), propose.optDouble("recommended"));
            }
            // The listener gets a new Order on the same road holding the answer's cost and
            // distance, not the order the request was built from.
            Order order = new Order(mOptions.getOrder().getRoad());
            order.setCost(answer.optDouble("cost"));
            order.setDistance(answer.optDouble("distance"));
            // The duration is split as minutes: 1530 gives 1530 / 1440 = 1 day, 1530 % 1440 / 60 =
            // 1 hour and 1530 % 60 = 30 minutes.
            long duration = answer.optLong("duration");
            mListener.onSuccess(order, answer.optDouble("adding_cost"), answer.optBoolean("pre_order"),
                    answer.optBoolean("use_time_distance"), (int) (duration / 1440), duration % 1440 / 60, duration % 60);
        }
    }

    @Override
    protected void onError(IOException e, int code) {
        // Every IOException is reported as HTTP_TIMEOUT, whatever the code.
        mListener.onError(ServerFails.HTTP_TIMEOUT);
    }
}
