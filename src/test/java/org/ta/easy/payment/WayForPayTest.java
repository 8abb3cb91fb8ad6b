/*
 * Tests the card queries of this payment system against the stub: availability for a customer with
 * cards, one without, and one with a wrong code; listing cards, setting a default and deleting;
 * and the form the binding screen posts into its WebView. PostShadow replaces WebView.postUrl, so
 * the posted URL and body are recorded in a static field rather than loaded. Each query reports
 * through a Calls recorder, which await reads in arrival order.
 */
package org.ta.easy.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.ta.easy.Await;
import org.ta.easy.instances.Cards;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.Options;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.queries.payment.wayforpay.CardAvailable;
import org.ta.easy.queries.payment.wayforpay.QueryCardMenage;
import org.ta.easy.queries.payment.wayforpay.QueryCards;
import org.ta.easy.queries.payment.wayforpay.WfpBindCard;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WayForPayTest.PostShadow.class)
public class WayForPayTest {
    /** Keeps what a WebView was asked to post. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow itself; bindForm clears it before each
         * screen is built.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] body) {
            // The URL and body are joined by a space, so an empty body gives the URL followed by a
            // single space.
            posted = url + " " + new String(body, StandardCharsets.UTF_8);
        }
    }

    private final Calls calls = new Calls();

    @Test
    public void cardAvailable() throws Exception {
        CardAvailable.OnCardAvailableListener listener = calls.as(CardAvailable.OnCardAvailableListener.class);
        Calls.signIn("380501112233", "1234", 1);
        new CardAvailable(listener);
        assertEquals("onSuccess", calls.await());
        // Signing in as the second customer, whom the stub gives no cards, turns the same query
        // into onCardEmpty.
        Calls.signIn("380671234567", "4321", 1);
        new CardAvailable(listener);
        assertEquals("onCardEmpty", calls.await());
        Customer.getInstance().setCode("0000");
        new CardAvailable(listener);
        assertEquals("onError", calls.await());
        // A wrong code gives onError with WRONG_AUTH as its argument.
        assertEquals(ServerFails.WRONG_AUTH, calls.arg);
    }

    @Test
    public void manageCards() throws Exception {
        Calls.signIn("380501112233", "1234", 1);
        Options options = new Options(TaxiService.getInstance(), Customer.getInstance(), null);
        QueryCards.OnWfpCardsListener cards = calls.as(QueryCards.OnWfpCardsListener.class);
        QueryCardMenage.OnWfpSetDefaultListener manage = calls.as(QueryCardMenage.OnWfpSetDefaultListener.class);
        new QueryCards(options, cards);
        assertEquals("onSuccess", calls.await());
        assertEquals("1111* 0004 0002 ", describe(calls.arg));
        // Card 13 is the unverified one, so making it default fails.
        new QueryCardMenage(options, 13, QueryCardMenage.Action.DEFAULT, manage); // not verified
        assertEquals("onError", calls.await());
        new QueryCardMenage(options, 12, QueryCardMenage.Action.DEFAULT, manage);
        assertEquals("onSuccess", calls.await());
        new QueryCardMenage(options, 11, QueryCardMenage.Action.DELETE, manage);
        assertEquals("onSuccess", calls.await());
        new QueryCards(options, cards);
        assertEquals("onSuccess", calls.await());
        // After card 12 is made default and card 11 is deleted, the list changes from "1111* 0004
        // 0002 " to "0004* 0002 ", so card 12 is the one shown as 0004.
        assertEquals("0004* 0002 ", describe(calls.arg));
    }

    @SuppressWarnings("unchecked")
    private static String describe(Object cards) {
        StringBuilder text = new StringBuilder();
        for (Cards card : (List<Cards>) cards) {
            // Keeps the characters from index 15 on, four per card in the expected strings, and
            // marks the default card with "*".
            text.append(card.getCardNumber().substring(15)).append(card.isDefault() ? "* " : " ");
        }
        return text.toString();
    }

    /** What the binding screen posts for a service of that payment system. */
    private static String bindForm(int paymentSystem) throws Exception {
        Calls.signIn("380501112233", "1234", paymentSystem);
        // Cleared so the wait below sees only what this screen posts.
        PostShadow.posted = null;
        // Setting up the screen is enough to make it post its form.
        Robolectric.buildActivity(WfpBindCard.class).setup();
        Await.until(() -> PostShadow.posted != null);
        return PostShadow.posted;
    }

    @Test
    public void bindForm() throws Exception {
        // For payment system 1 the body is a form that starts with the merchant account and ends
        // with the product fields of a price-1 card verification.
        assertTrue(bindForm(1).startsWith("https://127.0.0.1/wfp/bind merchantAccount=easy_taxi_test&"));
        assertTrue(PostShadow.posted.endsWith("&productName[]=Card%20verification&productPrice[]=1&productCount[]=1"));
        // For payment system 6 the same address is posted with an empty body.
        assertEquals("https://127.0.0.1/wfp/bind ", bindForm(6));
        // With a wrong code the binding screen finishes itself, and the test waits for that.
        Customer.getInstance().setCode("0000");
        WfpBindCard screen = Robolectric.buildActivity(WfpBindCard.class).setup().get();
        Await.until(screen::isFinishing);
    }
}
