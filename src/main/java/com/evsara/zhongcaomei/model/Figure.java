/*
 * Holds one downloaded figure as stored locally. It keeps its own id, the server's fid and the
 * cabinet cid, plus order, name, title and type. Its file locations are path, previewPath and
 * thumbnailPath, with a downUrl to fetch from. It also stores raw thumbnail and preIndex bytes and
 * the ints width, height, num, startFrame and state. Each field has only a getter and a setter, so
 * any rule about the values lives in the code that fills and reads the row.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Downloaded figure row of DatabaseManager. fid is the server id (FigureMain.getId()), cid the
 * cabinet.
 */
public class Figure implements Serializable {
    /**
     * id is the row's own key and is separate from fid.
     */
    private int id;
    private int fid;
    private int cid;
    /**
     * order is only stored here; nothing in this class sorts by it.
     */
    private int order;
    private String name;
    private String title;
    private String type;
    private String path;
    private String downUrl;
    private String previewPath;
    private String thumbnailPath;
    /**
     * The thumbnail image is kept as bytes in the object itself, next to thumbnailPath.
     */
    private byte[] thumbnail;
    /**
     * preIndex is raw bytes as well and is not interpreted here.
     */
    private byte[] preIndex;
    private int width;
    private int height;
    private int num;
    private int startFrame;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns the stored array itself, not a copy, so changing it changes this Figure.
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Keeps the caller's array as is, so later changes by the caller show up here.
     */
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public byte[] getPreIndex() {
        return preIndex;
    }

    /**
     * Like setThumbnail, this keeps the caller's array without copying it.
     */
    public void setPreIndex(byte[] preIndex) {
        this.preIndex = preIndex;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
