package org.ta.easy.queries.payment.wayforpay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;

/**
 * Binds a new card: asks the service for the binding form and opens it, posting the form's body
 * to its URL, in a WebView. An error is shown and closes the screen.
 */
public class WfpBindCard extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        new WfpQuery(new Options(TaxiService.getInstance(), Customer.getInstance(), null),
                new WfpQuery.OnWfpTaskListener() {
                    @Override
                    public void onSuccess(String url, String postData) {
                        webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(WfpBindCard.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }
}
