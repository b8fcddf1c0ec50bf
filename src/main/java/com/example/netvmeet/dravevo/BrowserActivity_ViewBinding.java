/*
 * Wires BrowserActivity's views. It fills tvTitle and routes clicks on the close, refresh and
 * setting icons to onClickEvent. unbind undoes this: it clears the field, detaches each listener
 * and drops the references.
 */
package com.example.netvmeet.dravevo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.netvmeet.R;

public class BrowserActivity_ViewBinding<T extends com.example.netvmeet.dravevo.BrowserActivity> implements Unbinder {
  protected T target;

  /**
   * Each clicked view is kept so that unbind can remove its listener later.
   */
  private View view2131231458;

  private View view2131231479;

  private View view2131231484;

  /**
   * findRequiredView and findRequiredViewAsType fail when the id is absent from source. The quoted
   * description names the field or method in that error.
   */
  public BrowserActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.iv_close, "method 'onClickEvent'");
    view2131231458 = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEvent(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_refresh, "method 'onClickEvent'");
    view2131231479 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEvent(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_setting, "method 'onClickEvent'");
    view2131231484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickEvent(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;

    view2131231458.setOnClickListener(null);
    view2131231458 = null;
    view2131231479.setOnClickListener(null);
    view2131231479 = null;
    view2131231484.setOnClickListener(null);
    view2131231484 = null;

    this.target = null;
  }
}
