/*
 * Turns API response models into the app's Tutorial, Supply, Product and Sorting objects and
 * reshapes search metadata. The full tutorial conversion reads links, snippets, images and
 * categories by their type strings and routes each to a builder field, while the search conversion
 * copies only the flat fields a search hit carries. The client calls these static methods from its
 * response converters, so they run on whatever response data arrives.
 */
package com.teltefen.quiltingtutorialsapp.api;

import com.teltefen.quiltingtutorialsapp.api.models.ApiTutorial;
import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.api.models.SearchResponse;
import com.teltefen.quiltingtutorialsapp.api.models.SortingOption;
import com.teltefen.quiltingtutorialsapp.youtube.LinkResource;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Sorting;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tag;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.google.api.client.util.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TutorialConverter {
    /**
     * Category type title and facet title that mark instructors; matched exactly.
     */
    private static String INSTRUCTOR_TITLE_STRING = "Instructors";

    public static Tutorial makeTutorialFrom(ApiTutorial apiTutorial) {
        Tutorial.Builder builder = new Tutorial.Builder(apiTutorial.id);
        builder.setTitle(apiTutorial.title);

        // A failed duration parse leaves the duration unset; the created date is set after it.
        try {
            if (apiTutorial.video.duration != null) {
                Date datetime = new SimpleDateFormat("hh:mm:ss", Locale.US).parse(apiTutorial.video.duration);
                builder.setDuration(datetime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // created_at is parsed as an RFC 3339 timestamp and turned into epoch milliseconds.
        builder.setDateCreated(new Date(new DateTime(apiTutorial.created_at).getValue()));

        List<LinkResource> resources = new ArrayList<>();
        // The landing link becomes the supplies URL and is left out of resources; if there are
        // several, the last one wins.
        for (ApiTutorial.Link link : apiTutorial.links) {
            if (link.type.equals("landing")) {
                builder.setSuppliesURL(link.url);
                continue;
            }
            resources.add(new LinkResource(link.title, link.url));
        }
        builder.setResources(resources);

        // Snippets of other types are ignored; a later snippet of the same type overwrites an
        // earlier one.
        for (ApiTutorial.Snippet snippet : apiTutorial.snippets) {
            if (snippet.type.equals("about")) {
                builder.setDescription(snippet.content);
            }
            if (snippet.type.equals("transcript")) {
                builder.setTranscript(snippet.content);
            }
        }

        // Images map by type to thumbnail, banner and pattern; other types are dropped.
        for (ApiTutorial.Image image : apiTutorial.images) {
            if (image.type.equals("youtube_maxres")) {
                builder.setThumbnailUrl(image.url);
            } else if (image.type.equals("hero")) {
                builder.setBannerImageUrl(image.url);
            } else if (image.type.equals("pattern")) {
                builder.setPatternUrl(image.url);
            }
        }

        List<Tag> tags = new ArrayList<>(apiTutorial.categories.size());
        for (ApiTutorial.Category category : apiTutorial.categories) {
            String categoryTitle = category.title;
            // A Skill Level category becomes the difficulty rather than a tag; an Instructors
            // category becomes a tag with the first instructor image, or a plain tag when there is
            // none; every other category becomes a plain tag.
            if (category.category_type.title.equals("Skill Level")) {
                builder.setDifficulty(categoryTitle);
            } else if (category.category_type.title.equals(INSTRUCTOR_TITLE_STRING)) {
                String imageUrl = null;
                for (ApiTutorial.Image image : category.images) {
                    if (image.type.equals("instructor")) {
                        imageUrl = image.url;
                        break;
                    }
                }
                if (imageUrl != null) {
                    tags.add(new Tag(categoryTitle, imageUrl));
                } else {
                    tags.add(new Tag(categoryTitle));
                }
            } else {
                tags.add(new Tag(categoryTitle));
            }
        }

        // Null or empty supplies and products leave the builder's values untouched instead of
        // setting an empty list.
        if (apiTutorial.supplies != null && apiTutorial.supplies.size() > 0) {
            List<Supply> supplies = new ArrayList<>(apiTutorial.supplies.size());
            for (ApiTutorial.Supply supply : apiTutorial.supplies) {
                supplies.add(convertApiSupplyToSupply(supply));
            }
            builder.setSupplies(supplies);
        }

        if (apiTutorial.products != null && apiTutorial.products.size() > 0) {
            List<Product> products = new ArrayList<>(apiTutorial.products.size());
            for (ApiTutorial.Product product : apiTutorial.products) {
                products.add(convertApiProductToProduct(product));
            }
            builder.setProducts(products);
        }

        // The builder was created with the API id; setId here passes the YouTube video id.
        builder.setTags(tags)
                .setUtmCampaign(apiTutorial.utm_campaign)
                .setViews(apiTutorial.video.views)
                .setId(apiTutorial.video.youtube_id)
                .setLength(apiTutorial.quilt_size_length)
                .setWidth(apiTutorial.quilt_size_width);

        return builder.createTutorial();
    }

    /**
     * Search hits give a flat record, so only title, duration, date, campaign, views, ids and two
     * image URLs are set; the date comes from active_at rather than created_at.
     */
    public static Tutorial makeTutorialFrom(SearchResponse searchResponse) {
        Tutorial.Builder builder = new Tutorial.Builder(searchResponse.id);
        builder.setTitle(searchResponse.title);

        try {
            if (searchResponse.duration != null) {
                Date datetime = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(searchResponse.duration);
                builder.setDuration(datetime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        builder.setDateCreated(new Date(new DateTime(searchResponse.active_at).getValue()));

        builder.setUtmCampaign(searchResponse.utm_campaign);
        builder.setViews(searchResponse.views)
                .setId(searchResponse.youtube_id)
                .setBannerImageUrl(searchResponse.hero_image)
                .setThumbnailUrl(searchResponse.youtube_maxres);

        return builder.createTutorial();
    }

    public static List<Sorting> getSortingFromResults(List<SortingOption> sortings) {
        List<Sorting> convertedSorting = new ArrayList<>(sortings.size());
        for (SortingOption sorting : sortings) {
            convertedSorting.add(new Sorting(sorting.title, sorting.index));
        }

        return convertedSorting;
    }

    /**
     * The instructor facet's categories are sorted by counter, highest first, and cut to at most
     * five; for counters 3, 9, 1, 7, 4, 8 the kept order is 9, 8, 7, 4, 3. The sort runs on the
     * facet's own list and the same facet objects are returned, so the input is changed in place.
     */
    public static List<Facet> getFacetsFromResults(List<Facet> facets) {
        List<Facet> convertedFacets = new ArrayList<>(facets.size());
        for (Facet facet : facets) {
            if (facet.title.equals(INSTRUCTOR_TITLE_STRING)) {
                List<Facet.Category> instructors = facet.categories;
                Collections.sort(instructors, new Comparator<Facet.Category>() {
                    @Override
                    public int compare(Facet.Category o1, Facet.Category o2) {
                        return o2.counter - o1.counter; // high number to low number
                    }
                });
                int subSize = Math.min(5, facet.categories.size());
                facet.categories = new ArrayList<>(instructors.subList(0, subSize));
            }
            convertedFacets.add(facet);
        }

        return convertedFacets;
    }

    /**
     * Returns the option whose index equals current, or null when none does, including when
     * current is null.
     */
    public static Sorting getAppliedSortingFromOptions(String current, List<SortingOption> options) {
        for (SortingOption so : options) {
            if (so.index.equals(current)) {
                return new Sorting(so.title, so.index);
            }
        }
        return null;
    }

    /**
     * The title falls back from display_title to title to main_category_name, treating null and
     * empty alike; the last fallback is used as is, even if empty.
     */
    public static Supply convertApiSupplyToSupply(ApiTutorial.Supply supply) {
        String title = supply.display_title;
        if (title == null || title.isEmpty()) {
            // check to see if title is present
            if (supply.title != null && !supply.title.isEmpty()) {
                title = supply.title;
            } else {
                title = supply.main_category_name;
            }
        }

        return new Supply(title,
                supply.unit,
                supply.quantity,
                supply.url,
                supply.main_category_id,
                supply.main_category_name);
    }

    /**
     * Field-for-field copy with no defaults.
     */
    public static Product convertApiProductToProduct(ApiTutorial.Product product) {
        return new Product(
                product.id,
                product.title,
                product.sku,
                product.price,
                product.type,
                product.thumbnail,
                product.url,
                product.in_stock);
    }
}
