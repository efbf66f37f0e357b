/*
 * Pairs a search text with an action code for the saved search history.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Search history entry, stored with Gson by XmlHelp.
 */
public class SearchTag implements Serializable {
    /**
     * Renaming either field changes the stored JSON keys, so entries saved earlier would load with
     * that value unset.
     */
    private String content;
    private int action;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
