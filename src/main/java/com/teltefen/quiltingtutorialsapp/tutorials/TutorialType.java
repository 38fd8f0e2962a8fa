/*
 * Wraps one Tutorial as a Typeable list row of TUTORIAL type, setting it apart from loading and
 * retry rows.
 */
package com.teltefen.quiltingtutorialsapp.tutorials;

import com.teltefen.quiltingtutorialsapp.youtube.Tutorial;

public class TutorialType implements Typeable {
    public Tutorial tutorial;

    public TutorialType(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    @Override
    public Type getType() {
        return Type.TUTORIAL;
    }
}
