/*
 * One sorting choice from the search meta, holding a title and an index.
 */
package com.teltefen.quiltingtutorialsapp.api.models;

public class SortingOption {
    public String title;
    public String index;
}
