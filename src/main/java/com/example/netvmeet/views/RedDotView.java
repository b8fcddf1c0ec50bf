package com.example.netvmeet.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.example.netvmeet.R;

public class RedDotView extends TextView{

	public RedDotView(Context context) {
		this(context, null);
	}
	
	public RedDotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RedDotView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		
		this.setTextColor(Color.WHITE);
		this.setBackgroundResource(R.drawable.numbk);
		this.setGravity(Gravity.CENTER);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The width test measures the new value. If that overflows the width inside the
		// padding, the new value is replaced by "...". Before layout the width is not yet
		// known, so the value is shown as given.
		if(isTooWide(text)){
			text = "...";
		}
		super.setText(text, type);
	}
	
	private boolean isTooWide(CharSequence text){
		return getWidth() > 0 && text != null
				&& getPaint().measureText(text, 0, text.length()) > getAvailableWidth();
	}
	
	private int getAvailableWidth(){
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}
	
	public boolean isTextTooWide(){
		float expectedWidth = getPaint().measureText(getText().toString());
		return expectedWidth > getAvailableWidth();
	}
}
