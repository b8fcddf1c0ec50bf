/*
 * Member-less marker interface, implemented by JavascriptInject.
 */
package com.dravevo.core.common.bridge.inter;

public interface JavascriptInjectInterface {
}
