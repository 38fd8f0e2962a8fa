/*
 * A Typeable whose getType always returns Type.LOADING.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

public class LoadingType implements Typeable {
    @Override
    public Type getType() {
        return Type.LOADING;
    }
}
