/*
 * Serializable model of one category: a display name, a string id and a check flag, all set and
 * read through plain accessors. Each construction also parses seven id strings from InterfaceUri
 * into int fields, so a non-numeric value there makes both constructors throw
 * NumberFormatException.
 */
package com.evsara.zhongcaomei.model;

import com.evsara.zhongcaomei.utils.InterfaceUri;

import java.io.Serializable;

public class Categories implements Serializable {
    private String name;//分类的名字
    private String id;//分类的id
    private boolean ischeck;//是选中
    /**
     * These initializers run on every construction before the constructor body, and each object
     * gets its own copy rather than shared statics.
     */
    private int cosId = Integer.parseInt(InterfaceUri.cosId);
    public int dollId = Integer.parseInt(InterfaceUri.dollId);
    public int richangId = Integer.parseInt(InterfaceUri.richangId);
    public int fushiId = Integer.parseInt(InterfaceUri.fushiId);
    public int zhoubianId = Integer.parseInt(InterfaceUri.zhoubianId);
    public int mowanId = Integer.parseInt(InterfaceUri.mowanId);
    public int aidollId = Integer.parseInt(InterfaceUri.aidollId);
    private int changeId;//模版的id
    private int picId;//封面的
    private int mainPicId;
    private int bgPicId;//背景图


    public Categories() {
    }

    public Categories(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public boolean getIscheck() {
        return this.ischeck;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getMainPicId() {
        return mainPicId;
    }

    public int getBgPicId() {
        return bgPicId;
    }

}
