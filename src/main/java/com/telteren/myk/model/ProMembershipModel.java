/*
 * Immutable-after-construction description of one membership offer. Only the constructor assigns
 * the six strings and there are no setters, so an instance keeps its sku id, type, title, price,
 * duration and button title for life. Price and duration are kept as text and never parsed here.
 */
package com.telteren.myk.model;

public class ProMembershipModel {
    public ProMembershipModel(String skuId, String type, String title, String price, String duration, String buttonTitle) {
        this.skuId = skuId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.duration = duration;
        this.buttonTitle = buttonTitle;
    }

    private String skuId;

    private String type;

    private String title;

    public String getSkuId() {
        return skuId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDuration() {
        return duration;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    private String price;

    private String duration;

    private String buttonTitle;
}
