package com.dravevo.core.common.bridge.inter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method exposed to the JavaScript bridge under the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptMethod {
    /**
     * The name JavaScript calls, which may differ from the Java method name, as with "scan" and
     * scanQRCode.
     */
    public String value();
}
