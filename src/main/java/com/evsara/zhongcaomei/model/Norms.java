package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Variant (norm) of a goods: price and stock count. Parsed with Gson; field names are the JSON
 * keys.
 */
public class Norms implements Serializable {
    private int id;
    private String name;
    private double price;
    private int count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }
}
