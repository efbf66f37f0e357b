/*
 * Carries the fields of one version record: id and no can only be set, while versionCode, info,
 * path and forceUpdate are read back through getters. versionCode is a primitive int and
 * forceUpdate a primitive boolean, so a record that lacks them reads as 0 and false.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;

/**
 * Latest app version offered by the server.
 */
public class Version implements Serializable {
    private String id;
    private String no;
    private int versionCode;
    private String info;
    private String path;
    private boolean forceUpdate;

    public void setId(String id) {
        this.id = id;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
