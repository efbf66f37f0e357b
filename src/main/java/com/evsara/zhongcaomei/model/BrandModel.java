package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Figure brand, parsed from the figure brand list; field names are the JSON keys.
 */
public class BrandModel implements Serializable {
    private int id;
    private String name;
    private String logo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
