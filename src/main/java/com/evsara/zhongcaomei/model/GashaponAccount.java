/*
 * Groups one user's draw account: the account id and user id, the point, gashapon and exp
 * counters, the won AwardDetail, and the addressee, mobile and address used for shipping it.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Gashapon account of a user: points, draws left, won prize and shipping details.
 */
public class GashaponAccount implements Serializable {
    /**
     * id, userId and exp have setters but no getters here.
     */
    private int id;
    private int userId;
    private int point;
    private int gashapon;
    private int exp;
    /**
     * award is null until a prize is set, so callers must check it before reading its fields.
     */
    private AwardDetail award;
    private String addressee;
    private String mobile;
    /**
     * The address is a single string here, unlike the split fields of the Address model.
     */
    private String address;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getGashapon() {
        return gashapon;
    }

    public void setGashapon(int gashapon) {
        this.gashapon = gashapon;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public AwardDetail getAward() {
        return award;
    }

    public void setAward(AwardDetail award) {
        this.award = award;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
