package org.ta.easy.queries.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.Order;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;

/**
 * What the service's commands share: the signed request, the order's fields and the answer's
 * status.
 */
final class Queries {
    private Queries() {
    }

    static JSONObject auth(String command, Options options) throws JSONException {
        return new JSONObject()
                .put("command", command)
                .put("id_taxi", String.valueOf(options.getService().getId()))
                .put("phone", options.getClient().getPhone())
                .put("code", options.getClient().getCode());
    }

    /**
     * The tariff, services, payment type, bonus use and pre-order time, as get_price_by_tariffs
     * sends them.
     */
    static JSONObject putOrder(JSONObject json, Order order) throws JSONException {
        json.put("tariff", order.getTariffCar())
                .put("tariff_add", new JSONArray(order.getTariffAdditional()))
                .put("pay_type", order.getPaymentType().ordinal())
                .put("use_bonuses", order.isUseBonus());
        if (order.getPreOrderTime().isPreOrder()) {
            json.put("advanced", order.getPreOrderTime().toString());
        }
        return json;
    }

    /**
     * The command's object in the answer, or null when the answer has none.
     */
    static JSONObject answer(String content, String command) {
        try {
            return new JSONObject(content).optJSONObject(command);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Null for a status of 1, else the server's error.
     */
    static ServerFails fail(JSONObject answer) {
        return answer.optInt("status") == 1 ? null : ServerFails.getWhichOne(answer.optInt("error"));
    }
}
