/*
 * Plain holder with a getter and setter for each of its four fields: id, name, orderid and
 * figureNum.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Local figure cabinet row of DatabaseManager.
 */
public class Cabinet implements Serializable {
    private int id;
    private String name;
    private int orderid;
    /**
     * figureNum is stored on the object and is not counted from Figure rows here, so whoever
     * changes a cabinet's figures must update it.
     */
    private int figureNum;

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

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getFigureNum() {
        return figureNum;
    }

    public void setFigureNum(int figureNum) {
        this.figureNum = figureNum;
    }
}
