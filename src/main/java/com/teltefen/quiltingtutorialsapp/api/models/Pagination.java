package com.teltefen.quiltingtutorialsapp.api.models;

import java.io.Serializable;

/**
 * The API's pagination block. A new instance is all zeros, which reads as an empty result.
 */
public class Pagination implements Serializable {
    public int total;
    public int count;
    public int per_page;
    public int current_page;
    public int total_pages;
}
