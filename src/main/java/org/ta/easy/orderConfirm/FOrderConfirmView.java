/*
 * Declares the calls an order-confirmation screen must answer. It hands out the order being
 * confirmed and takes the route, pre-order time, comment, tariff, payment options, progress state
 * and the results of a price calculation to show.
 */
package org.ta.easy.orderConfirm;

import java.util.List;

import org.ta.easy.instances.Address;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiServiceTariffs;

/**
 * What the presenter asks of the order screen.
 */
public interface FOrderConfirmView {
    enum OrderAction {
        OPEN_ORDER, FAIL_ORDER
    }

    Order getOrder();

    void doHideUsesVisa(boolean hide);

    void doUpdateAddressList(List<Address> road);

    void doPreOrderFieldVisible(int visibility);

    void doInsertPreOrderToField(PreOrderTime time);

    void doInsertCommentToField(String comment);

    void doFillTariffName(TaxiServiceTariffs.Tariff tariff);

    void doCardPaymentNeed(boolean need);

    void doPayCheckEnabled(String orderType);

    void doSwitchVisibilityProgressBar(int visibility);

    void doInsertCalculateInformation(boolean isPreOrder, boolean isNegative, double cost, double distance, double addingCost, String duration);

    /**
     * The four amounts come in the same order as those of CalculateRoad's onBonus: full, sale,
     * minute, distance.
     */
    void doInsertBonusToField(double costAddingFull, double costAddingSale, double costAddingMinute, double costAddingDistance);

    /**
     * Its parameters follow, in order, those of CalculateRoad's onProposePrice.
     */
    void doProposePriceLimit(boolean enabled, double costAdding, double costSummary, double addingPrice, double recommendedPrice);

    void doCalculationDistanceError();

    void doOrderAction(OrderAction action);

    void doDatePickerShow(FPresenterOrderConfirm presenter, int year, int month, int day);

    void get_pr_tar(Order order);

    void update_additional_text();

    void setProposePrice(double price);
}
