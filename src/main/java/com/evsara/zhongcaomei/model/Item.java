/*
 * Serializable model of one post as shown in lists and detail views: text, images, counts,
 * timestamps, author, comments and the users who liked it. Fields are filled through setters.
 * getUser never returns null because it substitutes a fresh User, and toString relies on that and
 * on getthumbsupUsers to build a one-line debug summary. Images are held twice, as a list of
 * ImageModel and as a map from Integer to ImageModel, and imagesCount is stored separately from
 * both.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Item implements Serializable {
    private boolean highLight;//是否高亮
    private String content="";//文字描述
    private List<ImageModel> imageModels;
    /**
     * Keys are Integers; toString reports the map's size, or 0 when the map is null.
     */
    private HashMap<Integer, ImageModel> images;//选中的图片
    private int imagesCount;//几张图片
    private int thumbsups;//多少人点赞
    private String[] tagString;//标签的数组
    private String id = "";
    private int views;//查看次数
    private String categoryId="";//分类的id
    private String created_at="";//创建时间
    private String updated_at="";//更新时间
    private String userId="";//用户id
    private List<Comment> commentList;//所有评论
    private User user;//谁发的文章
    private String thumbsupOwner="";//点赞状态
    private List<User> thumbsupUsers;//谁点赞
    /**
     * Read and written by setComments and getComments, not by the commentList accessors, although
     * both hold comment data.
     */
    private List<User> commenters;
    private int commentsCount;//评论的数量

    public boolean isHighLight() {
        return highLight;
    }

    public void setHighLight(boolean highLight) {
        this.highLight = highLight;
    }

    @Override
    public String toString() {
        // Calls getUser rather than reading user, so a missing author prints a default User
        // instead of throwing NullPointerException; tagString and the timestamps are left out.
        return "conteng:"+content+
                " categoryId:"+categoryId+
                " images-size:"+(images==null?0:images.size())+
                " imagescount:"+imagesCount+
                " user:"+getUser().toString()+
                " thumbsupUsers:"+getthumbsupUsers();
    }

    /**
     * Appends each user's toString followed by ", ", the last one included, so two users give "a,
     * b, " and a null list gives an empty string.
     */
    public String getthumbsupUsers() {
        String users="";
        if (thumbsupUsers==null){
            return users;
        }
        for (User user:thumbsupUsers){
            users=users+user.toString()+", ";
        }
        return users;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setThumbsupOwner(String thumbsupOwner) {
        this.thumbsupOwner = thumbsupOwner;
    }

    public String getThumbsupOwner() {
        return thumbsupOwner;
    }

    public void setThumbsupUsers(List<User> thumbsupUsers) {
        this.thumbsupUsers = thumbsupUsers;
    }

    public List<User> getThumbsupUsers() {
        return thumbsupUsers;
    }

    public void setImageModels(List<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }

    public List<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setImages(HashMap<Integer, ImageModel> images) {
        this.images = images;
    }

    public HashMap<Integer, ImageModel> getImages() {
        return images;
    }

    /**
     * Not derived from imageModels or images; toString prints both this count and the map size,
     * and the two may differ.
     */
    public void setImagesCount(int count) {
        this.imagesCount = count;
    }

    public int getImagesCount() {
        return this.imagesCount;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        // A new User is created on each call when none is set, so changes made to the returned
        // object are not kept.
        return this.user==null?new User():user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumbsups(int thumbsups) {
        this.thumbsups = thumbsups;
    }

    public void setTagString(String[] tagString) {
        this.tagString = tagString;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getContent() {
        return content;
    }

    public int getThumbsups() {
        return thumbsups;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String[] getTagString() {
        return tagString;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getViews() {
        return views;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Takes a list of User and stores it in commenters; commentList is not touched.
     */
    public void setComments(List<User> comments) {
        this.commenters = comments;
    }

    public List<User> getComments() {
        return commenters;
    }

    /**
     * Stored on its own; nothing here keeps it in step with commentList or commenters.
     */
    public void setCommentsCount(int count) {
        this.commentsCount = count;
    }

    public int getCommentsCount() {
        return commentsCount;
    }
}
