/*
 * Serializable record of one video tutorial: text and image fields, creation date, duration, view
 * count, difficulty, size, and lists of tags, link resources, supplies and products. Instances
 * come either from the nested Builder, whose createTutorial passes its collected values to the
 * full constructor, or from the no-arg constructor and plain setters. Lists are stored by
 * reference, and only getTags hands out a copy. Serializing an instance also serializes every list
 * element, so the Supply and Product objects in it must be serializable too.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tutorial implements Serializable {

    /**
     * Both date patterns use an abbreviated month and an unpadded day, and differ only in giving a
     * four-digit or a two-digit year.
     */
    private static final String DATE_FORMAT_STRING = "MMM d, yyyy";
    private static final String DATE_FORMAT_STRING_COMPRESSED = "MMM d, yy";
    private static final String DURATION_FORMAT_STRING = "m':'ss";
    private static final String SUPPLY_URL_ANCHOR = "#qt_app_land";

    private static final SimpleDateFormat durationFormat = new SimpleDateFormat(DURATION_FORMAT_STRING, Locale.US);

    /**
     * tutorialID is the number given to the Builder constructor, while id is a separate String set
     * through setId.
     */
    private int tutorialID;
    private String id;
    private String title;
    private String description;
    private String thumbnailUrl;
    private String bannerImageUrl;
    private String suppliesUrl;
    private String transcript;
    private String utmCampaign;
    private String patternUrl;
    private Date dateCreated;
    /**
     * Stored as a Date and passed through unchanged; nothing in this class formats it.
     */
    private Date duration;
    private long views;
    private String difficulty;
    /**
     * May be null, and getTags keeps a null list as null rather than returning an empty one.
     */
    private List<Tag> tags;
    private List<LinkResource> resources;
    private List<Supply> supplies;
    private List<Product> products;
    /**
     * The no-arg constructor leaves length and width at 0, while the Builder defaults both to -1
     * when they are not set.
     */
    private int length;
    private int width;

    public Tutorial() {
    }

    /**
     * Arguments are not in field order: patternUrl comes before suppliesUrl, and id follows them.
     * With this many String parameters a swapped argument still compiles, so createTutorial must
     * be kept in step with this order.
     */
    public Tutorial(int tutorialID, String title, String description, String thumbnailUrl, String bannerImageUrl, String patternUrl, String suppliesUrl, String id, Date dateCreated, Date duration, long views, String difficulty, String transcript, String utmCampaign, List<Tag> tags, List<LinkResource> resources, List<Supply> supplies, List<Product> products, int length, int width) {
        this.tutorialID = tutorialID;
        this.title = title;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.bannerImageUrl = bannerImageUrl;
        this.patternUrl = patternUrl;
        this.suppliesUrl = suppliesUrl;
        this.id = id;
        this.dateCreated = dateCreated;
        this.duration = duration;
        this.views = views;
        this.difficulty = difficulty;
        this.transcript = transcript;
        this.utmCampaign = utmCampaign;
        // Lists are kept as given, so later changes the caller makes to them show up in this
        // tutorial.
        this.tags = tags;
        this.resources = resources;
        this.supplies = supplies;
        this.products = products;
        this.length = length;
        this.width = width;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getPatternUrl() {
        return patternUrl;
    }

    public void setPatternUrl(String patternUrl) {
        this.patternUrl = patternUrl;
    }

    public List<Tag> getTags() {
        // Each call returns a new ArrayList, so adding or removing through the result leaves this
        // tutorial's list unchanged; the Tag objects themselves are still shared.
        return tags != null ? new ArrayList<>(tags) : null;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public void setUtmCampaign(String utmCampaign) {
        this.utmCampaign = utmCampaign;
    }

    public int getTutorialID() {
        return tutorialID;
    }

    public void setTutorialID(int tutorialID) {
        this.tutorialID = tutorialID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSuppliesUrl() {
        return suppliesUrl;
    }

    public void setSuppliesUrl(String suppliesUrl) {
        this.suppliesUrl = suppliesUrl;
    }

    public String getTranscript() {
        return transcript;
    }

    public void setTranscript(String transcript) {
        this.transcript = transcript;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * A fresh formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
     * between callers. Locale.US keeps English month abbreviations whatever the device language.
     * dateCreated must be set before this is called.
     */
    public String getFormattedDateString(boolean compress) {
        SimpleDateFormat formatter;

        if (compress) {
            formatter = new SimpleDateFormat(DATE_FORMAT_STRING_COMPRESSED, Locale.US);
        } else {
            formatter = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.US);
        }
        return formatter.format(dateCreated);
    }

    public String getFormattedDateString() {
        // Defaults to the full four-digit year.
        return getFormattedDateString(false);
    }


    public Date getDuration() {
        return duration;
    }

    public void setDuration(Date duration) {
        this.duration = duration;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Unlike getTags, this returns the stored list itself, so changes made by callers alter this
     * tutorial; the same holds for supplies and products.
     */
    public List<LinkResource> getResources() {
        return resources;
    }

    public void setResources(List<LinkResource> resources) {
        this.resources = resources;
    }

    public List<Supply> getSupplies() {
        return supplies;
    }

    public void setSupplies(List<Supply> supplies) {
        this.supplies = supplies;
    }

    /**
     * Collects values for a Tutorial, with one setter per value, most of which return the builder
     * for chaining. Fields that are never set stay null or 0, except resources, which starts as an
     * empty list, and width and length, which start at -1.
     */
    public static class Builder {

        private int tutorialID;
        private String title;
        private String description;
        private String thumbnailUrl;
        private String patternUrl;
        private String suppliesURL;
        private String transcript;
        private String utmCampaign;
        private String bannerImageUrl;
        private String id;
        private Date dateCreated;
        private Date duration;
        private long views;
        private String difficulty;
        private List<Tag> tags;
        private List<LinkResource> resources;
        private List<Supply> supplies;
        private List<Product> products;
        private int width = -1;
        private int length = -1;


        public Builder(int tutorialID) {
            this.tutorialID = tutorialID;
            // Because resources starts as an empty list, a tutorial built without setResources has
            // a non-null resources list; setResources can still replace it with null.
            resources = new ArrayList<>();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setPatternUrl(String patternUrl) {
            this.patternUrl = patternUrl;
            return this;
        }

        public Builder setSuppliesURL(String suppliesURL) {
            this.suppliesURL = suppliesURL;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setDateCreated(Date dateCreated) {
            this.dateCreated = dateCreated;
            return this;
        }

        public Builder setUtmCampaign(String utmCampaign) {
            this.utmCampaign = utmCampaign;
            return this;
        }

        public Builder setTags(List<Tag> tags) {
            this.tags = tags;
            return this;
        }

        public Builder setResources(List<LinkResource> resources) {
            this.resources = resources;
            return this;
        }

        public Builder setBannerImageUrl(String bannerImageUrl) {
            this.bannerImageUrl = bannerImageUrl;
            return this;
        }

        public Builder setSupplies(List<Supply> supplies) {
            this.supplies = supplies;
            return this;
        }

        public Builder setProducts(List<Product> products) {
            this.products = products;
            return this;
        }

        /**
         * Returns nothing, so it cannot be chained; call it and setDifficulty as separate
         * statements on the builder.
         */
        public void setTranscript(String transcript) {
            this.transcript = transcript;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public Builder setDuration(Date duration) {
            this.duration = duration;
            return this;
        }

        public Builder setViews(long views) {
            this.views = views;
            return this;
        }

        /**
         * Each call builds a new Tutorial, but every tutorial built this way shares this builder's
         * list objects.
         */
        public Tutorial createTutorial() {
            return new Tutorial(tutorialID, title, description, thumbnailUrl, bannerImageUrl, patternUrl, suppliesURL, id, dateCreated, duration, views, difficulty, transcript, utmCampaign, tags, resources, supplies, products, length, width);
        }
    }
}
