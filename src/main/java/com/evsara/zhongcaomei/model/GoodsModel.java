/*
 * Read-only holder of one recommended item in a strategy: title, description, nick, price,
 * purchase link and thumbnails. It has no setters, so only the parser fills it.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.List;

/**
 * Recommended misc goods of a strategy, parsed with Gson; field names are the JSON keys.
 */
public class GoodsModel implements Serializable {
    private int id;
    private String title;
    private String description;
    private String nick;
    /**
     * Kept as text, exactly as received, and must be parsed before any arithmetic.
     */
    private String price;
    private String purchaseLink;
    private List<ImageModel> thumbnail;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getNick() {
        return nick;
    }

    public String getPrice() {
        return price;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }

    public List<ImageModel> getThumbnail() {
        return thumbnail;
    }
}
