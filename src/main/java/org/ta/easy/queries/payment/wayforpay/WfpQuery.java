/*
 * Requests the form used to bind a new card. It sends get_form_bind_card with taxi id, phone and
 * code as a JSON body with a long timeout, and reads back a URL plus a set of form fields. The
 * fields are encoded into a key=value&... string, and onSuccess receives it together with the URL.
 * Whether the fields are read depends on the payment system id in the TaxiService settings; for id
 * 6 the string stays empty. A null response, or a parse after onError has set mTimeOut, is
 * reported as a timeout.
 */
package org.ta.easy.queries.payment.wayforpay;

import android.net.Uri;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.utils.net.Config;
import org.ta.easy.utils.net.OkAsyncQuery;

class WfpQuery extends OkAsyncQuery {

    private boolean mTimeOut = false;
    private final OnWfpTaskListener mListener;

    WfpQuery(Options options, OnWfpTaskListener listener) {
        super();
        mListener = listener;

        Uri.Builder builder = options.getService().getServiceUri();
        JSONObject jsonObject = onPostBuild(
                options.getService().getId(),
                options.getClient().getPhone(),
                options.getClient().getCode()
        );
        addJSON(jsonObject);

        getQuery(builder.build().toString(), new Config(Config.Timeout.LONG));
    }

    @Override
    protected void onParse(ResponseBody body, String response, String encoding, int code) {

        if (!mTimeOut && response != null) {

            try {

                JSONObject root = new JSONObject(response);

                // isNull is also true for a missing key: a reply without "get_form_bind_card" is
                // reported as an error, and so is a missing "data", which throws.
                if (!root.isNull("get_form_bind_card")) {

                    // getJSONObject throws when get_form_bind_card is not an object or has no data
                    // object, ending in the catch.
                    JSONObject data = root.getJSONObject("get_form_bind_card").getJSONObject("data");

                    // optString does not throw when url is absent, so a reply without a URL still
                    // reaches onSuccess.
                    Uri uri = Uri.parse(data.optString("url"));

                    StringBuilder postData = new StringBuilder();

                    // For payment system 6 the body is never read, and onSuccess gets the URL with
                    // an empty postData.
                    if (TaxiService.getInstance().getSettings().getIdPaymentSys() != 6) {

                        // A missing body throws here, so for other payment systems the reply must
                        // include it.
                        JSONObject body_object = data.getJSONObject("body");

                        int len = body_object.length();

                        if (null != body_object && len > 0) {

                            Iterator<String> params = body_object.keys();
                            // Counts the pairs written so far, so that "&" is placed before every
                            // pair except the first.
                            int count = 0;

                            while (params.hasNext()) {

                                String key = params.next();
                                String value = body_object.optString(key, "");

                                // Product fields are arrays and are sent as repeated key[]=value pairs
                                if (key.equalsIgnoreCase("productName")
                                        || key.equalsIgnoreCase("productPrice")
                                        || key.equalsIgnoreCase("productCount")) {

                                    JSONArray jsonArray = body_object.optJSONArray(key);
                                    int arrLen = jsonArray.length();

                                    // Each array element becomes its own pair with "[]" after the
                                    // key. For example, productName ["A","B"] gives
                                    // productName[]=A&productName[]=B. Only the value is passed
                                    // through Uri.encode.
                                    if (arrLen > 0) for (int i = 0; i < arrLen; i++) {

                                        if (count > 0) postData.append("&");

                                        String arrayKey = String.format("%s[]", key);
                                        String arrayValue = jsonArray.getString(i);

                                        postData.append(arrayKey).append("=").append(Uri.encode(arrayValue));
                                        count++;
                                    }

                                } else {

                                    if (count > 0) postData.append("&");
                                    // Keys are appended unencoded and values encoded; pairs follow
                                    // the order of keys(). For example, amount 100 becomes
                                    // amount=100.
                                    postData.append(key).append("=").append(Uri.encode(value));
                                    count++;
                                }
                            }
                        }
                    }

                    if (null != mListener) mListener.onSuccess(uri.toString(), postData.toString());
                } else if (null != mListener) mListener.onError(new Exception("Error or something happens"));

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
     * auth must hold phone then code, read as auth[0] and auth[1]; id_taxi is sent as a string.
     */
    private JSONObject onPostBuild(int taxi_id, String... auth) {

        JSONObject object = new JSONObject();
        try {

            object.put("command", "get_form_bind_card")
                    .put("id_taxi", String.valueOf(taxi_id))
                    .put("phone", auth[0])
                    .put("code", auth[1]);

        } catch (JSONException ignored) { ignored.fillInStackTrace(); }

        return object;
    }

    public interface OnWfpTaskListener {

        void onSuccess(String url, String postData);
        void onError(Exception e);
    }
}
