/*
 * Carries one draw's outcome to whoever shows it: a won flag, the award's detail, and point and
 * gashapon counts, each beside a running total.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Result of one gashapon draw.
 */
public class GashaponAward implements Serializable {
    /**
     * Only awarded, awardDetail and totalPoint can be read back, through isAwarded, getAwardDetail
     * and getTotalPoint; userId, point, gashapon and totalGashapon have setters only.
     */
    private int userId;
    private boolean awarded;
    private AwardDetail awardDetail;
    private int point;
    private int totalPoint;
    private int gashapon;
    private int totalGashapon;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isAwarded() {
        return awarded;
    }

    public void setAwarded(boolean awarded) {
        this.awarded = awarded;
    }

    public AwardDetail getAwardDetail() {
        return awardDetail;
    }

    public void setAwardDetail(AwardDetail awardDetail) {
        this.awardDetail = awardDetail;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setGashapon(int gashapon) {
        this.gashapon = gashapon;
    }

    public void setTotalGashapon(int totalGashapon) {
        this.totalGashapon = totalGashapon;
    }
}
