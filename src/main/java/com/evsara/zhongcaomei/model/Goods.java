/*
 * Describes one shop item: text and HTML detail, prices, active and collection flags, a thumbnail
 * and its norms. Order and Shoppingcart embed it, so it travels inside them when they are
 * serialized.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.List;

/**
 * Shop goods, filled by TradeRequest or parsed with Gson (field names are the JSON keys).
 */
public class Goods implements Serializable {
    private int id;
    private String name;
    private String note;
    private String html;
    private String type;
    private String storeId;
    /**
     * Prices are doubles, so sums of price, originalPrice and shipment can carry binary rounding
     * error; nothing here rounds them.
     */
    private double price;
    private double originalPrice;
    private double shipment;
    private boolean active;
    private boolean iscollection;
    /**
     * The key is spelled thumnail; renaming the field to the usual spelling would leave it
     * unfilled when parsed.
     */
    private ImageModel thumnail;
    /**
     * Stays null when the source gives no norms, so callers that iterate it must check for null
     * first.
     */
    private List<Norms> norms;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getShipment() {
        return shipment;
    }

    public void setShipment(double shipment) {
        this.shipment = shipment;
    }

    /**
     * Order.isinvalid reads this flag through each cart line to decide whether an unpaid order can
     * still be paid.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Named after the field rather than as isIscollection; Gson works on fields, so the accessor
     * name does not affect parsing.
     */
    public boolean iscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }

    public ImageModel getThumnail() {
        return thumnail;
    }

    public void setThumnail(ImageModel thumnail) {
        this.thumnail = thumnail;
    }

    public List<Norms> getNorms() {
        return norms;
    }

    public void setNorms(List<Norms> norms) {
        this.norms = norms;
    }
}
