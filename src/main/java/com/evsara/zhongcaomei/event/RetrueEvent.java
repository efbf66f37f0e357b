/*
 * Holds one string id given to the constructor and read back through getId.
 */
package com.evsara.zhongcaomei.event;

public class RetrueEvent {
    String id;

    public RetrueEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
