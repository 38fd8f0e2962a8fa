/*
 * Kinds of row in the tutorials list; the adapter draws LOADING, TUTORIAL and RETRY, but not PAGE.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

enum Type {
    LOADING,
    TUTORIAL,
    RETRY,
    PAGE
}
