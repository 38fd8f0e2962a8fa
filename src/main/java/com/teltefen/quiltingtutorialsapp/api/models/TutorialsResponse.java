/*
 * Wire wrapper for a tutorial list, with its pagination nested under meta.
 */
package com.teltefen.quiltingtutorialsapp.api.models;

import java.util.List;

public class TutorialsResponse {
    public List<ApiTutorial> data;
    public Meta meta;

    public static class Meta {
        public Pagination pagination;
    }
}
