/*
 * Signs in with the stub server and checks that a customer without a card gets onCardEmpty
 * carrying a parameter with a token. It then creates a card with that token once the stub is set
 * to pay, and checks that the availability query then reports onSuccess.
 */
package org.ta.easy.payment;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.queries.payment.rivhit.RivhitCardAvailable;
import org.ta.easy.queries.payment.rivhit.RivhitCardCreate;
import org.ta.easy.queries.payment.rivhit.RivhitCustomParameter;

import stub.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class RivhitTest {
    @Test
    public void addCard() throws Exception {
        Calls.signIn("380501112233", "1234", 1);
        Calls calls = new Calls();
        RivhitCardAvailable.OnCardAvailableListener available = calls.as(RivhitCardAvailable.OnCardAvailableListener.class);
        // Constructing the query sends it; its result arrives only through the listener.
        new RivhitCardAvailable(available);
        assertEquals("onCardEmpty", calls.await());
        // The onCardEmpty argument is the parameter whose token the card creation must carry.
        RivhitCustomParameter param = (RivhitCustomParameter) calls.arg;
        assertEquals("box-7f3a9c21", param.getToken());

        // The stub must be set to pay before it accepts the new card.
        TaxiServer.setPaid(true);
        JSONObject card = new JSONObject().put("CreditboxToken", param.getToken()).put("CardNumber", "4580000000000000");
        new RivhitCardCreate(param, card, calls.as(RivhitCardCreate.OnCardCreateListener.class));
        assertEquals("onSuccess", calls.await());
        new RivhitCardAvailable(available);
        assertEquals("onSuccess", calls.await());
    }
}
