/*
 * Describes a brand product: title, price and promo price as text, purchase link, recommendation,
 * a carousel flag, the owning shop both as an id and as a Shop, and a main image plus a list of
 * images. Shop also holds Product lists, so the two can reference each other.
 */
package com.evsara.zhongcaomei.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Brand product with its shop and images.
 */
public class Product implements Serializable {
    private int id;
    private String title;
    /**
     * Prices are text, kept exactly as received, so they must be parsed before price and
     * promoPrice can be compared.
     */
    private String price;
    private String promoPrice;
    private String purchaseLink;
    private String recommendation;
    private String nick;
    private boolean carousel;
    /**
     * shopId and shop are set separately; nothing here keeps shop.getId() equal to shopId.
     */
    private int shopId;
    private Shop shop;
    private ImageModel imageModel;
    private ArrayList<ImageModel> imageModels;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(String promoPrice) {
        this.promoPrice = promoPrice;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }

    public void setPurchaseLink(String purchaseLink) {
        this.purchaseLink = purchaseLink;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    /**
     * nick has a setter only and cannot be read back from this class.
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isCarousel() {
        return carousel;
    }

    public void setCarousel(boolean carousel) {
        this.carousel = carousel;
    }

    /** As text: the detail screen hands it on as ShopMainActivity's "shopid" string extra. */
    public String getShopId() {
        // Converts on each call: an id of 42 gives "42", and an unset id gives "0".
        return String.valueOf(shopId);
    }

    /**
     * Takes an int while getShopId returns a String, so the value is stored as a number and
     * converted only when read.
     */
    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public ArrayList<ImageModel> getImageModels() {
        return imageModels;
    }

    public void setImageModels(ArrayList<ImageModel> imageModels) {
        this.imageModels = imageModels;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
