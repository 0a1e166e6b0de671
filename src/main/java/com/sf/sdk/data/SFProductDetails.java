/*
 * A plain holder for one priced product, filled through setters. Only the product id, currency and
 * price can be read back; type, name, title, description and formatted price are set but have no
 * getter here.
 */
package com.sf.sdk.data;

/**
 * A store product with its price in the user's local currency (price in currency units, e.g.
 * 0.99).
 */
public class SFProductDetails {
    private String productId;
    private String productType;
    private String name;
    private String title;
    private String description;
    private String currency;
    /**
     * 0.0 until setPrice is called, so from this value alone an unset price cannot be told apart
     * from a price of zero.
     */
    private double price;
    private String formattedPrice;

    public String getProductId() {
        return productId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPrice() {
        return price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
