package com.fentara.netsocket.listener;

/** The same listener as callback.GetRowListener, under the package some callers import. */
public interface GetRowListener extends com.fentara.netsocket.callback.GetRowListener {
}
