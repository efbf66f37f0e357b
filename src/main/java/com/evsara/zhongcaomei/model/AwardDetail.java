/*
 * Describes one prize with an id and six strings: name, detail, path, type, value and period.
 * GashaponAccount holds one of these, so it must stay Serializable for an account to serialize.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Prize of the gashapon draw.
 */
public class AwardDetail implements Serializable {
    /**
     * id and period can be set but have no getter here; the other five fields have both.
     */
    private int id;
    private String name;
    private String detail;
    private String path;
    private String type;
    /**
     * value is a string, so any numeric use must parse it first.
     */
    private String value;
    private String period;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
