/*
 * Carries one figure as listed by the server. Besides the title, it holds brand name, price,
 * scale, provider, shop, sale date, an assessment text, and image addresses for thumbnail,
 * background and header. It also has a path with its size, width, height, startFrame and frames,
 * and an update time. Every field but downState has only a getter, so the listed values stay as
 * parsed and only the download state is changed by the app.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Figure of the server list, parsed from the figure endpoints; field names are the JSON keys.
 * downState is local: 0 not downloaded, 1 downloading, 2 downloaded.
 */
public class FigureMain implements Serializable {
    private int id;
    private String title;
    private String brandName;
    /**
     * price is a string, so any arithmetic must parse it first.
     */
    private String price;
    private String scale;
    private String provider;
    private String shop;
    /**
     * sell_date and updated_at stay as server strings.
     */
    private String sell_date;
    private String assessment;
    private String thumbnail;
    private String background;
    private String header;
    private String path;
    /**
     * size is a string too, not a byte count.
     */
    private String size;
    private int width;
    private int height;
    private int startFrame;
    private int frames;
    private String updated_at;
    /**
     * An int defaults to 0, so a freshly parsed figure starts as not downloaded unless its JSON
     * carries a value.
     */
    private int downState;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getPrice() {
        return price;
    }

    public String getScale() {
        return scale;
    }

    public String getProvider() {
        return provider;
    }

    public String getShop() {
        return shop;
    }

    public String getSell_date() {
        return sell_date;
    }

    public String getAssessment() {
        return assessment;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBackground() {
        return background;
    }

    public String getHeader() {
        return header;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public int getFrames() {
        return frames;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getDownState() {
        return downState;
    }

    /**
     * Only 0, 1 and 2 have a meaning per the class doc; nothing here checks the range.
     */
    public void setDownState(int downState) {
        this.downState = downState;
    }
}
