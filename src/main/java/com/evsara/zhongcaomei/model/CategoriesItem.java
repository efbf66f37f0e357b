/*
 * Serializable model of one post in a category, holding content, counts and ids as strings plus a
 * tag array. Fields start as empty strings and an empty array, so getters return non-null values
 * until a setter or the full constructor stores something else.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

public class CategoriesItem implements Serializable {
    private String content="";
    private String thumbsups="";
    private String views="";
    private String[] tags = new String[] {};
    private String id="";
    private String categoriesId="";

    public CategoriesItem() {
    }

    /**
     * Stores every argument as given, null included, and keeps the caller's tags array itself, so
     * later changes to that array show through getTags.
     */
    public CategoriesItem(String content, String thumbsups, String views, String[] tags, String id, String categoriesId) {
        this.content = content;
        this.thumbsups = thumbsups;
        this.views = views;
        this.tags = tags;
        this.id = id;
        this.categoriesId = categoriesId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setThumbsups(String thumbsups) {
        this.thumbsups = thumbsups;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoriesId(String categoriesId) {
        this.categoriesId = categoriesId;
    }

    public String getContent() {
        return content;
    }

    public String getThumbsups() {
        return thumbsups;
    }

    public String getId() {
        return id;
    }

    public String getCategoriesId() {
        return categoriesId;
    }

    public String[] getTags() {
        return tags;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }
}
