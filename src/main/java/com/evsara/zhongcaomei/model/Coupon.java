package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Coupon of the user, parsed with Gson from api/coupons (couponTemplate included); field names
 * are the JSON keys.
 */
public class Coupon implements Serializable {
    private int id;
    private String start_at;
    private String end_at;
    private CouponTemplate couponTemplate;

    public int getId() {
        return id;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public CouponTemplate getCouponTemplate() {
        return couponTemplate;
    }

    /**
     * Type 3 is a discount: priceOrdiscount is the rate paid (0.8 = 20% off) and maxPrice caps
     * the saving. Other types take priceOrdiscount off as a sum. limitPrice is the minimum order.
     */
    public static class CouponTemplate implements Serializable {
        private String name;
        private String description;
        private int type;
        private double priceOrdiscount;
        private double limitPrice;
        private double maxPrice;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getType() {
            return type;
        }

        public double getPriceOrdiscount() {
            return priceOrdiscount;
        }

        public double getLimitPrice() {
            return limitPrice;
        }

        public double getMaxPrice() {
            return maxPrice;
        }
    }
}
