// Stand-in for com.bin.david.form.core.SmartTable (huangyanbin SmartTable, not served by Maven Central).
// The project only finds it in a layout; this plain view draws nothing.
package com.bin.david.form.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmartTable<T> extends View {
	public SmartTable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
