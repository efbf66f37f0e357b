/*
 * Describes one theme: text, description, content with its type, a path, an active flag and an
 * order id, the ids and content of linked topics, a like count with the user's own like, a comment
 * count and timestamps. Several fields have setters only and can be written but not read back
 * here.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Theme (activity, topic or strategy), filled by HttpHelp and stored with Gson by XmlHelp.
 */
public class Theme implements Serializable {
    /**
     * Renaming any field changes the stored JSON keys, so themes saved earlier would load with
     * that field at its default.
     */
    private int id;
    private String text;
    private String description;
    private String content;
    private String contentType;
    private String type;
    private String path;
    private boolean active;
    private int orderId;
    /**
     * Topic ids are kept as one string; splitting it is left to whoever reads it.
     */
    private String topicids;
    private String topicContent;
    /**
     * thumbsups and thumbsupOwner are set separately; changing one does not adjust the other.
     */
    private int thumbsups;
    private boolean thumbsupOwner;
    private int commentsNum;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * content, type, active, orderId and topicContent can only be set through their setters, not
     * read back.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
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

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTopicids() {
        return topicids;
    }

    public void setTopicids(String topicids) {
        this.topicids = topicids;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public int getThumbsups() {
        return thumbsups;
    }

    public void setThumbsups(int thumbsups) {
        this.thumbsups = thumbsups;
    }

    public boolean isThumbsupOwner() {
        return thumbsupOwner;
    }

    public void setThumbsupOwner(boolean thumbsupOwner) {
        this.thumbsupOwner = thumbsupOwner;
    }

    public int getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(int commentsNum) {
        this.commentsNum = commentsNum;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * updated_at is the only timestamp that can be read; created_at has a setter only.
     */
    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
