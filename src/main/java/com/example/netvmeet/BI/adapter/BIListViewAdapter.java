/*
 * Shows ListViewCellObj rows as a title plus either a colored bar whose width scales with the
 * row's ratio or an extended text value, next to an image that can be swapped per row. The
 * constructor groups cells by ratio, flattens them in ascending ratio order through
 * Util.flattenValuesByKey, and rewrites the caller's list in that order. The reversed flag mirrors
 * indices in getItem and getView without touching the list. Tapping a bar or extended text flips
 * showExtended for every row, while tapping an image changes visibility only in that row until it
 * is next bound.
 */
package com.example.netvmeet.BI.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.BI.Util;
import com.example.netvmeet.BI.entities.Indicator;
import com.example.netvmeet.BI.entities.ListViewCellObj;
import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BIListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListViewCellObj> cells;
    private boolean showExtended = false;
    /**
     * Maps each ratio to the cells that share it, in input order; used only to sort in the
     * constructor.
     */
    private HashMap<Float, ArrayList<Object>> cellsByValue = new HashMap<>();
    private boolean reversed = false;

    public BIListViewAdapter(Context context, ArrayList<ListViewCellObj> cells) {
        this.context = context;
        this.cells = cells;

        cellsByValue.clear();
        for (ListViewCellObj cell : cells) {
            // Keys are boxed Floats compared with equals, so cells with identical ratios land in
            // one list.
            if (!cellsByValue.containsKey(cell.getRatio())) {
                ArrayList<Object> arrList = new ArrayList<Object>();
                arrList.add(cell);
                cellsByValue.put(cell.getRatio(), arrList);
            } else {
                cellsByValue.get(cell.getRatio()).add(cell);
            }
        }

        // false gives ascending order: ratios 0.5, 0.2, 0.5 become 0.2, 0.5, 0.5, with the two 0.5
        // cells in their input order.
        ArrayList<Object> sortedList = Util.flattenValuesByKey(cellsByValue, false);

        // cells is the caller's own list object, so clearing and refilling it reorders the list
        // the caller holds. sortedList must be built first, because it is read back from the map,
        // not from cells.
        cells.clear();
        for (Object cellObj : sortedList) {
            cells.add((ListViewCellObj) cellObj);
        }
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int i) {
        if (reversed) {
            // Mirrors the index: with 5 cells, position 0 returns cell 4. getView applies the same
            // mapping, so the two stay consistent.
            return cells.get((cells.size() - i - 1));
        }
        return cells.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ListCellHolder cellHolder;

        if (view == null) {
            cellHolder = new ListCellHolder();
            view = LayoutInflater.from(context).inflate(R.layout.layout_bi_list_cell, parent, false);
            cellHolder.title = (TextView) view.findViewById(R.id.layout_list_cell_title);
            cellHolder.image = (ImageView) view.findViewById(R.id.layout_list_cell_image);
            cellHolder.colorSection = (TextView) view.findViewById(R.id.layout_list_cell_color_section);
            cellHolder.colorSectionExtended = (TextView) view.findViewById(R.id.layout_list_cell_color_section_extended);
            cellHolder.imageExtended = (ImageView) view.findViewById(R.id.layout_list_cell_image_extended);

            view.setTag(cellHolder);
        } else {
            cellHolder = (ListCellHolder) view.getTag();
        }

        if (reversed) {
            i = cells.size() - i - 1;
        }

        Indicator indicatorObj = cells.get(i).getIndicator();
        cellHolder.title.setText(cells.get(i).getTitle());

        if (showExtended) {
            cellHolder.colorSectionExtended.setText(cells.get(i).getValueText());
            cellHolder.colorSection.setVisibility(View.GONE);
            cellHolder.colorSectionExtended.setVisibility(View.VISIBLE);
            cellHolder.colorSectionExtended.setTextColor(colorFor(indicatorObj));
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellHolder.colorSection.getLayoutParams();
            // A zero ratio still draws a 2 px sliver. Otherwise the width is ratio times 60% of
            // the parent width, truncated: 0.5 × 1000 × 0.6 = 300.
            int width = cells.get(i).getRatio() == 0f ? 2 : (int) (cells.get(i).getRatio() * parent.getWidth() * 0.6);
            params.width = width;
            cellHolder.colorSection.setLayoutParams(params);
            cellHolder.colorSection.setVisibility(View.VISIBLE);
            cellHolder.colorSectionExtended.setVisibility(View.GONE);
            cellHolder.colorSection.setBackgroundColor(colorFor(indicatorObj));
        }

        // Every bind resets the image pair, which undoes any swap made by tapping the image in a
        // recycled row.
        cellHolder.image.setVisibility(View.VISIBLE);
        cellHolder.imageExtended.setVisibility(View.GONE);

        // Listeners are attached again on each bind, because they look up their sibling views at
        // click time rather than holding this row's holder.
        attachClickHandler(cellHolder.image);
        attachClickHandler(cellHolder.imageExtended);
        attachClickHandler(cellHolder.colorSection);
        attachClickHandler(cellHolder.colorSectionExtended);

        return view;
    }

    /**
     * Finds sibling views through the target's parent, so all four views must share one
     * RelativeLayout. Image clicks change visibility in that row only; bar or extended-text clicks
     * change the adapter-wide showExtended and re-bind every row.
     */
    private void attachClickHandler(final View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout parent = (RelativeLayout) target.getParent();
                TextView colorSection = (TextView) parent.findViewById(R.id.layout_list_cell_color_section);
                TextView colorSectionExtended = (TextView) parent.findViewById(R.id.layout_list_cell_color_section_extended);
                ImageView image = (ImageView) parent.findViewById(R.id.layout_list_cell_image);
                ImageView imageExtended = (ImageView) parent.findViewById(R.id.layout_list_cell_image_extended);

                switch (view.getId()) {
                    case R.id.layout_list_cell_image:
                        colorSection.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        colorSectionExtended.setVisibility(View.GONE);
                        imageExtended.setVisibility(View.VISIBLE);
                        break;
                    case R.id.layout_list_cell_image_extended:
                        image.setVisibility(View.VISIBLE);
                        imageExtended.setVisibility(View.GONE);
                        // Brings back whichever section matches the current mode, so closing the
                        // image does not show the wrong bar.
                        if (showExtended) {
                            colorSectionExtended.setVisibility(View.VISIBLE);
                        } else {
                            colorSection.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.layout_list_cell_color_section:
                        showExtended = true;
                        notifyDataSetChanged();
                        break;
                    case R.id.layout_list_cell_color_section_extended:
                        showExtended = false;
                        notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    /**
     * Re-binds immediately so the visible order flips without changing the cells list.
     */
    public void setReversed(boolean b) {
        this.reversed = b;
        notifyDataSetChanged();
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * The checks run in sequence, and each indicator matches at most one of them. Anything
     * unmatched, including NULL, keeps -1, which is opaque white.
     */
    private int colorFor(Indicator indicator) {
        int color = -1;

        if (indicator == Indicator.GREEN_DOWN || indicator == Indicator.GREEN_UP) {
            color = context.getResources().getColor(R.color.bi_green);
        }

        if (indicator == Indicator.ORANGE_DOWN || indicator == Indicator.ORANGE_UP ) {
            color = context.getResources().getColor(R.color.bi_orange);
        }

        if (indicator == Indicator.RED_DOWN || indicator == Indicator.RED_UP) {
            color = context.getResources().getColor(R.color.bi_red);
        }

        if (indicator == Indicator.DaQing
                || indicator == Indicator.Beijing) {
            color = context.getResources().getColor(R.color.bi_DaQing_Beijing);
        }
        if (indicator == Indicator.ChangChun) {
            color = context.getResources().getColor(R.color.bi_ChangChun);
        }
        if (indicator == Indicator.FuKang) {
            color = context.getResources().getColor(R.color.bi_FuKang);
        }
        if (indicator == Indicator.YangLiujing) {
            color = context.getResources().getColor(R.color.bi_YangLiujing);
        }
        if (indicator == Indicator.FengZhen) {
            color = context.getResources().getColor(R.color.bi_FengZhen);
        }
        if (indicator == Indicator.ShangDu) {
            color = context.getResources().getColor(R.color.bi_ShangDu);
        }
        if (indicator == Indicator.MengXi) {
            color = context.getResources().getColor(R.color.bi_MengXi);
        }

        return color;
    }


    private class ListCellHolder {
        TextView title;
        ImageView image;
        TextView colorSection;
        TextView colorSectionExtended;
        ImageView imageExtended;
    }
}
