/*
 * Declares what the order screen may call on its presenter. It covers starting with the settings,
 * tariffs and order, pricing and placing the order, choosing a pre-order date and time or the
 * current one, and opening the tariff choice.
 */
package org.ta.easy.orderConfirm;

import android.widget.TextView;

import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.instances.TaxiServiceTariffs;

/**
 * What the order screen asks of its presenter.
 */
public interface FPresenterOrderConfirm {
    void setRequestInvoice(boolean requestInvoice);

    void setRequestRateSelection(boolean requestRateSelection);

    void doStart(TaxiServiceSettings settings, TaxiServiceTariffs tariffs, Order order, boolean openTariffsDialog, int selectedTarrifNumber);

    void doCalculatePrice();

    void doActionCreateOrder(double bonusUse, String mComment);

    void doSaveSelectedTime(int hour, int minute);

    void doSaveSelectedDate(int year, int monthOfYear, int dayOfMonth);

    void doSetNowData();

    void doOpenDatePicker(PreOrderTime item);

    void doOpenDatePicker2(PreOrderTime item, TextView text_preOrder);

    void doOpenTariffsSelection(TaxiServiceTariffs tariffs);

    void doOpenTariffsSelection2(TaxiServiceTariffs tariffs);
}
