/*
 * Holds one shop product as a Serializable value. Every field is set once by the constructor, and
 * only the title, type, thumbnail, store link and stock flag are read back through getters. No
 * method here changes a field after construction.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

/**
 * A shop product shown beside a tutorial. Type "primary" marks the fabrics; any other type is a
 * secondary product.
 */
public class Product implements Serializable {

    private int id;
    private String title;
    private String sku;
    private double price;
    private String type;
    private String thumbnailUrl;
    private String storeUrl;
    /**
     * Read through isInStock. Only the constructor sets it.
     */
    private boolean inStock;

    /**
     * Stores each argument as given, with no null or range checks. A null title, type or URL
     * therefore reaches the getters unchanged.
     */
    public Product(int id, String title, String sku, double price, String type, String thumbnailUrl, String storeUrl, boolean inStock) {
        this.id = id;
        this.title = title;
        this.sku = sku;
        this.price = price;
        this.type = type;
        this.thumbnailUrl = thumbnailUrl;
        this.storeUrl = storeUrl;
        this.inStock = inStock;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public boolean isInStock() {
        return inStock;
    }
}
