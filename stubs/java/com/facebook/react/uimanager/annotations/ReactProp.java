// Stand-in for React Native's ReactProp: marks a view manager's setter of one JavaScript prop; whoever plays JavaScript calls it by the prop's name.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    /**
     * Lacks React Native's customType and default-value elements.
     */
    String name();
}
