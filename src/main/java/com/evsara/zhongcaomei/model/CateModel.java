package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Figure category; picId is the drawable id of its cover.
 */
public class CateModel implements Serializable {
    private int id;
    private String name;
    private int picId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }
}
