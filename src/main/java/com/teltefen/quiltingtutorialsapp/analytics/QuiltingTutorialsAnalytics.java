/*
 * Builds a JSONObject of properties for each named app event and passes it, with the event name,
 * to the shared Analytics tracker through the private track method. The video events share one
 * property set from videoProperties, and product and supply clicks add two more properties to it.
 * Search, hide and split-test events build their own small objects.
 */
package com.teltefen.quiltingtutorialsapp.analytics;

import com.talvetra.msqc_core_android.analytics.Analytics;
import com.teltefen.quiltingtutorialsapp.youtube.Product;
import com.teltefen.quiltingtutorialsapp.youtube.Supply;
import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's named events. Like MSQCAnalytics, every event goes through Analytics.getInstance(), so
 * Analytics.init must run first.
 */
public class QuiltingTutorialsAnalytics
{

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every call
     * site shares one tracker.
     */
    public static QuiltingTutorialsAnalytics getInstance()
    {
        if(instance == null)
            instance = new QuiltingTutorialsAnalytics();
        return instance;
    }

    private static QuiltingTutorialsAnalytics instance;

    /**
     * toString gives the name sent as the "Hide Action" property.
     */
    public enum HideAction
    {
        BIRD_VIEW("Bird View"),
        HEART_BUTTON("Heart Button");

        private final String name;

        HideAction(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Every public event method ends here, so changing the underlying tracker touches only this
     * line.
     */
    private void track(String name, JSONObject prop)
    {
        Analytics.getInstance().track(name, prop);
    }

    /**
     * The video's title and YouTube id, the properties every video event carries.
     */
    private JSONObject videoProperties(Tutorial tutorial)
    {
        JSONObject prop = new JSONObject();

        // A failed put is only printed, and the event is still sent with whatever properties were
        // set.
        try
        {
            prop.put("Video Title", tutorial.getTitle());
            prop.put("Video ID", tutorial.getId());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return prop;
    }

    public void trackVideoFavorited(Tutorial tutorial)
    {
        track("Favorite Video", videoProperties(tutorial));
    }

    public void trackVideoUnfavorited(Tutorial tutorial)
    {
        track("Unfavorite Video", videoProperties(tutorial));
    }

    public void trackSelectShareVideo(Tutorial tutorial)
    {
        track("Select Share Video", videoProperties(tutorial));
    }

    public void trackLaunchBuySuppliesForVideo(Tutorial tutorial)
    {
        track("Launch Buy Supplies", videoProperties(tutorial));
    }

    public void trackProductClicked(Tutorial tutorial, Product product)
    {
        // Starts from the video properties, so the event carries the video's title and id plus the
        // product's title and store URL, four properties in all.
        JSONObject prop = videoProperties(tutorial);

        try
        {
            prop.put("Product Title", product.getTitle());
            prop.put("Product URL", product.getStoreUrl());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Product Clicked", prop);
    }

    public void trackSupplyClicked(Tutorial tutorial, Supply supply)
    {
        // Same shape as a product click, with the supply's title and URL in place of the
        // product's.
        JSONObject prop = videoProperties(tutorial);

        try
        {
            prop.put("Supply Title", supply.getTitle());
            prop.put("Supply URL", supply.getUrl());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Supply Clicked", prop);
    }

    public void trackSearchSubmitted(String query)
    {
        JSONObject prop = new JSONObject();

        try
        {
            // A null query removes the key, so the event is then sent with no properties.
            prop.put("Search Query", query);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Search Submitted", prop);
    }

    public void trackHideFavoritesWithHideAction(HideAction action)
    {
        JSONObject prop = new JSONObject();

        try
        {
            // action must not be null, since toString is called on it directly.
            prop.put("Hide Action", action.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Hide Favorites", prop);
    }

    /**
     * A null utm_content leaves that property out.
     */
    public void trackSplitTestParticipation(boolean suppliesLinked, boolean productsShown, String utmContent)
    {
        JSONObject prop = new JSONObject();

        try
        {
            // The booleans go in as JSON true or false, so both test flags are always present,
            // unlike UTM Content.
            prop.put("Supplies Linked", suppliesLinked);
            prop.put("Products Shown", productsShown);
            prop.put("UTM Content", utmContent);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        track("Split Test Participation", prop);
    }
}
