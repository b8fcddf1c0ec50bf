/*
 * Binds a list of foods or goods to the rows of a pinned-header list, using section tables from
 * the caller: title to first row, and parallel lists of section names and start rows. A row shows
 * its section title only on that section's first row, an image, and either stock (table goodslist)
 * or meal type with a like toggle. Plus and minus change the food's count, a position-keyed
 * selection map and a running total, then refresh the cart bar passed in. Likes are written
 * through toggleLike to the local table myselectiondetails, and the pinned header's state and text
 * come from the same section lookup.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.R;
import com.example.netvmeet.material.entity.FoodDataObj;
import com.example.netvmeet.material.util.CanteenUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 菜品(物资)列表: foods in side-bar order, a section title over each section's first row,
 * plus/minus to fill the cart (unless read only), and a like toggle for canteen foods.
 */
public class FoodListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
    private Context context;
    private ArrayList<FoodDataObj> foods;
    /**
     * Maps a section title to the position of its first row; getView compares against it to decide
     * where a title is drawn.
     */
    private HashMap<String, Integer> sectionOffsets;
    private List<String> sectionNames;
    /**
     * Start row of each section, index-aligned with sectionNames; the lookup below finds the
     * containing section when these are ascending.
     */
    private List<Integer> sectionPositions;
    private RelativeLayout cartSection;
    /**
     * Hides plus and minus, so counts are shown but cannot be changed.
     */
    private boolean readOnly;
    private String tblName;
    // chosen foods by their position in this list
    private HashMap<Integer, FoodDataObj> selectedFoods = new HashMap<>();
    /**
     * Sum of all counts in the list, kept in step by the plus and minus handlers.
     */
    private int totalCount;

    public FoodListAdapter(Context context, ArrayList<FoodDataObj> foods, HashMap<String, Integer> sectionOffsets,
                           List<String> sectionNames, List<Integer> sectionPositions, RelativeLayout cartSection,
                           boolean readOnly, String tblName) {
        this.context = context;
        this.foods = foods;
        this.sectionOffsets = sectionOffsets;
        this.sectionNames = sectionNames;
        this.sectionPositions = sectionPositions;
        this.cartSection = cartSection;
        this.readOnly = readOnly;
        this.tblName = tblName;
        // Seeds the selection and total from counts already set: counts 2 and 3 on rows 1 and 4
        // give keys 1 and 4 and a total of 5.
        for (int i = 0; i < foods.size(); i++) {
            if (foods.get(i).getCount() > 0) {
                selectedFoods.put(i, foods.get(i));
                totalCount += foods.get(i).getCount();
            }
        }
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HashMap<Integer, FoodDataObj> getSelectedFoods() {
        // Returns the map itself, so callers see later plus and minus changes.
        return selectedFoods;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        // Changes only the total; the selection map and the food counts stay as they are, and the
        // cart bar shows the new value on the next plus or minus.
        this.totalCount = totalCount;
    }

    /**
     * The section title of the food at position.
     */
    public String getSectionTitle(int position) {
        int section = getSectionForPosition(position);
        // Rows before the first section start get an empty title.
        return section < 0 ? "" : sectionNames.get(section);
    }

    private int getSectionForPosition(int position) {
        // Scans every section and keeps the last one starting at or before position. Example:
        // starts 0, 4, 9 and position 6 give section 1; position 9 gives section 2; with starts 2,
        // 5, position 0 gives -1.
        int section = -1;
        for (int i = 0; i < sectionPositions.size(); i++) {
            if (sectionPositions.get(i) <= position) section = i;
        }
        return section;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_food_list_element, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.food_list_element_header);
            holder.image = (ImageView) convertView.findViewById(R.id.food_list_element_image);
            holder.name = (TextView) convertView.findViewById(R.id.food_list_element_name);
            holder.info = (TextView) convertView.findViewById(R.id.food_list_element_info);
            holder.like = (ImageView) convertView.findViewById(R.id.food_list_element_like);
            holder.minus = (ImageView) convertView.findViewById(R.id.food_list_element_minus);
            holder.count = (TextView) convertView.findViewById(R.id.food_list_element_count);
            holder.plus = (ImageView) convertView.findViewById(R.id.food_list_element_plus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FoodDataObj food = foods.get(position);
        String section = getSectionTitle(position);
        // The title shows only over the first row of a section.
        Integer start = sectionOffsets.get(section);
        // The empty title has no offset entry, so it yields null here and such rows never show a
        // header.
        if (start != null && start == position) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(section);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        holder.name.setText(food.getName());
        ImageShowHelper.ShowFileImage_Center(context, food.getImagePath(), R.drawable.ai6, R.drawable.ai6, holder.image);
        // Goods rows show stock with its unit and no like; every other table shows the meal type
        // and the like toggle.
        if ("goodslist".equals(tblName)) {
            holder.info.setText("\u5e93\u5b58: " + food.getInventory() + food.getUnit());
            holder.like.setVisibility(View.GONE);
        } else {
            holder.info.setText(food.getMealType());
            holder.like.setVisibility(View.VISIBLE);
            holder.like.setImageResource("1".equals(food.getIsSelected()) ? R.drawable.food_like_on : R.drawable.food_like_off);
            // Listeners are bound again on every call because a recycled view would otherwise act
            // on the food of its previous row.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(food);
                    notifyDataSetChanged();
                }
            });
        }
        // Count and minus appear only for chosen foods, so a row at zero shows just plus.
        holder.count.setText(food.getCount() + "");
        holder.count.setVisibility(food.getCount() > 0 ? View.VISIBLE : View.GONE);
        holder.minus.setVisibility(!readOnly && food.getCount() > 0 ? View.VISIBLE : View.GONE);
        holder.plus.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is keyed by list position, so the same food object is stored again on
                // each press; refreshCart then redraws the rows and the bar.
                food.setCount(food.getCount() + 1);
                selectedFoods.put(position, food);
                totalCount++;
                refreshCart();
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap at zero is ignored, so the total stays equal to the sum of the counts.
                if (food.getCount() <= 0) return;
                food.setCount(food.getCount() - 1);
                // Dropping the entry at zero keeps the map to foods with a positive count.
                if (food.getCount() == 0) selectedFoods.remove(position);
                totalCount--;
                refreshCart();
            }
        });
        return convertView;
    }

    // likes are kept in the local table myselectiondetails
    private void toggleLike(FoodDataObj food) {
        // Flips both the row for this food id in myselectiondetails and the in-memory flag that
        // getView uses to pick the like icon.
        Tbl myDetail = MyApplication.canteenSet.getTable("myselectiondetails");
        if ("1".equals(food.getIsSelected())) {
            CanteenUtil.removeSelectionRow(myDetail, food.getId());
            food.setIsSelected("");
        } else {
            CanteenUtil.createSelectionRow(myDetail, food.getId());
            food.setIsSelected("1");
        }
    }

    // shows the cart total and the confirm button, or the records image when the cart is empty
    private void refreshCart() {
        // Rows are redrawn first so counts and minus buttons match, then the cart bar is updated
        // from totalCount.
        notifyDataSetChanged();
        TextView countText = (TextView) cartSection.findViewById(R.id.fragment_shopping_chart_count);
        Button confirmButton = (Button) cartSection.findViewById(R.id.fragment_shopping_chart_confirm_button);
        ImageView recorderImage = (ImageView) cartSection.findViewById(R.id.fragment_shopping_chart_recoder_img);
        countText.setText(totalCount + "");
        // With an empty cart the count and confirm button hide and the records image takes their
        // place.
        int shown = totalCount > 0 ? View.VISIBLE : View.GONE;
        countText.setVisibility(shown);
        confirmButton.setVisibility(shown);
        recorderImage.setVisibility(totalCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getHeaderState(int position) {
        // Gone for a negative position or for rows above the first section.
        if (position < 0 || getSectionForPosition(position) < 0) {
            return PINNED_HEADER_GONE;
        }
        // pushed up on the last row of a section
        if (sectionPositions.contains(position + 1)) {
            // Example: with starts 0, 4, 9 and position 3, row 4 opens the next section, so the
            // header is pushed up.
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Only the title is set; the alpha passed in by the list is not applied.
     */
    @Override
    public void configureHeader(View headerView, int position, int alpha) {
        ((TextView) headerView.findViewById(R.id.friends_list_header_text)).setText(getSectionTitle(position));
    }

    /**
     * Keeps a row's views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView header;
        ImageView image;
        TextView name;
        TextView info;
        ImageView like;
        ImageView minus;
        TextView count;
        ImageView plus;
    }
}
