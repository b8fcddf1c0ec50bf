/*
 * Butter Knife binder for BrowserActivity. bind simply builds a BrowserActivity_ViewBinding, which
 * performs the view lookups and serves as the returned Unbinder.
 */
package com.example.netvmeet.dravevo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BrowserActivity_ViewBinder implements ViewBinder<BrowserActivity> {
  @Override public Unbinder bind(Finder finder, BrowserActivity target, Object source) {
    return new com.example.netvmeet.dravevo.BrowserActivity_ViewBinding<>(target, finder, source);
  }
}
