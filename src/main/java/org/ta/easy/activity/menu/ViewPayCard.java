package org.ta.easy.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.R;
import org.ta.easy.queries.payment.paystack.PaystackCustomParameter;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * The card screen of a Paystack payment: shows the sum to pay, takes the card and charges it at
 * the URL of the pay_order answer. Its result holds "PayCardActivityResult", true only when the
 * charge succeeded; leaving the screen without paying gives false.
 */
public class ViewPayCard extends AppCompatActivity {
    private PaystackCustomParameter mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_card);

        mParam = getIntent().getParcelableExtra("THIS_IS_OUR_PAYSTACK_REQ");
        ((TextView) findViewById(R.id.pay_amount))
                .setText(getString(R.string.pay_card_amount, mParam.getAmount(), mParam.getCurrency()));
        findViewById(R.id.pay).setOnClickListener(this::onPay);

        setResult(RESULT_OK, new Intent().putExtra("PayCardActivityResult", false));
    }

    private void onPay(View button) {
        button.setEnabled(false);
        try {
            JSONObject card = new JSONObject()
                    .put("number", getField(R.id.card_number))
                    .put("cvv", getField(R.id.cvv))
                    .put("expiry_month", getField(R.id.expiry_month))
                    .put("expiry_year", getField(R.id.expiry_year));
            new Charge(new JSONObject()
                    .put("reference", mParam.getReference())
                    .put("token", mParam.getToken())
                    .put("email", mParam.getEmail())
                    .put("card", card));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String getField(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void onResult(boolean success) {
        setResult(RESULT_OK, new Intent().putExtra("PayCardActivityResult", success));
        finish();
    }

    /**
     * The charge: a POST of the card to the charge URL, answered with "status" "success" or not.
     */
    private class Charge extends OkAsyncQuery {
        Charge(JSONObject json) {
            addJSON(json);
            getQuery(mParam.getUrl());
        }

        @Override
        protected void onParse(ResponseBody body, String content, String contentType, int code) {
            boolean success;
            try {
                success = "success".equals(new JSONObject(content).optString("status"));
            } catch (JSONException e) {
                success = false;
            }
            onResult(success);
        }

        @Override
        protected void onError(IOException e, int code) {
            onResult(false);
        }
    }
}
