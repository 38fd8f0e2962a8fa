package com.teltefen.quiltingtutorialsapp.api.models;

import java.io.Serializable;
import java.util.List;

/**
 * One page of results with its pagination. Serializable so cached pages travel with their
 * retrievable.
 */
public class Page<T> implements Serializable {
    public List<T> data;
    public Pagination paginationData;

    public Page(List<T> data, Pagination paginationData) {
        this.data = data;
        this.paginationData = paginationData;
    }
}
