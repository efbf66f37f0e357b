/*
 * Holds one string id given to the constructor and read back through getId.
 */
package com.evsara.zhongcaomei.event;

public class RefreshEvent {
    String id;

    public RefreshEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
