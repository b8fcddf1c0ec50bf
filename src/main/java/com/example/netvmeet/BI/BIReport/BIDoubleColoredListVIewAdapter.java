/*
 * Renders a list of signed values as rows, with a green bar for a positive value, a red bar for a
 * negative one and no bar for zero, or, in value mode, as a colored number. The constructor copies
 * titles and values out of the cells into two parallel lists and finds the largest magnitude,
 * which scales each bar. Rows are drawn from the last cell to the first while reversed is set, and
 * it is set by default. A single tap on a row's values area goes through one shared gesture
 * detector and flips value mode for all rows, then redraws the list. The image pair in each row
 * hides or restores only that row's values.
 */
package com.example.netvmeet.BI.BIReport;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

public class BIDoubleColoredListVIewAdapter extends BaseAdapter{

    private Context context;

    /**
     * Source cells, read only in the constructor and for their size when getView maps a position
     * in reverse.
     */
    private ArrayList<DoubleColoredListCellObj> cells;

    /**
     * Parallel to values: index i of both lists comes from cells index i, and getCount uses this
     * list's size.
     */
    private List<String> labels=new ArrayList<>();

    private List<Float> values=new ArrayList<>();

    /**
     * Starts as the first cell's raw value and is then raised to any larger magnitude; each bar's
     * length is its value's magnitude divided by this.
     */
    private float maxValue;

    /**
     * When true, rows show the number as colored text instead of bars; flipped by a tap through
     * TapToggleListener.
     */
    private boolean valueMode=false;

    /**
     * Defaults to true, so the first row shows the last cell, unlike BIListViewAdapter, which
     * defaults to false.
     */
    private boolean reversed = true;

    private String unit="";

    /**
     * This class has no setter for it, so it stays false and getView keeps the small image hidden.
     */
    private boolean showImages=false;

    private GestureDetector gestureDetector;

    /**
     * Written by the touch listener with the value view of the row last touched.
     */
    private TextView touchedValueView;

    /**
     * A single holder field that getView reassigns for each row it binds, so it always refers to
     * the row being bound.
     */
    private DoubleColoredViewHolder viewHolder;

    public BIDoubleColoredListVIewAdapter(Context context, ArrayList<DoubleColoredListCellObj> cells) {
        this.context = context;
        this.cells=cells;
        // computeMaxValue reads cells.get(0), so cells must hold at least one element or the
        // constructor throws IndexOutOfBoundsException.
        computeMaxValue();
        fillLists();
        // One detector serves every row; setupTouchListener feeds it events, and TapToggleListener
        // receives the taps it recognizes.
        gestureDetector=new GestureDetector(context,new TapToggleListener());
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the label at the raw position, without the reverse mapping that getView applies.
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only a newly inflated row does its child lookups; a recycled view already carries its
        // holder in the tag.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.layout_bi_double_colored_listview_cell, viewGroup,false);
            viewHolder=new DoubleColoredViewHolder();

            viewHolder.title = (TextView)view.findViewById(R.id.layout_list_cell_title);
            viewHolder.divider=(TextView)view.findViewById(R.id.layout_bi_listview_cell_divider);
            viewHolder.greenBar = (TextView)view.findViewById(R.id.layout_bi_listview_cell_right_green_bar);
            viewHolder.redBar = (TextView)view.findViewById(R.id.layout_bi_listview_cell_left_red_bar);
            viewHolder.value= (TextView) view.findViewById(R.id.layout_list_cell_value);
            viewHolder.image = (ImageView)view.findViewById(R.id.layout_list_cell_image);
            viewHolder.imageExtended= (ImageView) view.findViewById(R.id.layout_list_cell_image_extended);
            viewHolder.valuesSection=(RelativeLayout) view.findViewById(R.id.layout_bi_listview_cell_values_section);
            view.setTag(viewHolder);
        }else {
            viewHolder = (DoubleColoredViewHolder) view.getTag();
        }

        // Maps a list position to a data index: with 5 cells, position 0 reads index 4 and
        // position 4 reads index 0.
        if(reversed) position=cells.size()-position-1;

        if(showImages){
            viewHolder.image.setVisibility(View.VISIBLE);
        }else {
            viewHolder.image.setVisibility(View.GONE);
        }
        // Each visibility is reset on every bind, since a recycled view may still carry GONE
        // states from another row or from an image toggle.
        viewHolder.imageExtended.setVisibility(View.GONE);
        viewHolder.greenBar.setVisibility(View.VISIBLE);
        viewHolder.redBar.setVisibility(View.VISIBLE);
        viewHolder.divider.setVisibility(View.VISIBLE);
        viewHolder.value.setVisibility(View.VISIBLE);
        viewHolder.valuesSection.setVisibility(View.VISIBLE);
        viewHolder.title.setText(labels.get(position));
        // String.valueOf on the float plus the unit, e.g. -2.5 with unit "%" gives "-2.5%".
        viewHolder.value.setText(String.valueOf(values.get(position))+unit);

