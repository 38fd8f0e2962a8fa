/*
 * Holds one serializable name/value pair with value-based equality, so two filters with the same
 * name and value compare equal and hash alike, for example in sets or as map keys.
 */
package com.teltefen.quiltingtutorialsapp.youtube;

import java.io.Serializable;

public class Filter implements Serializable {

    public String name;
    public String value;

    public Filter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Filter{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Filter filter = (Filter) o;

        // The name check is null-safe: two null names match, but a null name and a non-null name
        // do not; the value gets the same treatment on the next line.
        if (name != null ? !name.equals(filter.name) : filter.name != null) return false;
        return value != null ? value.equals(filter.value) : filter.value == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }
}
