// Stand-in for the Hippy script-page engine ("Evvivo" in the app; a native V8 engine, not served): a plain stand-in that lets the app's code run.
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a native module for script code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyNativeModule {
    String name();
}
