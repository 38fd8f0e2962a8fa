/*
 * Serializable tag with a name and an optional image URL; the no-arg and name-only constructors
 * leave the other fields null.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

public class Tag implements Serializable {

    public String name;
    public String imageUrl;

    public Tag() {
    }

    public Tag(String name) {
        this.name = name;
    }

    public Tag(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
