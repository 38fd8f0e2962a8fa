/*
 * Builds a link from a base URL by appending UTM tracking query parameters, keeping any parameters
 * the base URL already has.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import android.net.Uri;

import com.teltefen.quiltingtutorialsapp.application.SplitTestingController;

public class UriUtmFactory {

    public static Uri makeUri(String baseURL, String source, String campaign) {
        Uri initialUri = Uri.parse(baseURL);

        Uri.Builder builder = initialUri.buildUpon();

        builder.appendQueryParameter("utm_source", "tutorial_app_android");
        builder.appendQueryParameter("utm_medium", source);

        // utm_content and utm_campaign are appended only when non-null, so the link gains two to
        // four UTM parameters.
        String splitNum = SplitTestingController.getUtmContent();
        if (splitNum != null) {
            builder.appendQueryParameter("utm_content", splitNum);
        }
        if (campaign != null) {
            builder.appendQueryParameter("utm_campaign", campaign);
        }

        return builder.build();
    }
}
