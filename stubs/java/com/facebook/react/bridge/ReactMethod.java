// Stand-in for React Native's @ReactMethod: marks a native module method that JavaScript may call.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
    /** True when JavaScript waits for the return value instead of getting it through a promise or callback. */
    boolean isBlockingSynchronousMethod() default false;
}
