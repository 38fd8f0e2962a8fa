/*
 * Mirrors the tutorial JSON with top-level fields plus nested classes for the video, links, text
 * snippets, images, categories, supplies and products, all plain public fields with no logic.
 */
package com.teltefen.quiltingtutorialsapp.api.models;

import java.io.Serializable;
import java.util.List;

/**
 * One tutorial as the API sends it. Field names are the JSON names.
 */
public class ApiTutorial {
    public int id;
    public String title;
    /**
     * Dates stay as the raw API strings; nothing here parses them.
     */
    public String created_at;
    public String utm_campaign;
    public int quilt_size_length;
    public int quilt_size_width;
    public Video video;
    public List<Link> links;
    public List<Snippet> snippets;
    public List<Image> images;
    public List<Category> categories;
    /**
     * These are ApiTutorial.Supply and ApiTutorial.Product, separate from the youtube package's
     * Supply and Product that the analytics events take.
     */
    public List<Supply> supplies;
    public List<Product> products;

    public static class Video {
        public String youtube_id;
        /**
         * Duration is kept as the API's string, while the view count is a long.
         */
        public String duration;
        public long views;
    }

    public static class Link {
        public String type;
        public String title;
        public String url;
    }

    public static class Snippet {
        public String type;
        public String content;
    }

    /**
     * Serializable because facet categories hold images, and facets travel inside cached pages.
     */
    public static class Image implements Serializable {
        public String type;
        public String url;
    }

    /**
     * Of the nested classes only Image is Serializable, which facets need because they reuse it.
     */
    public static class Category {
        public String title;
        public CategoryType category_type;
        public List<Image> images;
    }

    public static class CategoryType {
        public String title;
    }

    public static class Supply {
        public String title;
        public String display_title;
        public String unit;
        public float quantity;
        public String url;
        public int main_category_id;
        public String main_category_name;
    }

    public static class Product {
        public int id;
        public String title;
        public String sku;
        public double price;
        public String type;
        public String thumbnail;
        public String url;
        public boolean in_stock;
    }
}
