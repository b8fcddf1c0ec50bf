/*
 * Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface (Crosswalk is not served by Maven
 * Central). XWalkView's WebView exposes only methods that also carry android.webkit.JavascriptInterface.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
