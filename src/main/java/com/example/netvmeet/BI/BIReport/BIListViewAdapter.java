/*
 * Renders titled rows, each with a colored bar whose width comes from the cell's ratio, or, in
 * value mode, with the cell's value text in that same color. Clicking a row's bar container
 * switches all rows to value text, and clicking the value text switches them back; both go through
 * notifyDataSetChanged. The small and extended images hide or restore one row's content in its
 * views only. reversed starts false and this class never changes it, so positions map straight to
 * cells.
 */
package com.example.netvmeet.BI.BIReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.BI.entities.ListViewCellObj;
import com.example.netvmeet.R;

import java.util.ArrayList;

public class BIListViewAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<ListViewCellObj> cells;

    /**
     * Shared by all rows; setupClickListener sets it when the container or the value text is
     * clicked.
     */
    private boolean valueMode = false;

    private boolean reversed = false;

    private boolean showImages = false;

    public BIListViewAdapter(Context context, ArrayList<ListViewCellObj> cells) {
        this.context = context;
        this.cells = cells;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same reverse mapping as getView, so getItem matches the row that is drawn.
        if (reversed) return cells.get(cells.size() - position - 1);
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SingleColoredViewHolder viewHolder=null;
        // Only new rows are inflated and looked up; a recycled row gets its holder back from the
        // tag.
        if(view==null){
            viewHolder = new SingleColoredViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_single_colored_list_cell, viewGroup,false);
            viewHolder.title = (TextView)view.findViewById(R.id.layout_list_cell_title);
            viewHolder.image = (ImageView)view.findViewById(R.id.layout_list_cell_image);
            viewHolder.colorSection =(TextView)view.findViewById(R.id.layout_list_cell_color_section);
            viewHolder.colorSectionExtended= (TextView)view.findViewById(R.id.layout_list_cell_color_section_extended);
            viewHolder.imageExtended = (ImageView)view.findViewById(R.id.layout_list_cell_image_extended);
            viewHolder.colorSectionContainer=(LinearLayout)view.findViewById(R.id.layout_list_cell_color_section_container);
            view.setTag(viewHolder);
        }else {
            viewHolder = (SingleColoredViewHolder)view.getTag();
        }

        // With 3 cells, reversing maps position 0 to index 2.
        if(reversed) i=cells.size()-i-1;

        viewHolder.title.setText(cells.get(i).getTitle());

        // Value mode hides the bar container and shows the value text in the cell's color.
        if(valueMode){
            viewHolder.colorSectionContainer.setVisibility(View.GONE);
            viewHolder.colorSectionExtended.setText(cells.get(i).getValueText());
            viewHolder.colorSection.setVisibility(View.GONE);
            viewHolder.colorSectionExtended.setVisibility(View.VISIBLE);
            viewHolder.colorSectionExtended.setTextColor(cells.get(i).getColor());
        } else {
            viewHolder.colorSectionContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams sectionLayoutParams=(LinearLayout.LayoutParams)viewHolder.colorSection.getLayoutParams();
            // The width is ratio × parent width × 0.6: a ratio of 0.5 on a 1000 px parent gives
            // 300 px, and a ratio of 1 gives 600 px.
            sectionLayoutParams.width=(int)(cells.get(i).getRatio() * viewGroup.getWidth() * .6);
            viewHolder.colorSection.setLayoutParams(sectionLayoutParams);
            viewHolder.colorSection.setVisibility(View.VISIBLE);
            viewHolder.colorSectionExtended.setVisibility(View.GONE);
            viewHolder.colorSection.setBackgroundColor(cells.get(i).getColor());
        }

        // showImages is never set to true in this class, so the small image stays GONE.
        if(showImages){
            viewHolder.image.setVisibility(View.VISIBLE);
        }else {
            viewHolder.image.setVisibility(View.GONE);
        }
        // Reset on every bind, since an image click may have left it visible on a recycled view.
        viewHolder.imageExtended.setVisibility(View.GONE);

        // Attached again on each bind, so each listener resolves the current row through its
        // parent.
        setupClickListener(viewHolder.image);
        setupClickListener(viewHolder.imageExtended);
        setupClickListener(viewHolder.colorSectionContainer);
        setupClickListener(viewHolder.colorSectionExtended);

        return view;
    }

    private class SingleColoredViewHolder{
        TextView title;
        ImageView image;
        TextView colorSection;
        TextView colorSectionExtended;
        ImageView imageExtended;
        LinearLayout colorSectionContainer;
    }

    /**
     * Finds the sibling views through the target's parent, which must be a RelativeLayout that
     * holds every id looked up. Image clicks only change this row's visibilities and are undone by
     * the next getView; container and value-text clicks change valueMode for all rows.
     */
    private void setupClickListener(View target){
        target.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RelativeLayout parent=(RelativeLayout) target.getParent();
                        TextView colorSection = (TextView)parent.findViewById(R.id.layout_list_cell_color_section);
                        TextView colorSectionExtendedView = (TextView)parent.findViewById(R.id.layout_list_cell_color_section_extended);
                        ImageView image = (ImageView)parent.findViewById(R.id.layout_list_cell_image);
                        ImageView imageExtended= (ImageView)parent.findViewById(R.id.layout_list_cell_image_extended);
                        LinearLayout container=(LinearLayout) parent.findViewById(R.id.layout_list_cell_color_section_container);
                        switch (view.getId()){
                            case R.id.layout_list_cell_image:
                                // Hides both the bar and the value text, whichever mode is active.
                                colorSection.setVisibility(View.GONE);
                                image.setVisibility(View.GONE);
                                colorSectionExtendedView.setVisibility(View.GONE);
                                imageExtended.setVisibility(View.VISIBLE);
                                break;

                            case R.id.layout_list_cell_image_extended:
                                image.setVisibility(View.VISIBLE);
                                imageExtended.setVisibility(View.GONE);
                                // Restores only the view that matches the current mode.
                                if(valueMode) {
                                    colorSectionExtendedView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    colorSection.setVisibility(View.VISIBLE);
                                }
                                break;

                            case R.id.layout_list_cell_color_section_container:
                                valueMode=true;
                                notifyDataSetChanged();
                                break;

                            case R.id.layout_list_cell_color_section_extended:
                                valueMode=false;
                                notifyDataSetChanged();
                                break;
                        }
                    }
                }
        );
    }

}
