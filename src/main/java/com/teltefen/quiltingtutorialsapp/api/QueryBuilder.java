/*
 * Collects API query parameters in a string map through chained setters that each store one key
 * and return the same builder; build hands back that live map, not a copy.
 */
package com.teltefen.quiltingtutorialsapp.api;

import java.util.HashMap;
import java.util.Map;

class QueryBuilder {
    /**
     * SearchQueryBuilder writes its extra keys straight into this map.
     */
    protected Map<String, String> query;

    public QueryBuilder() {
        query = new HashMap<>();
    }

    public Map<String, String> build() {
        return query;
    }

    public QueryBuilder setPage(int page) {
        query.put("page", String.valueOf(page));
        return this;
    }

    public QueryBuilder setPerPage(int perPage) {
        query.put("per_page", String.valueOf(perPage));
        return this;
    }

    public QueryBuilder setSortBy(String sortBy) {
        query.put("sort_by", sortBy);
        return this;
    }

    public QueryBuilder setOrderBy(String orderBy) {
        query.put("order_by", orderBy);
        return this;
    }
}
