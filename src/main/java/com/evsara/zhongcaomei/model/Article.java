/*
 * Carries one article: title, note, body content, a link, type, zone, an active flag, album and
 * author ids, the author User, a thumbnail ImageModel and three server time strings. Because it is
 * Java-serialized to travel as an extra, every object it refers to must be Serializable as well,
 * or passing it fails.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Article of the article list, filled by HttpHelp and passed to ArticleDetailActivity as an extra.
 */
public class Article implements Serializable {
    /**
     * id, type, zone, active, albumId, authorId, author and the three time strings have only
     * setters here, so readers of an Article get just title, note, content, href and thumbnail.
     */
    private int id;
    private String title;
    private String note;
    private String content;
    private String href;
    private String type;
    private String zone;
    private boolean active;
    private int albumId;
    private int authorId;
    private User author;
    /**
     * thumnail is a whole ImageModel, not a path string.
     */
    private ImageModel thumnail;
    private String top_at;
    private String created_at;
    /**
     * updateed_at keeps that spelling; it is the name its setter uses.
     */
    private String updateed_at;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public ImageModel getThumnail() {
        return thumnail;
    }

    public void setThumnail(ImageModel thumnail) {
        this.thumnail = thumnail;
    }

    public void setTop_at(String top_at) {
        this.top_at = top_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdateed_at(String updateed_at) {
        this.updateed_at = updateed_at;
    }
}
