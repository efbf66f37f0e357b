/*
 * Holds one account and its profile as plain fields with matching getters and setters. No method
 * checks, copies or derives a value, so whatever the server JSON or a caller puts in comes back
 * out unchanged. Under Gson's default naming the field names are also the JSON keys, which is why
 * some of them keep underscores. The password can be set but has no getter. Because it is
 * transient, both Gson and Java serialization skip it, so a User read back from the preferences or
 * from an Intent has a null password.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.List;

/**
 * User account and profile. Stored as Gson JSON in the preferences and passed in Intents.
 */
public class User implements Serializable {
    private String id;
    private String username;
    // Not written into the user JSON that the app saves.
    private transient String password;
    private String token;
    private String uptoken;
    private String nickname;
    private String headimg;
    private String gender;
    /**
     * gender and sex are stored separately, and nothing here keeps them in agreement.
     */
    private String sex;
    private String lv;
    private String location;
    private String qianming;
    private String xingzuo;
    private String aihao;
    private String[] interests;
    private String background;
    private String mainBackground;
    /**
     * Every element must also be Serializable, or passing the User in an Intent fails.
     */
    private List<ImageModel> backgrounds;
    /**
     * This is a primitive, so a JSON without this key leaves it false.
     */
    private boolean followed;
    /**
     * created_at and updated_at keep the JSON key spelling. Renaming either one changes the key
     * Gson writes and reads, so users saved before the rename would load with these fields null.
     */
    private String created_at;
    private String updated_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getQianming() {
        return qianming;
    }

    public void setQianming(String qianming) {
        this.qianming = qianming;
    }

    public String getXingzuo() {
        return xingzuo;
    }

    public void setXingzuo(String xingzuo) {
        this.xingzuo = xingzuo;
    }

    public String getAihao() {
        return aihao;
    }

    public void setAihao(String aihao) {
        this.aihao = aihao;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this User.
     */
    public String[] getInterests() {
        return interests;
    }

    public void setInterests(String[] interests) {
        this.interests = interests;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getMainBackground() {
        return mainBackground;
    }

    public void setMainBackground(String mainBackground) {
        this.mainBackground = mainBackground;
    }

    public List<ImageModel> getBackgrounds() {
        return backgrounds;
    }

    public void setBackgrounds(List<ImageModel> backgrounds) {
        this.backgrounds = backgrounds;
    }

    public boolean getFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
