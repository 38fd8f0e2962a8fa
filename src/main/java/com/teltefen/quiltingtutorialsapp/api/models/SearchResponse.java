package com.teltefen.quiltingtutorialsapp.api.models;

/**
 * One search hit: a flat, shorter form of a tutorial.
 */
public class SearchResponse {
    public int id;
    public String title;
    public String duration;
    public String active_at;
    public String utm_campaign;
    public long views;
    public String youtube_id;
    public String hero_image;
    public String youtube_maxres;
}
