/*
 * Carries a string id; setId returns the same event, so calls can be chained.
 */
package com.evsara.zhongcaomei.event;

public class LoadEvent {
    private String id;

    public LoadEvent(String id) {
        this.id = id;
    }

    public LoadEvent setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }
}
