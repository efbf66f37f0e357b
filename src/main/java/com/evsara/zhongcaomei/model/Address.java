/*
 * Holds one delivery address: the receiver's name and phone number, and the place split into
 * province, city, zone and block. There are no setters, so the values only come in when the object
 * is parsed.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Delivery address, parsed with Gson from the address endpoints; field names are the JSON keys.
 */
public class Address implements Serializable {
    private int id;
    private String userId;
    private String consignee;
    private String phonenum;
    private String province;
    private String city;
    private String zone;
    private String block;
    /**
     * defalut says whether this is the user's default address; isdefalut reads it.
     */
    private boolean defalut;

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getBlock() {
        return block;
    }

    public boolean isdefalut() {
        return defalut;
    }
}
