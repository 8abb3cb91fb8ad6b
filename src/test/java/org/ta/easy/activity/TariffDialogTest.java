/*
 * Robolectric tests of the tariff and services dialogs that are built on RangeView, run against
 * the stub TaxiServer. Helpers reach into a dialog's custom view by child index: the tab row at 0,
 * the pages at 1, and the list first within each page, so they depend on RangeView's layout order.
 * Prices in the lists arrive asynchronously, so the tests poll with Await until a row's text
 * matches. The tests cover the classic dialog's tariff and service choices and its cancel, waiting
 * for the route id without blocking, and the newer template's tariff cards, services dialog and
 * proposed extra price.
 */
package org.ta.easy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.ta.easy.activity.OrderTest.click;
import static org.ta.easy.activity.OrderTest.priced;
import static org.ta.easy.activity.OrderTest.repriced;
import static org.ta.easy.activity.OrderTest.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.ta.easy.Await;
import org.ta.easy.R;
import org.ta.easy.StartApp;
import org.ta.easy.instances.TaxiService;

import stub.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class TariffDialogTest {

    @Before
    public void setUp() {
        TaxiServer.start();
    }

    /**
     * The list of a RangeView's page: RangeView holds the tabs, then the pages.
     */
    static RecyclerView page(Dialog dialog, int index) {
        // Child 1 of the custom view is the pages' FrameLayout; within a page, child 0 is the
        // RecyclerView and child 1 its empty text.
        ViewGroup pages = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom_view)).getChildAt(1);
        return (RecyclerView) ((ViewGroup) pages.getChildAt(index)).getChildAt(0);
    }

    static String price(RecyclerView list, int row, int id) {
        // getChildAt counts only laid-out children, so a row not yet bound or not on screen gives
        // an empty string instead of failing.
        View item = list.getChildAt(row);
        return item == null ? "" : String.valueOf(((TextView) item.findViewById(id)).getText());
    }

    /**
     * Clicks the tab button at index in RangeView's tab row, which shows that page and hides the
     * others.
     */
    static void tab(Dialog dialog, int index) {
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom_view)).getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Toggles a service and waits, on the tariffs' tab, for the first tariff's new price.
     */
    static void toggle(Dialog dialog, int row, String price) {
        // Page 1 holds the services; afterwards, the first tariff's price on page 0 must reflect
        // the changed selection.
        page(dialog, 1).getChildAt(row).performClick();
        tab(dialog, 0);
        Await.until(() -> price(page(dialog, 0), 0, R.id.text_price_by_tariff).equals(price));
        tab(dialog, 1);
    }

    @Test
    public void classicDialogSetsTariffAndServicesOrCancels() throws Exception {
        // the settings open the dialog by itself; it waits, on the main looper, for the route's id
        TaxiServer.change("setup", "show_tariffs_dlg", "true");
        OrderActivity activity = priced();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tariffs = page(dialog, 0);
        // Waits for the third tariff's price before the first two are checked.
        Await.until(() -> price(tariffs, 2, R.id.text_price_by_tariff).length() > 1);
        assertEquals("about 86.60 UAH", price(tariffs, 0, R.id.text_price_by_tariff));
        assertEquals("about 125.20 UAH", price(tariffs, 1, R.id.text_price_by_tariff));

        tab(dialog, 1);
        Await.until(() -> page(dialog, 1).getChildCount() > 0);
        toggle(dialog, 0, "about 116.60 UAH");
        // Service 0 adds 30 (86.60 to 116.60) and appears in the order as id 1; toggling it again
        // removes both the fee and the id.
        assertEquals(Collections.singletonList(1), activity.getOrder().getTariffAdditional());
        toggle(dialog, 0, "about 86.60 UAH");
        assertEquals(Collections.emptyList(), activity.getOrder().getTariffAdditional());
        // Service 1 adds 25 (86.60 to 111.60) and appears in the order as id 2.
        toggle(dialog, 1, "about 111.60 UAH");
        tab(dialog, 0);
        Await.until(() -> tariffs.getChildCount() > 0);
        tariffs.getChildAt(1).performClick();
        ((TextView) activity.findViewById(R.id.cost)).setText("");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Comfort's 125.20 plus service 2's 25 gives 150.20, shown on the screen without the
        // "about" prefix.
        assertEquals("150.20 UAH", repriced(activity));
        assertEquals("5", activity.getOrder().getTariffCar());
        assertEquals("Comfort", text(activity, R.id.tariff));
        assertEquals(Collections.singletonList(2), activity.getOrder().getTariffAdditional());

        // Reopening from the tariff field and pressing cancel must leave the tariff and the price
        // as they were; the cost is cleared so that repriced waits for the next price.
        activity.findViewById(R.id.tariff).performClick();
        ((TextView) activity.findViewById(R.id.cost)).setText("");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // cancel keeps the tariff chosen before
        assertEquals("150.20 UAH", repriced(activity));
        assertEquals("Comfort", text(activity, R.id.tariff));
    }

    @Test
    public void dialogWaitsForTheRouteWithTheScreenFree() throws Exception {
        OrderActivity activity = priced();
        TaxiService service = TaxiService.getInstance();
        String route = service.getId_route();
        int size = service.getSizeId_route();
        // A route id of -1 makes the opened dialog wait for the route.
        service.setId_route("-1", size);
        activity.findViewById(R.id.tariff).performClick();
        // should the wait hold the main thread, this lets it go after 5 s, and the id is no longer -1
        CountDownLatch free = new CountDownLatch(1);
        // Restores the id after 5 seconds only if the latch was never counted down, which happens
        // when the dialog's wait holds the main thread.
        new Thread(() -> {
            try {
                if (!free.await(5, TimeUnit.SECONDS)) service.setId_route(route, size);
            } catch (InterruptedException ignored) {
            }
        }).start();
        // Advances the main looper's clock by one second; reaching the next line shows the main
        // thread was not held by the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        free.countDown();
        // Still -1, so the helper thread did not have to restore the id.
        assertEquals("-1", service.getId_route());
        // Restoring the id lets the waiting dialog load its prices.
        service.setId_route(route, size);
        RecyclerView tariffs = page(ShadowDialog.getLatestDialog(), 0);
        Await.until(() -> price(tariffs, 0, R.id.text_price_by_tariff).equals("about 86.60 UAH"));
    }

    @Test
    public void newTemplateShowsTariffCardsAndServicesDialog() throws Exception {
        // Template 2 makes the screen show tariff cards instead of the classic dialog.
        TaxiServer.change("info", "template", "2");
        OrderActivity activity = (OrderActivity) StartApp.launch(StartApp.ROUTE);
        RecyclerView cards = activity.findViewById(R.id.tariff_cards);
        Await.until(() -> price(cards, 2, R.id.item_tarif_list_info_Price).length() > 0);
        assertEquals(Arrays.asList("Econom", "about 86.60 UAH"),
                Arrays.asList(price(cards, 0, R.id.item_tarif_list_info_Name), price(cards, 0, R.id.item_tarif_list_info_Price)));

        activity.findViewById(R.id.services).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Await.until(() -> page(dialog, 0).getChildCount() > 0);
        page(dialog, 0).getChildAt(0).performClick();
        ((TextView) activity.findViewById(R.id.cost)).setText("");
        // button6 confirms the services dialog; the first service, Child seat, adds 30 and gives
        // 116.60.
        dialog.findViewById(R.id.button6).performClick();
        assertEquals("116.60 UAH", repriced(activity));
        assertEquals("Child seat", text(activity, R.id.services));
        Await.until(() -> price(cards, 0, R.id.item_tarif_list_info_Price).equals("about 116.60 UAH"));

        activity.findViewById(R.id.services).performClick();
        // linear_my_price opens the propose-price dialog, whose EditText is the first child of
        // AppCompat's custom frame.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_my_price).performClick();
        Dialog propose = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) propose.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("10");
        ((TextView) activity.findViewById(R.id.cost)).setText("");
        click(propose, DialogInterface.BUTTON_POSITIVE);
        // The proposed 10 is added to 116.60 and also shown as a suffix: 126.60 (+10.00).
        assertEquals("126.60 UAH (+10.00)", repriced(activity));
    }
}
