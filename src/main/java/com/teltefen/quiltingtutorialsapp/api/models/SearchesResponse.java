/*
 * The wire form of a search: the hits in data, and under meta the pagination, the facets, and the
 * sorting options with the current one.
 */
package com.teltefen.quiltingtutorialsapp.api.models;

import java.util.List;

public class SearchesResponse {
    public List<SearchResponse> data;
    public Meta meta;

    public static class Meta {
        public Pagination pagination;
        public List<Facet> facets;
        public SortingMeta sorting;
    }

    public static class SortingMeta {
        public List<SortingOption> options;
        public String current;
    }
}
