/*
 * Describes one line of a cart or order: the chosen goods and norm, each as an id and as an
 * object, a count, a state, express data and a chosen flag. Order.isinvalid reads each line's
 * goods to decide whether an unpaid order can still be paid.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Cart line (also an order line): goods, chosen norm, count and express data.
 */
public class Shoppingcart implements Serializable {
    private int id;
    /**
     * goodId and normId sit beside goods and norms; setting one does not update the other, so
     * callers must keep them in step.
     */
    private int goodId;
    private int normId;
    private int count;
    private int state;
    /**
     * expressId is text while expressCode is a number, and the two are set separately.
     */
    private String expressId;
    private int expressCode;
    /**
     * Read through ischoose(), which is named after the field rather than as a bean getter.
     */
    private boolean ischoose;
    private Goods goods;
    private Norms norms;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public int getNormId() {
        return normId;
    }

    public void setNormId(int normId) {
        this.normId = normId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * state has a setter only and cannot be read back here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public int getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(int expressCode) {
        this.expressCode = expressCode;
    }

    public boolean ischoose() {
        return ischoose;
    }

    public void setIschoose(boolean ischoose) {
        this.ischoose = ischoose;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public Norms getNorms() {
        return norms;
    }

    public void setNorms(Norms norms) {
        this.norms = norms;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