        // Value mode hides the bars and colors the text green when the value is positive, and red
        // when it is zero or negative.
        if(valueMode){
            viewHolder.valuesSection.setVisibility(View.GONE);
            if(values.get(position)>0) {
                viewHolder.value.setTextColor(ContextCompat.getColor(context,R.color.bi_green));
            }else {
                viewHolder.value.setTextColor(ContextCompat.getColor(context,R.color.bi_red));
            }
        }else {
            viewHolder.value.setVisibility(View.GONE);
            // A zero value shrinks the divider to 1 px and hides both bars, so this branch never
            // divides by maxValue.
            if(values.get(position)==0){
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)viewHolder.divider.getLayoutParams();
                layoutParams.width=1;
                viewHolder.divider.setLayoutParams(layoutParams);
                viewHolder.greenBar.setVisibility(View.GONE);
                viewHolder.redBar.setVisibility(View.GONE);
            }else {
                // The magnitude as a share of maxValue, e.g. 5 against a maxValue of 10 gives 0.5.
                double width=Math.abs(values.get(position))/maxValue;
                if(values.get(position)>0) {
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)viewHolder.greenBar.getLayoutParams();
                    // A bar spans at most a third of the parent width, with the integer division
                    // done first: a 900 px parent gives 300 px, and 300 * 0.5 = 150 px.
                    layoutParams.width=(int)((viewGroup.getWidth()/3)*width);
                    viewHolder.greenBar.setLayoutParams(layoutParams);
                    viewHolder.value.setTextColor(ContextCompat.getColor(context,R.color.bi_green));
                    viewHolder.redBar.setVisibility(View.GONE);
                }else {
                    RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)viewHolder.redBar.getLayoutParams();
                    layoutParams.width=(int)((viewGroup.getWidth()/3)*width);
                    viewHolder.redBar.setLayoutParams(layoutParams);
                    viewHolder.value.setTextColor(ContextCompat.getColor(context,R.color.bi_red));
                    viewHolder.greenBar.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are attached again on every bind, so they act on this row's current views.
        setupImageToggle(viewHolder.image);
        setupImageToggle(viewHolder.imageExtended);
        setupTouchListener(viewHolder.valuesSection);
        setupTouchListener(viewHolder.value);

        return view;
    }

    /**
     * Caches the child views of one row layout, so a recycled row skips findViewById.
     */
    private class DoubleColoredViewHolder{
        TextView title;
        TextView divider;
        TextView greenBar;
        TextView redBar;
        TextView value;
        ImageView image;
        ImageView imageExtended;
        RelativeLayout valuesSection;
    }

    /**
     * Clicking the small image hides this row's values (the value text in value mode, the bar
     * section otherwise) and shows the extended image; clicking the extended image restores them.
     * The parent must be a RelativeLayout that contains every id looked up. The change lives only
     * in the views, and the next getView sets the extended image back to GONE.
     */
    public void setupImageToggle(ImageView imageView){
        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RelativeLayout parent=(RelativeLayout) imageView.getParent();
                        RelativeLayout valuesSection=(RelativeLayout)parent.findViewById(R.id.layout_bi_listview_cell_values_section) ;
                        ImageView image = (ImageView)parent.findViewById(R.id.layout_list_cell_image);
                        ImageView imageExtended= (ImageView)parent.findViewById(R.id.layout_list_cell_image_extended);
                        TextView valueView=(TextView)parent.findViewById(R.id.layout_list_cell_value);
                        switch (view.getId()){
                            case R.id.layout_list_cell_image:
                                if(valueMode) {
                                    valueView.setVisibility(View.GONE);
                                } else {
                                    valuesSection.setVisibility(View.GONE);
                                }
                                image.setVisibility(View.GONE);
                                imageExtended.setVisibility(View.VISIBLE);
                                break;

                            case R.id.layout_list_cell_image_extended:
                                if(valueMode) {
                                    valueView.setVisibility(View.VISIBLE);
                                } else {
                                    valuesSection.setVisibility(View.VISIBLE);
                                }
                                image.setVisibility(View.VISIBLE);
                                imageExtended.setVisibility(View.GONE);
                                break;

                        }
                    }
                }
        );
    }

    /**
     * Passes touches on the values section or the value text to the shared detector and always
     * returns true; consuming the whole down-to-up sequence is what lets the detector recognize a
     * tap.
     */
    public void setupTouchListener(View touchTarget){
        touchTarget.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        RelativeLayout parent=(RelativeLayout) touchTarget.getParent();
                        touchedValueView=(TextView) parent.findViewById(R.id.layout_list_cell_value);
                        if(view.getId()==R.id.layout_bi_listview_cell_values_section || view.getId()==R.id.layout_list_cell_value){
                            gestureDetector.onTouchEvent(motionEvent);
                        }
                        return true;
                    }
                }
        );
    }

    /**
     * Appends to the lists, so calling it a second time would add every entry again.
     */
    private void fillLists(){
        for(DoubleColoredListCellObj cell:cells){
            labels.add(cell.getTitle());
            values.add(cell.getValue());
        }
    }

    /**
     * Keeps the largest magnitude, e.g. values {3, -8, 5} give 8.
     */
    private void computeMaxValue(){
        maxValue=cells.get(0).getValue();
        for(DoubleColoredListCellObj cell: cells){
            if(Math.abs(cell.getValue())>maxValue) maxValue=Math.abs(cell.getValue());
        }
    }

    /**
     * Each setter calls notifyDataSetChanged, so every visible row is bound again with the new
     * state.
     */
    public void setValueMode(boolean valueMode){
        this.valueMode=valueMode;
        notifyDataSetChanged();
    }

    public void setReversed(boolean reversed){
        this.reversed=reversed;
        notifyDataSetChanged();
    }

    public boolean isReversed(){
        return reversed;
    }

    public void setUnit(String unit){
        this.unit=unit;
        notifyDataSetChanged();
    }



    /**
     * onSingleTapUp flips value mode, so a tap on any row switches all rows between bars and
     * numbers.
     */
    private class TapToggleListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            setValueMode(!valueMode);
            return true;
        }
    }
}
