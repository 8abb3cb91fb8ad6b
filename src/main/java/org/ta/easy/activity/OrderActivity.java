package org.ta.easy.activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import org.ta.easy.instances.Address;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.PreOrderTime;
import org.ta.easy.instances.TaxiServiceTariffs;
import org.ta.easy.orderConfirm.FOrderConfirmView;
import org.ta.easy.orderConfirm.FPresenterOrderConfirm;

// SKELETON: to be completed
public class OrderActivity extends AppCompatActivity implements FOrderConfirmView {
    public static class ProposePrice {
    }

    @Override public Order getOrder() { return null; }
    @Override public void doHideUsesVisa(boolean hide) { }
    @Override public void doUpdateAddressList(List<Address> road) { }
    @Override public void doPreOrderFieldVisible(int visibility) { }
    @Override public void doInsertPreOrderToField(PreOrderTime time) { }
    @Override public void doInsertCommentToField(String comment) { }
    @Override public void doFillTariffName(TaxiServiceTariffs.Tariff tariff) { }
    @Override public void doCardPaymentNeed(boolean need) { }
    @Override public void doPayCheckEnabled(String orderType) { }
    @Override public void doSwitchVisibilityProgressBar(int visibility) { }
    @Override public void doInsertCalculateInformation(boolean isPreOrder, boolean isNegative, double cost, double distance, double addingCost, String duration) { }
    @Override public void doInsertBonusToField(double a, double b, double c, double d) { }
    @Override public void doProposePriceLimit(boolean enabled, double costAdding, double costSummary, double addingPrice, double recommendedPrice) { }
    @Override public void doCalculationDistanceError() { }
    @Override public void doOrderAction(OrderAction action) { }
    @Override public void doDatePickerShow(FPresenterOrderConfirm presenter, int year, int month, int day) { }
    @Override public void get_pr_tar(Order order) { }
    @Override public void update_additional_text() { }
    @Override public void setProposePrice(double price) { }
}
