/*
 * Wraps a MyPickView and an OK text view inflated from a layout, and tracks the picked string
 * between them. setdata loads the list and centers its first entry, then keeps selectedValue in
 * step with each finished settle. Tapping OK hands selectedValue to the over-select listener. Both
 * listeners are read when the event fires, so they can be set before or after setdata.
 */
package com.example.netvmeet.views.ScrollPickView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.List;

public class PickViewGroup extends LinearLayout{

    private MyPickView pickView;
    private TextView okButton;
    private List<String> data;
    private String selectedValue;

    public void setOnOverSelectListener(OnOverSelectListener listener) {
        this.overListener = listener;
    }

    public void setOnPickSelectListener(OnPickSelectListener listener) {
        this.pickListener = listener;
    }

    private OnOverSelectListener overListener;
    private OnPickSelectListener pickListener;

    public PickViewGroup(Context context) {
        this(context, null);
    }

    public PickViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PickViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setdata(List<String> d){
        data = d;
        // Reads the first entry, so the list must not be empty; setSelected(0) then rotates the
        // list so this same entry is centered.
        selectedValue = data.get(0);
        pickView.setData(d);
        pickView.setSelected(0);

        pickView.setOnSelectListener(new MyPickView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Forwarded before selectedValue is updated, so during the callback selectedValue
                // still holds the previous text.
                if(pickListener != null)
                    pickListener.onPickSelect(text);
                selectedValue = text;

            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(overListener!= null)
                    overListener.onOverSelect(selectedValue);
            }
        });

    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pickview_group, this);
        pickView = (MyPickView) findViewById(R.id.pickview);
        okButton = (TextView) findViewById(R.id.tv_ok);
    }

    public interface OnPickSelectListener {
        void onPickSelect(String text);
    }

    public interface OnOverSelectListener{
        void onOverSelect(String text);
    }


}
