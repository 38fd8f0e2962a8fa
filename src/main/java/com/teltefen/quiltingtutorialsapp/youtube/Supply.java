/*
 * Carries one tutorial supply as a Serializable value: what it is, how much of it in which unit,
 * and where to buy it. The constructor sets the values once, and they are read through four
 * getters.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

/**
 * A supply a tutorial needs, such as 2 yards of batting, with the shop link for it.
 */
public class Supply implements Serializable {

    private String title;
    private String unit;
    /**
     * A float, so amounts with a fraction, such as 1.5, fit. It reads together with unit.
     */
    private float quantity;
    private String url;
    private int mainCategoryId;
    private String mainCategoryName;

    /**
     * Takes every value as given, with no checks, so a null unit or url reaches the getters
     * unchanged.
     */
    public Supply(String title, String unit, float quantity, String url, int mainCategoryId, String mainCategoryName) {
        this.title = title;
        this.unit = unit;
        this.quantity = quantity;
        this.url = url;
        this.mainCategoryId = mainCategoryId;
        this.mainCategoryName = mainCategoryName;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public float getQuantity() {
        return quantity;
    }

    public String getUrl() {
        return url;
    }
}
