/*
 * Carries one notification: its text and read flag, the author as both an id and a User object,
 * the id of the item, activity, figure or reply it refers to, an image path and the server
 * timestamps.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Notification of the message list; type tells what it points at.
 */
public class Messages implements Serializable {
    private int id;
    private String type;
    private String content;
    /**
     * Has a setter only, so the read state can be stored but this class offers no way to read it
     * back.
     */
    private boolean read;
    private int authorId;
    /**
     * authorInfo and authorId are set separately; nothing here keeps the User object matching the
     * id.
     */
    private User authorInfo;
    private int itemId;
    private int activityId;
    private int figureId;
    private int replyId;
    private String imagePath;
    /**
     * Timestamps stay as the server's strings under snake_case names, unlike the camelCase fields
     * beside them.
     */
    private String created_at;
    private String updated_at;

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public User getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(User authorInfo) {
        this.authorInfo = authorInfo;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getFigureId() {
        return figureId;
    }

    public void setFigureId(int figureId) {
        this.figureId = figureId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
