/*
 * Holds one comment and its thread. It records the text, the item it belongs to and the author,
 * both as userId and as a User. A reply also records the replied-to user, their nickname and
 * replyId. Through nestedComments the type contains itself, so a whole reply tree serializes
 * together with its root.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Comment on an item. nestedComments holds the replies, replyeer the user replied to.
 */
public class Comment implements Serializable {
    /**
     * Ids here are strings, unlike the int ids of most other models.
     */
    private String id;
    private String content;
    private String itemId;
    private String userId;
    private User user;
    private User replyeer;
    /**
     * replyNickName starts as the empty string rather than null, so code that shows it needs no
     * null check unless a null is set explicitly.
     */
    private String replyNickName = "";
    /**
     * replyId, instId and instModel have setters but no getters in this class.
     */
    private String replyId;
    private int instId;
    private String instModel;
    /**
     * Both time fields stay as the server's strings and must be parsed before any comparison.
     */
    private String created_at;
    private String updated_at;
    /**
     * Declared as ArrayList, a Serializable list type; it stays null until set, so readers must
     * check before iterating.
     */
    private ArrayList<Comment> nestedComments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getReplyeer() {
        return replyeer;
    }

    public void setReplyeer(User replyeer) {
        this.replyeer = replyeer;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setInstId(int instId) {
        this.instId = instId;
    }

    public void setInstModel(String instModel) {
        this.instModel = instModel;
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

    public ArrayList<Comment> getNestedComments() {
        return nestedComments;
    }

    public void setNestedComments(ArrayList<Comment> nestedComments) {
        this.nestedComments = nestedComments;
    }
}
