/*
 * Links a brand-page entry to what it recommends: an image path plus the recommended item's id and
 * type, with server timestamps. Only path and recommendationId can be read back.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Recommended entry of the brand page.
 */
public class RecommentProduct implements Serializable {
    private int id;
    private String path;
    /**
     * recommendationId alone does not say what kind of item it names; recommendationType, set
     * separately, is the only field that does.
     */
    private int recommendationId;
    private String recommendationType;
    private String created_at;
    private String updated_at;

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRecommendationId() {
        return recommendationId;
    }

    public void setRecommendationId(int recommendationId) {
        this.recommendationId = recommendationId;
    }

    public void setRecommendationType(String recommendationType) {
        this.recommendationType = recommendationType;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
