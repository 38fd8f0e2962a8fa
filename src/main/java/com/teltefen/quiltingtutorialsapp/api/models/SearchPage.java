package com.teltefen.quiltingtutorialsapp.api.models;

import com.teltefen.quiltingtutorialsapp.youtube.Sorting;

import java.util.List;

/**
 * A page of search results with the facets and sortings the search offers and the sorting it
 * applied (null when none matched).
 */
public class SearchPage<T> extends Page<T> {
    private List<Facet> facets;
    private List<Sorting> sortings;
    private Sorting appliedSorting;

    public SearchPage(List<T> data, Pagination paginationData, List<Facet> facets, List<Sorting> sortings, Sorting appliedSorting) {
        super(data, paginationData);
        this.facets = facets;
        this.sortings = sortings;
        this.appliedSorting = appliedSorting;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public List<Sorting> getSortings() {
        return sortings;
    }

    public Sorting getAppliedSorting() {
        return appliedSorting;
    }
}
