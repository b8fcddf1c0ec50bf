/*
 * Crosswalk resource client built on NavigationClient. It answers any URL ending in _init.js with
 * the bundled asset named empty, and reports each URL load to the listener before letting the
 * parent class decide.
 */
package com.dravevo.core.ui.client;

import com.dravevo.core.ui.view.XWalkBridgeView;
import com.dravevo.core.utils.MimeTypeUtils;

import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public final class SimpleClient extends NavigationClient {

    public SimpleClient(XWalkBridgeView bridgeView, NavigationListener navigationListener) {
        super(bridgeView, navigationListener);
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                                                               XWalkWebResourceRequest request) {

        String url = request.getUrl().toString();
        // The test is on the full URL string, so a query or fragment after _init.js stops the
        // match.
        if (url.endsWith("_init.js")) {
            String mimeType = MimeTypeUtils.getMimeType(view.getContext(), url);
            try {
                // If the asset cannot be opened, the exception is dropped and the request goes to
                // the parent.
                return super.createXWalkWebResourceResponse(mimeType, "UTF-8", view.getContext().getAssets().open("empty"));
            } catch (Exception e) {
            }
        }

        return super.shouldInterceptLoadRequest(view, request);
    }


    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        // The listener field is read once into a local, so the null check and the call see the
        // same object.
        final NavigationClient.NavigationListener navigationListener = this.listener;
        if (navigationListener != null) {
            navigationListener.onUrlLoading(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
