/*
 * Models an order as its state, payment data, price parts, address and the cart lines bought.
 * isinvalid walks those lines and their goods to tell whether an unpaid order can no longer be
 * paid. Order, Shoppingcart, Goods, Norms and ImageModel are all Serializable, so the whole graph
 * can be passed as one extra.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Order with its cart lines, filled by TradeRequest and passed to the order screens as an extra.
 */
public class Order implements Serializable {
    private int id;
    private String oid;
    private int state;
    private boolean paid;
    private String paid_at;
    private String payId;
    private String payType;
    /**
     * price, goodprice, discount and shipment are stored as given; this class never adds them up
     * or checks that they agree.
     */
    private double price;
    private double goodprice;
    private double discount;
    private double shipment;
    private int couponId;
    private String address;
    private String created_at;
    private String updated_at;
    /**
     * Declared as ArrayList, which is Serializable, so this field does not stop the order from
     * being serialized.
     */
    private ArrayList<Shoppingcart> shoppingcarts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getPaid_at() {
        return paid_at;
    }

    public void setPaid_at(String paid_at) {
        this.paid_at = paid_at;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getGoodprice() {
        return goodprice;
    }

    public void setGoodprice(double goodprice) {
        this.goodprice = goodprice;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getShipment() {
        return shipment;
    }

    public void setShipment(double shipment) {
        this.shipment = shipment;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<Shoppingcart> getShoppingcarts() {
        return shoppingcarts;
    }

    public void setShoppingcarts(ArrayList<Shoppingcart> shoppingcarts) {
        this.shoppingcarts = shoppingcarts;
    }

    /**
     * An unpaid order can no longer be paid once one of its goods has gone inactive.
     */
    public boolean isinvalid() {
        // A paid order is never invalid, and a null line list leaves nothing to check, so both
        // cases give false.
        if (paid || shoppingcarts == null) {
            return false;
        }
        for (Shoppingcart shoppingcart : shoppingcarts) {
            // A line without goods is skipped, not treated as inactive. Example: with two lines
            // where the first goods is active and the second inactive, the method returns true on
            // the second pass.
            if (shoppingcart.getGoods() != null && !shoppingcart.getGoods().isActive()) {
                return true;
            }
        }
        // Reached when every line that has goods is active, or when the list is empty.
        return false;
    }
}
