/*
 * Carries a string id that can be replaced later; setId returns this, so calls can be chained.
 */
package com.evsara.zhongcaomei.event;

public class ScrollEvent {
    String id;

    public ScrollEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ScrollEvent setId(String id) {
        this.id = id;
        return this;
    }
}
