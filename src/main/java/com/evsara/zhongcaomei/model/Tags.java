/*
 * Pairs a tag name with a flag that marks it as a default choice.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Tag offered when posting.
 */
public class Tags implements Serializable {
    private String name;
    private boolean isdefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses the get prefix for a boolean, unlike the is accessors in the other models.
     */
    public boolean getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }
}
