/*
 * Lets a list row report its Type, so the adapter can choose its layout.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

public interface Typeable {
    Type getType();
}
