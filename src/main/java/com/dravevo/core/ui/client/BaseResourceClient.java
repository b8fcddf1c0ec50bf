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
}
