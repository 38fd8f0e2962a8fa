/*
 * Turns one Tutorial into display-ready strings, URIs, visibility flags and view bindings for the
 * tutorial screen. The constructor sorts the tutorial's products once into primary and secondary
 * lists by type, and later getters and checks read those lists alongside the tutorial. Several
 * checks also consult SplitTestingController, so their answers follow its state. Bind methods take
 * an inflated list-item view and fill its children by resource ID, loading images with Glide.
 * Composite methods such as getDetailsString and shouldShowSidebar build their results from the
 * simpler methods in this class.
 */
package com.teltefen.quiltingtutorialsapp.tutorial;

import android.net.Uri;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.application.SplitTestingController;
import com.teltefen.quiltingtutorialsapp.youtube.LinkResource;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;
import com.teltefen.quiltingtutorialsapp.youtube.UriUtmFactory;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TutorialPresenter {

    private Tutorial tutorial;
    private List<Product> primaryProducts;
    private List<Product> secondaryProducts;

    public TutorialPresenter(Tutorial tutorial) {
        this.tutorial = tutorial;
        primaryProducts = new ArrayList<>();
        secondaryProducts = new ArrayList<>();
        // When there are no products, both lists stay empty rather than null, so the later size
        // checks never meet null.
        if (tutorial.getProducts() != null) {
            for (Product product : tutorial.getProducts()) {
                // The type is lowercased with Locale.US, so "Primary" and "PRIMARY" both match.
                // Any other value, including an empty one, goes to the secondary list.
                if (product.getType().toLowerCase(Locale.US).equals("primary")) {
                    primaryProducts.add(product);
                } else {
                    secondaryProducts.add(product);
                }
            }
        }
    }

    public String getTitleString() {
        return tutorial.getTitle();
    }

    public String getDifficultyString() {
        // Null and empty difficulty both fall back to the literal Unknown.
        if (tutorial.getDifficulty() == null || tutorial.getDifficulty().isEmpty()) {
            return "Unknown";
        }
        return tutorial.getDifficulty();
    }

    public String getTimeString() {
        Date time = tutorial.getDuration();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        SimpleDateFormat dateFormat;
        // When the hour field is zero, only minutes and seconds are shown: a duration with hour 0,
        // minute 12 and second 5 gives 12:05 rather than 00:12:05.
        if (calendar.get(Calendar.HOUR) == 0) {
            dateFormat = new SimpleDateFormat("mm:ss", Locale.US);
        } else {
            dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        }
        return dateFormat.format(time);
    }

    public String getAboutString() {
        return tutorial.getDescription();
    }

    public String getThumbnailURLString() {
        return tutorial.getThumbnailUrl();
    }

    public String getHeroImageURLString() {
        if (tutorial.getBannerImageUrl() != null && !tutorial.getBannerImageUrl().isEmpty()) {
            return tutorial.getBannerImageUrl();
        }

        // Without a banner, the hero image is one of seven bundled drawables, so every tutorial
        // gets an image and a given tutorial always gets the same one.
        List<Integer> heros = new ArrayList<>();
        heros.add(R.drawable.hero_quilt_1);
        heros.add(R.drawable.hero_quilt_2);
        heros.add(R.drawable.hero_quilt_3);
        heros.add(R.drawable.hero_quilt_4);
        heros.add(R.drawable.hero_quilt_5);
        heros.add(R.drawable.hero_quilt_7);
        heros.add(R.drawable.hero_quilt_8);

        // The modulo spreads IDs over the list. For example, ID 15 gives 15 % 7 = 1, which selects
        // hero_quilt_2.
        int pos = tutorial.getTutorialID() % heros.size();
        return getAndroidResource(heros.get(pos));
    }

    public static final String ANDROID_RESOURCE = "android.resource://";
    public static final String FOREWARD_SLASH = "/";
    /**
     * Builds an android.resource URI of the form scheme, package name, slash, numeric ID, which
     * image loaders accept like any other URI. The package name is fixed here, not read from a
     * Context.
     */
    private String getAndroidResource(int resourceId) {
        StringBuilder builder = new StringBuilder();
        builder.append(ANDROID_RESOURCE).
                append("com.teltefen.quiltingtutorialsapp").
                append(FOREWARD_SLASH).
                append(resourceId);
        return builder.toString();
    }

    public boolean shouldShowTranscript() {
        return (tutorial.getTranscript() != null && !tutorial.getTranscript().isEmpty());
    }

    public String getTranscriptString() {
        return tutorial.getTranscript();
    }

    public String getCondensedTranscriptString() {
        String transcript = "";
        if (tutorial.getTranscript() != null && !tutorial.getTranscript().isEmpty()) {
            // A transcript of up to 200 characters is returned whole. A longer one is cut to its
            // first 200 characters plus an ellipsis, so a 250-character transcript yields 203
            // characters. A missing transcript gives an empty string, not null.
            final int numberOfCharacters = 200;
            if (tutorial.getTranscript().length() <= numberOfCharacters) {
                transcript = tutorial.getTranscript();
            } else {
                transcript = tutorial.getTranscript().substring(0, numberOfCharacters) + "...";
            }
        }
        return transcript;
    }

    public Uri getBuySuppliesUri() {
        String baseUrl = tutorial.getSuppliesUrl();
        if (baseUrl == null || baseUrl.isEmpty()) {
            // A missing supplies URL falls back to a fixed shop address, so the button still has a
            // target.
            baseUrl = "https://www.quiltshop.example";
        }

        // The final Uri is built from the base URL, a fixed tag naming this button, and the
        // tutorial's own campaign value.
        return UriUtmFactory.makeUri(
                baseUrl,
                "tutorial_app_get_supplies",
                tutorial.getUtmCampaign());
    }

    /**
     * Joins date, duration and view count with bullet separators. A separator is added only when
     * text already precedes it, so a missing part leaves no stray bullet, for example date • 12:05
     * • 1,234 views. The view count appears only when positive and is grouped by the device
     * locale.
     */
    public String getDetailsString() {
        StringBuilder info = new StringBuilder();

        String timeString = getTimeString();
        String dateString = getDateString();

        if (dateString != null && !dateString.isEmpty()) {
            info.append(dateString);
        }

        if (timeString != null && !timeString.isEmpty()) {
            if (info.length() > 0) {
                info.append(" \u2022 ");    // bullet
            }
            info.append(timeString);
        }

        if (tutorial.getViews() > 0) {
            if (info.length() > 0) {
                info.append(" \u2022 ");
            }
            String numberString = NumberFormat.getNumberInstance(Locale.getDefault()).format(tutorial.getViews());
            info.append(String.format(Locale.US, "%s views", numberString));
        }

        return info.toString();
    }

    public boolean shouldShowTags() {
        // Fixed to false, so the tag list stays hidden whatever tags the tutorial holds.
        return false;
    }

    public TagsAdapter getAdapterForTags() {
        return new TagsAdapter(tutorial.getTags());
    }

    public boolean shouldShowPattern() {
        // The pattern counts only when its URL is longer than five characters, so an empty or very
        // short value hides it.
        return (tutorial.getPatternUrl() != null && tutorial.getPatternUrl().length() > 5);
    }

    public String getPatternUrl() {
        return tutorial.getPatternUrl();
    }

    public boolean shouldShowAdditionalResources() {
        // Fixed to false, so the additional-resources section stays hidden even when resources
        // exist.
        return false;
    }

    public List<LinkResource> getAdditionalResources() {
        return tutorial.getResources();
    }

    public boolean shouldShowSupplies() {
        return (tutorial.getSupplies() != null && tutorial.getSupplies().size() > 0);
    }

    public void bindSupplyView(View v, Supply supply) {
        TextView supplyText = (TextView) v.findViewById(R.id.listItemSupplyTextViewTitle);
        supplyText.setText(presentSupplyText(supply));

        View arrowView = v.findViewById(R.id.listItemSupplyImageViewArrow);
        // When supplies are not linked, the arrow is hidden and the row made non-clickable, so it
        // neither looks nor acts like a link.
        if (SplitTestingController.suppliesShouldBeLinked()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
            v.setClickable(false);
        }
    }

    public String presentSupplyText(Supply supply) {
        String quantity;
        String unit;

        float quantityValue = supply.getQuantity();
        // Only a quantity of exactly 1 keeps the unit singular. Anything else, including 0 and
        // 0.5, gets an s appended.
        if (quantityValue == 1) {
            unit = supply.getUnit();
        } else {
            unit = supply.getUnit() + "s";  // pluralize
        }

        // Whole quantities drop the decimal part: 2.0 yards prints as "• 2 yards of title", while
        // 1.5 stays "1.5 yards".
        if (quantityValue == Math.floor(quantityValue)) {
            quantity = "" + (int) quantityValue;
        } else {
            quantity = "" + quantityValue;
        }

        quantity = String.format(Locale.US, "%s %s", quantity, unit);

        return String.format(Locale.US, "\u2022 %s of %s", quantity, supply.getTitle());
    }

    public boolean shouldShowGalleryButton() {
        return tutorial.getBannerImageUrl() != null && !tutorial.getBannerImageUrl().isEmpty();
    }

    public boolean shouldShowFabricProducts() {
        // Primary products are the fabric list. Both product checks need the split test to allow
        // products and a non-empty list.
        return SplitTestingController.productsShouldBeShown()
                && primaryProducts != null
                && primaryProducts.size() > 0;
    }

    public boolean shouldShowProducts() {
        return SplitTestingController.productsShouldBeShown()
                && secondaryProducts != null
                && secondaryProducts.size() > 0;
    }

    public void bindProductView(View v, Product product) {
        TextView titleView = (TextView) v.findViewById(R.id.listItemProductTextViewTitle);
        ImageView thumbView = (ImageView) v.findViewById(R.id.listItemProductImageViewProduct);
        titleView.setText(product.getTitle());
        Glide.with(v.getContext())
                .load(product.getThumbnailUrl())
                .into(thumbView);


        // The out-of-stock label's visibility is set in both branches, so it never keeps a state
        // from an earlier bind of the same view.
        if (product.isInStock()) {
            v.findViewById(R.id.listItemProductOutOfStock).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.listItemProductOutOfStock).setVisibility(View.VISIBLE);
        }
    }

    public List<Product> getFabrics() {
        return primaryProducts;
    }

    public List<Product> getSecondaryProducts() {
        return secondaryProducts;
    }

    public boolean shouldShowDimensions() {
        return tutorial.getWidth() > 0 && tutorial.getLength() > 0;
    }

    /**
     * Length is printed before width: length 60 and width 80 give Quilt Size 60" x 80".
     */
    public String getDimensionString() {
        return String.format(
                Locale.US,
                "Quilt Size %d\" x %d\"",
                tutorial.getLength(),
                tutorial.getWidth());
    }

    public boolean shouldShowSidebar() {
        // Because && binds tighter than ||, supplies alone open the sidebar only for test
        // participants, while either product list opens it on its own.
        return (shouldShowSupplies() && SplitTestingController.isParticipatingInTest()
                || shouldShowProducts()
                || shouldShowFabricProducts());
    }

    public String getDateString() {
        // Always formats in US English with an abbreviated month, day and four-digit year,
        // whatever the device locale.
        DateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        return format.format(tutorial.getDateCreated());
    }

    /**
     * Any transcript that was condensed, that is one over 200 characters, gets the toggle.
     */
    public boolean shouldShowTranscriptToggle() {
        return (shouldShowTranscript()
                && !getCondensedTranscriptString().equals(tutorial.getTranscript()));
    }

    @IdRes
    public int getSuppliesResourceId(boolean sideBarExists) {
        // Supplies go in the sidebar frame only when the layout has one and the sidebar should be
        // shown. Otherwise they go in the main column.
        return sideBarExists && shouldShowSidebar() ?
            R.id.tutorialSuppliesFrameSideBar :
            R.id.tutorialSuppliesMain;
    }

}
