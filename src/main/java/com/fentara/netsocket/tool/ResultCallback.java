/*
 * Generic callback for an outcome: success and failure both carry a value of type T.
 */
package com.fentara.netsocket.tool;

public interface ResultCallback<T> {
    void onSuccess(T object);
    void onFailure(T message);
}
