/*
 * A Typeable whose getType always returns Type.RETRY.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

public class RetryType implements Typeable {
    @Override
    public Type getType() {
        return Type.RETRY;
    }
}
