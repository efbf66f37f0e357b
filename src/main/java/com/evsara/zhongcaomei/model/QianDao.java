/*
 * Holds a sign-in response: the signed days, last, point beside a running totalPoint, and a
 * message text.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Daily sign-in result; days are the signed days of the month.
 */
public class QianDao implements Serializable {
    /**
     * Null until setDays is called.
     */
    private int[] days;
    private int last;
    private int point;
    private int totalPoint;
    private String text;

    public int[] getDays() {
        return days;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getDays.
     */
    public void setDays(int[] days) {
        this.days = days;
    }

    public int getLast() {
        return last;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public int getPoint() {
        return point;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
