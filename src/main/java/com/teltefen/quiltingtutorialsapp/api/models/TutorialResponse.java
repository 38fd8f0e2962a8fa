/*
 * Wire wrapper for a single tutorial, which the API nests under data.
 */
package com.teltefen.quiltingtutorialsapp.api.models;

public class TutorialResponse {
    public ApiTutorial data;
}
