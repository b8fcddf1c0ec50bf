/*
 * Adds gaps between RecyclerView items: each item gets the spacing on its left and bottom, except
 * items in the first column, which get no left gap.
 */
package com.example.netvmeet.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemSpace extends RecyclerView.ItemDecoration {

	  private int spacing;//间距
	  private int columns;//列数

	  public RecyclerItemSpace(int space, int columns) {
	    this.spacing = space;
	    this.columns = columns;
	  }

	  @Override
	  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	    outRect.left = spacing;
	    outRect.bottom = spacing;
	    // Example: with 3 columns, positions 0, 3 and 6 start a row and get a left gap of 0.
	    if (parent.getChildLayoutPosition(view) % columns==0 ) {
	      outRect.left = 0;
	    }
	  }
	}
