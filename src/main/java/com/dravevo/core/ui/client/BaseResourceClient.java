package com.dravevo.core.ui.client;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Common base of the runtime's resource clients.
 */
public class BaseResourceClient extends XWalkResourceClient {

    BaseResourceClient(XWalkView view) {
        super(view);
    }

    /**
     * The response for a page has arrived: told just before the load of the page finishes.
     */
    public void onReceivedResponse(XWalkView view, String url) {
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        onReceivedResponse(view, url);
        super.onLoadFinished(view, url);
    }
}
