package com.teltefen.quiltingtutorialsapp.tutorials;

import com.teltefen.quiltingtutorialsapp.api.models.Facet;
import com.teltefen.quiltingtutorialsapp.youtube.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectedFilterRemover {
    /**
     * Removes selected filters from the provided facets.
     *
     * @param filtersArg The list of filters.
     * @param facetsArg  The list of facets.
     * @return A new list of facets that does not contain any selected categories.
     */
    public static List<Facet> removeFiltersFromFacets(List<Filter> filtersArg,
                                                      List<Facet> facetsArg) {
        // If we have selected filters, ensure they are removed from our list
        // of available facets.
        Set<Filter> filters = new HashSet<>(filtersArg);
        // Only the outer list is copied. The Facet objects are shared, so removing categories
        // below also changes the caller's facets.
        List<Facet> facets = new ArrayList<>(facetsArg);

        Iterator<Facet> it = facets.iterator();
        while (it.hasNext()) {
            Facet f = it.next();
            // Test if we have a matching facet
            Iterator<Facet.Category> categoryIter = f.categories.iterator();
            while (categoryIter.hasNext()) {
                Facet.Category category = categoryIter.next();
                // Matching depends on how Filter defines equals and hashCode for a facet title and
                // category title pair.
                if (filters.contains(new Filter(f.title, category.title))) {
                    // We have a selected filter with the same facet
                    // This category must be removed
                    // We are using an iterator to ensure that removal is safe
                    categoryIter.remove();
                }
            }
            // A facet whose categories were all selected is dropped. For example, "Size" with only
            // "Small", when "Small" is selected, is removed entirely.
            if (f.categories.isEmpty()) {
                // We no longer have any categories under a facet
                // We must remove the facet, otherwise we will have a facet
                // with no categories to choose from
                it.remove();
            }
        }
        return facets;
    }

    /**
     * Returns a new list without facets whose categories are null or empty. Null input gives an
     * empty list, and the input list is left unchanged.
     */
    public static List<Facet> removeEmptyFiltersFrom(List<Facet> facets) {
        List<Facet> remainingFacets;
        if (facets == null) {
            remainingFacets = new ArrayList<>();
        } else {
            remainingFacets = new ArrayList<>(facets);
            Iterator<Facet> facetIterator = remainingFacets.iterator();
            while (facetIterator.hasNext()) {
                Facet f = facetIterator.next();
                if (f.categories == null || f.categories.isEmpty()) {
                    facetIterator.remove();
                }
            }
        }
        return remainingFacets;
    }
}
