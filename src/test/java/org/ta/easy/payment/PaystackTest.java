/*
 * Signs in against the TaxiServer stub, prices and creates an order through the API queries, then
 * pays that order through the payment helper four times: an unknown order id, a card the stub
 * declines, a card after the stub is set to pay, and a repeat payment of the already-paid order.
 * Calls turns each listener interface into a recorder; await returns the name of the next reported
 * method and leaves its first argument in calls.arg. Card payments go through the screen the
 * helper starts for a result, which the test builds from that intent, fills and submits, then
 * hands the result back to the helper.
 */
package org.ta.easy.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.ta.easy.Await;
import org.ta.easy.R;
import org.ta.easy.activity.menu.ViewPayCard;
import org.ta.easy.instances.Address;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CalculateRoad;
import org.ta.easy.queries.api.OrderQuery;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.payment.paystack.PaystackHelper;

import stub.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class PaystackTest {
    private final Calls calls = new Calls();
    private final Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    private final PaystackHelper helper = new PaystackHelper(parent, "token-1");
    /**
     * The same Calls queue also records the order queries, so results must be awaited in the order
     * they arrive.
     */
    private final PaystackHelper.OnPaystackListener listener = calls.as(PaystackHelper.OnPaystackListener.class);
    /**
     * Kept from the road calculation so the card screen's amount line can be checked against it.
     */
    private double cost;

    @Test
    public void payOrder() throws Exception {
        Calls.signIn("380501112233", "1234", 1);
        Order order = new Order(Arrays.asList(new Address(new JSONObject("{lat:50.4501,lng:30.5234}")),
                new Address(new JSONObject("{lat:50.4488,lng:30.457}"))));
        order.setTariffCar("3");
        Options options = new Options(TaxiService.getInstance(), Customer.getInstance(), order);
        new CalculateRoad(null, options, calls.as(CalculateRoad.OnCalculateCostListener.class));
        assertEquals("onSuccess", calls.await());
        // The calculated order arrives as the first argument of onSuccess.
        cost = ((Order) calls.arg).getCost();
        new OrderQuery(null, options, 0, "", false, calls.as(OrderQuery.OnCreateOrderListener.class), null);
        assertEquals("onSuccess", calls.await());
        // The create-order query reports the new order id as its first argument.
        int id = (Integer) calls.arg;

        helper.initPay(id + 1, listener); // no such order
        assertEquals("onPaymentFailed", calls.await());
        assertEquals("onPaymentFailed", payByCard(id)); // declined
        TaxiServer.setPaid(true);
        assertEquals("onComplete", payByCard(id));
        // Paying the order that is already paid completes straight away, and no card screen is
        // started.
        helper.initPay(id, listener);
        assertEquals("onComplete", calls.await());
        assertNull(shadowOf(parent).getNextStartedActivityForResult());
    }

    /** Pays on the card screen that the helper opens, and gives the helper's result. */
    private String payByCard(int id) {
        helper.initPay(id, listener);
        // peek leaves the started intent in place for the get on the next line to take.
        Await.until(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        ViewPayCard screen = Robolectric.buildActivity(ViewPayCard.class, started.intent).setup().get();
        // The amount line shows the cost from the road calculation followed by "UAH".
        assertEquals("To pay: " + cost + " UAH", ((TextView) screen.findViewById(R.id.pay_amount)).getText().toString());
        ((EditText) screen.findViewById(R.id.card_number)).setText("4084084084084081");
        ((EditText) screen.findViewById(R.id.expiry_month)).setText("12");
        ((EditText) screen.findViewById(R.id.expiry_year)).setText("30");
        ((EditText) screen.findViewById(R.id.cvv)).setText("408");
        screen.findViewById(R.id.pay).performClick();
        Await.until(screen::isFinishing);
        // The request code comes from the started intent and the result from the finished screen,
        // as the activity would deliver them.
        helper.onActivityResult(started.requestCode, shadowOf(screen).getResultIntent());
        return calls.await();
    }
}
