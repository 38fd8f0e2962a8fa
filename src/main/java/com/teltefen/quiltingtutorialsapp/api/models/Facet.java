package com.teltefen.quiltingtutorialsapp.api.models;

import java.io.Serializable;
import java.util.List;

/**
 * A filter group of a search, such as "Skill Level", with the categories found in the results.
 */
public class Facet implements Serializable {
    public String title;
    public List<Category> categories;

    /**
     * images is null for categories shown as text.
     */
    public static class Category implements Serializable {
        public String title;
        public int counter;
        public List<ApiTutorial.Image> images;
    }
}
