/*
 * Checks that WfpQuery, handed a JSON answer holding only a status of -1 and an error text,
 * reports it through onError exactly once and never through onSuccess; the listener records each
 * callback in a list that the assertion compares.
 */
package org.ta.easy.queries.payment.wayforpay;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;

@RunWith(RobolectricTestRunner.class)
public class WfpQueryTest {
    /** An answer without the form, such as a bare error object, still reaches the listener. */
    @Test
    public void answerWithoutTheFormIsAnError() {
        List<String> heard = new ArrayList<>();
        TaxiService.getInstance().setIp("127.0.0.1");
        WfpQuery query = new WfpQuery(new Options(TaxiService.getInstance(), Customer.getInstance(), null),
                new WfpQuery.OnWfpTaskListener() {
                    @Override
                    public void onSuccess(String url, String postData) {
                        heard.add(url);
                    }

                    @Override
                    public void onError(Exception e) {
                        heard.add("error");
                    }
                });
        // onParse is called directly with HTTP 200 and a JSON type, so the failure must come from
        // the body's content rather than the transport.
        query.onParse(null, "{\"status\":-1,\"error_data\":\"Unknown command\"}", "application/json", 200);
        assertEquals(Collections.singletonList("error"), heard);
    }
}
