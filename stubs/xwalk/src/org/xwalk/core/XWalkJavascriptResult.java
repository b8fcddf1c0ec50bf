/*
 * Stand-in for Crosswalk's org.xwalk.core.XWalkJavascriptResult (Crosswalk is not served by Maven
 * Central): wraps the android.webkit.JsResult of the dialog.
 */
package org.xwalk.core;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public class XWalkJavascriptResult {
    private final JsResult result;

    XWalkJavascriptResult(JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void confirmWithResult(String value) {
        if (result instanceof JsPromptResult) {
            ((JsPromptResult) result).confirm(value);
        } else {
            result.confirm();
        }
    }

    public void cancel() {
        result.cancel();
    }
}
