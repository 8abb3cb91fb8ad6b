/*
 * Robolectric tests of the order screen against the stub TaxiServer. Helpers launch the app on
 * StartApp's route and wait through Await until the cost field fills, since prices arrive on
 * OkHttp threads and reach the screen through the main looper. Before an action that reprices, a
 * test clears the cost field, so that a filled field marks the new price. The tests cover the
 * default tariff and its price, a missing stored service, a card-only default tariff, pre-order
 * time rules, and placing an order or having it fail.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.Await;
import org.ta.easy.R;
import org.ta.easy.StartApp;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.OrderStatus;

import stub.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        // Runs the stub server before each test; tests that alter its answers call
        // TaxiServer.change after this.
        TaxiServer.start();
    }

    static String text(OrderActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The app started on the route, with its first price in.
     */
    static OrderActivity priced() throws Exception {
        OrderActivity activity = (OrderActivity) StartApp.launch(StartApp.ROUTE);
        Await.until(() -> text(activity, R.id.cost).length() > 0);
        return activity;
    }

    /**
     * Waits for the next price, after the cost was cleared, and gives its text.
     */
    static String repriced(OrderActivity activity) {
        // Returns as soon as the cost text is non-empty, so callers must clear R.id.cost before
        // the repricing action or they get the old price back.
        Await.until(() -> text(activity, R.id.cost).length() > 0);
        return text(activity, R.id.cost);
    }

    static void click(Dialog dialog, int button) {
        // A dialog may be an AppCompat or a framework AlertDialog; the two share no type with
        // getButton, so each is cast separately.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        // Runs the main looper so that work posted by the button's handler is done before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsRouteDefaultTariffAndPrice() throws Exception {
        OrderActivity activity = priced();
        assertEquals("Khreshchatyk 1\nPeremohy Ave 37", text(activity, R.id.addresses));
        assertEquals("Econom", text(activity, R.id.tariff));
        assertEquals("3", activity.getOrder().getTariffCar());
        // 40 + 8 per km + 1 per minute on 4.7 km at 30 km/h
        assertEquals("86.60 UAH", text(activity, R.id.cost));
        // The 9 whole minutes also give the price: 40 + 4.7 × 8 = 77.60, plus 9 × 1 makes 86.60.
        assertEquals("9 min", text(activity, R.id.duration));
    }

    @Test
    public void withoutStoredServiceTheScreenSaysSo() {
        // Launched without StartApp.launch, so this test stores no service row; the screen is
        // expected to toast and finish.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_service), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardOnlyDefaultTariffAsksForCard() throws Exception {
        // With the stub's default tariff set to 7, the priced screen opens a question dialog, and
        // its positive answer selects card payment.
        TaxiServer.change("setup", "tariff_default", "7");
        OrderActivity activity = priced();
        Dialog question = ShadowDialog.getLatestDialog();
        click(question, DialogInterface.BUTTON_POSITIVE);
        assertTrue(((RadioButton) activity.findViewById(R.id.pay_card)).isChecked());
        assertEquals(Order.PaymentType.PAY_CARD, activity.getOrder().getPaymentType());

        // A second launch asks again; declining opens another dialog, whose custom view must be
        // shown.
        priced();
        Dialog again = ShadowDialog.getLatestDialog();
        click(again, DialogInterface.BUTTON_NEGATIVE);
        Await.until(() -> ShadowDialog.getLatestDialog() != again);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.custom_view).isShown());
    }

    /**
     * Picks a date and a time through the pre-order field's pickers.
     */
    static void pickPreOrder(OrderActivity activity, Calendar at) {
        activity.findViewById(R.id.pre_order).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        click(date, DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        ((TextView) activity.findViewById(R.id.cost)).setText("");
        click(time, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void preOrderInsideSevenDaysIsKeptAndRecalculated() throws Exception {
        OrderActivity activity = priced();
        Calendar at = Calendar.getInstance();
        // Two hours ahead is inside seven days, so the pre-order is kept and its fee of 20 raises
        // 86.60 to 106.60.
        at.add(Calendar.HOUR_OF_DAY, 2);
        pickPreOrder(activity, at);
        // the pre-order fee of 20
        assertEquals("106.60 UAH", repriced(activity));
        assertTrue(activity.getOrder().getPreOrderTime().isPreOrder());
        assertNotEquals(activity.getString(R.string.now), text(activity, R.id.pre_order));

        // at is now eight days and two hours ahead, past seven days, so the pre-order is dropped
        // with a toast and the price goes back to 86.60.
        at.add(Calendar.DATE, 8);
        pickPreOrder(activity, at);
        assertEquals("86.60 UAH", repriced(activity));
        assertFalse(activity.getOrder().getPreOrderTime().isPreOrder());
        assertEquals(activity.getString(R.string.travel_not_support), ShadowToast.getTextOfLatestToast());

        at = Calendar.getInstance();
        // Five minutes ahead is shown as now rather than as a time, and no fee is added.
        at.add(Calendar.MINUTE, 5);
        pickPreOrder(activity, at);
        assertEquals("86.60 UAH", repriced(activity));
        assertEquals(activity.getString(R.string.now), text(activity, R.id.pre_order));
    }

    @Test
    public void placedOrderOpensAndRefusedOneFails() throws Exception {
        OrderActivity activity = priced();
        activity.findViewById(R.id.create_order).performClick();
        Await.until(() -> text(activity, R.id.order_state).length() > 0);
        assertEquals(OrderStatus.CAR_SEARCH, activity.getOrder().getStatus());
        assertEquals(activity.getString(R.string.order_created, activity.getOrder().getIdOrder(), OrderStatus.CAR_SEARCH),
                text(activity, R.id.order_state));
        // The route is saved to default preferences asynchronously, so the test waits for the key
        // before reading it; 50.4488 is the second address's latitude.
        Await.until(() -> PreferenceManager.getDefaultSharedPreferences(activity).contains("route"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("route", "").contains("50.4488"));

        OrderActivity refused = priced();
        // The stub is started again after this screen is priced; creating the order then fails,
        // leaving the order id at 0 and showing the fail_route toast.
        TaxiServer.start();
        refused.findViewById(R.id.create_order).performClick();
        // The button being enabled again marks that the failed attempt has finished.
        Await.until(() -> refused.findViewById(R.id.create_order).isEnabled());
        assertEquals(0, refused.getOrder().getIdOrder());
        assertEquals(refused.getString(R.string.fail_route), ShadowToast.getTextOfLatestToast());
    }
}
