package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Image stored on the server. Gson writes it back in upload requests, so the field names are
 * the JSON keys and id is not the first field (callers cut ",\"id\":0" out of the JSON).
 */
public class ImageModel implements Serializable {
    private String path;
    private int width;
    private int height;
    private String type;
    private String name;
    private int order;
    private int id;
    private int imageableId;
    private String imageableType;
    private boolean active;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageableId(int imageableId) {
        this.imageableId = imageableId;
    }

    public void setImageableType(String imageableType) {
        this.imageableType = imageableType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
