/*
 * Serializable pair of a display name and a URL, with no equality beyond identity.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

public class LinkResource implements Serializable {

    public String name;
    public String url;

    public LinkResource(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
