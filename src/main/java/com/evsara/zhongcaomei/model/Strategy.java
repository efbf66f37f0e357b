package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.List;

/**
 * Strategy with its goods (miscs), parsed with Gson; field names are the JSON keys.
 */
public class Strategy implements Serializable {
    private int id;
    private String text;
    private String description;
    private ImageModel thumbnail;
    private List<GoodsModel> miscs;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public ImageModel getThumbnail() {
        return thumbnail;
    }

    public List<GoodsModel> getMiscs() {
        return miscs;
    }
}
