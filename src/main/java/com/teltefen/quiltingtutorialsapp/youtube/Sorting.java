/*
 * Serializable title/index pair whose equality and hash depend only on index, so the title is
 * there only for display.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

public class Sorting implements Serializable {

    public String title;
    public String index;

    public Sorting(String title, String index) {
        this.title = title;
        this.index = index;
    }

    @Override
    public String toString() {
        return "ApiSorting{" +
                "title='" + title + '\'' +
                ", index='" + index + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sorting sorting = (Sorting) o;

        // The title is ignored here, so two sortings with the same index but different titles are
        // equal; index must be non-null or equals and hashCode throw.
        return index.equals(sorting.index);

    }

    @Override
    public int hashCode() {
        return index.hashCode();
    }
}
