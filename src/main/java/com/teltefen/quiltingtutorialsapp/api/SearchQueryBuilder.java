/*
 * Extends QueryBuilder with search-only keys, overriding each setter to return the subclass type
 * so chains can mix inherited and new setters and still reach setSortIndex.
 */
package com.teltefen.quiltingtutorialsapp.api;

public class SearchQueryBuilder extends QueryBuilder {

    @Override
    public SearchQueryBuilder setPage(int page) {
        return (SearchQueryBuilder) super.setPage(page);
    }

    @Override
    public SearchQueryBuilder setPerPage(int perPage) {
        return (SearchQueryBuilder) super.setPerPage(perPage);
    }

    @Override
    public SearchQueryBuilder setSortBy(String sortBy) {
        return (SearchQueryBuilder) super.setSortBy(sortBy);
    }

    @Override
    public SearchQueryBuilder setOrderBy(String orderBy) {
        return (SearchQueryBuilder) super.setOrderBy(orderBy);
    }

    /**
     * Stores the value under name[]; repeating a name replaces the earlier value.
     */
    public SearchQueryBuilder addFacet(String facetName, String facetValue) {
        query.put(facetName + "[]", facetValue);
        return this;
    }

    /**
     * A null or empty index leaves the key absent.
     */
    public SearchQueryBuilder setSortIndex(String index) {
        if (index != null && !index.isEmpty()) {
            query.put("index", index);
        }
        return this;
    }
}
