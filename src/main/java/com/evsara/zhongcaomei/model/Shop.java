/*
 * Describes a brand shop: name, logo and background, description and introduction, status, style,
 * timestamps and two product lists. Each Product may hold its Shop again, so the objects can form
 * a cycle; Java serialization writes a back-reference for an object it has already written instead
 * of recursing.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Brand shop with its carousel and single products.
 */
public class Shop implements Serializable {
    private int id;
    private String name;
    /**
     * logo and background are kept as plain strings; this class does not turn them into full
     * addresses.
     */
    private String logo;
    private String background;
    private String description;
    private String introduction;
    /**
     * status is text and style is a number; both are stored as received and not checked here.
     */
    private String status;
    private int style;
    private String created_at;
    private String updated_at;
    /**
     * Both lists stay null until their setters run, so callers must check before iterating.
     */
    private ArrayList<Product> cycProduct;
    /**
     * Declared as ArrayList, which is Serializable, so the lists travel with the shop.
     */
    private ArrayList<Product> aloneProduct;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ArrayList<Product> getCycProduct() {
        return cycProduct;
    }

    public void setCycProduct(ArrayList<Product> cycProduct) {
        this.cycProduct = cycProduct;
    }

    public ArrayList<Product> getAloneProduct() {
        return aloneProduct;
    }

    public void setAloneProduct(ArrayList<Product> aloneProduct) {
        this.aloneProduct = aloneProduct;
    }
}
