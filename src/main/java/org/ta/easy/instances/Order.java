/*
 * A mutable holder of the order being prepared, read and changed in place by the order screen and
 * its presenter. It starts as a cash order with no comment, no chosen services and a time that is
 * not a pre-order; cost, distance and id stay 0 and status null until set.
 */
package org.ta.easy.instances;

import java.util.ArrayList;
import java.util.List;

/**
 * The order being prepared: the route, the tariff and services, payment, pre-order time and, once
 * the server has it, the price and the order's id and status.
 */
public class Order {
    public enum PaymentType {
        CASH, CASHLESS, PAY_CARD
    }

    private final List<Address> road;
    private String comment = "";
    private PreOrderTime preOrderTime = new PreOrderTime();
    /**
     * Null until a tariff is chosen; holds that tariff's car type as text.
     */
    private String tariffCar;
    /**
     * Starts empty; setTariffAdditional replaces the list, while getTariffAdditional hands out the
     * list itself.
     */
    private List<Integer> tariffAdditional = new ArrayList<>();
    private PaymentType paymentType = PaymentType.CASH;
    private boolean useBonus;
    private double cost;
    private double distance;
    private int idOrder;
    private OrderStatus status;

    public Order(List<Address> road) {
        // The route list is kept as passed, not copied, so changes through getRoad or the caller's
        // list show in the order.
        this.road = road;
    }

    public List<Address> getRoad() {
        return road;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public PreOrderTime getPreOrderTime() {
        return preOrderTime;
    }

    public void setPreOrderTime(PreOrderTime preOrderTime) {
        this.preOrderTime = preOrderTime;
    }

    public String getTariffCar() {
        return tariffCar;
    }

    public void setTariffCar(String tariffCar) {
        this.tariffCar = tariffCar;
    }

    /**
     * The ids of the chosen services; never null, and callers change it in place.
     */
    public List<Integer> getTariffAdditional() {
        return tariffAdditional;
    }

    public void setTariffAdditional(List<Integer> tariffAdditional) {
        this.tariffAdditional = tariffAdditional;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public boolean isUseBonus() {
        return useBonus;
    }

    public void setUseBonus(boolean useBonus) {
        this.useBonus = useBonus;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(int idOrder) {
        this.idOrder = idOrder;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }
}
