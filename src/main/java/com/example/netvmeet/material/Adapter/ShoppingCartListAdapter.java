/*
 * Holds the cart list that edits the quantities chosen in the food list. The constructor takes the
 * selected-food map from the food ListView's FoodListAdapter, copies its values into the cart's
 * own list, sums their counts into totalCount and sizes the cart list. The plus and minus buttons
 * change a food's count and totalCount, push the change back to FoodListAdapter through
 * refreshAfterChange, and update the bottom bar. When the total reaches zero, the minus handler
 * hides the cart view, its container, the total and the confirm button.
 */
package com.example.netvmeet.material.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.material.entity.FoodDataObj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 具体购物车
 */
public class ShoppingCartListAdapter extends BaseAdapter
{
    private Context context;
    private ListView listView;
    /**
     * The running sum of counts across foods; computeTotal sets it, then each plus or minus click
     * moves it by one.
     */
    private int totalCount;
    // 记录选择的所有项
    private HashMap<Integer, FoodDataObj> selectedFoods;
    // 展示在listview中的数据
    private ArrayList<FoodDataObj> foods;
    // 在fragment_shopping_chart.xml中的布局
    private RelativeLayout bottomBar, cartListContainer;
    private View cartView;
    
    /**
     * 构造函数
     */
    public ShoppingCartListAdapter(Context context, ListView listView, RelativeLayout bottomBar, RelativeLayout cartListContainer, View cartView)
    {
        this.context = context;
        this.listView = listView;
        this.bottomBar = bottomBar;
        this.cartListContainer = cartListContainer;
        this.cartView = cartView;
        
        // 初始化数据
        initSelectedFoods();     // 初始化以选中赞的foods
        initFoods();             // 初始化foods
        computeTotal();     // 共选中多少个
        adjustListHeight();
    }
    
    /**
     * 返回购物车列表元素个数
     */
    @Override
    public int getCount()
    {
        return foods.size();
    }
    
    /**
     * 返回对应编号的数据
     */
    @Override
    public Object getItem(int arg0)
    {
        return foods.get(arg0);
    }
    
    /**
     * 返回对应编号的视图，以填充列表
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder2 holder = null;
        final View cView;
        
        // 添加缓存
        if (convertView == null)
        {
            holder = new ViewHolder2();
            cView = LayoutInflater.from(context)
                                  .inflate(R.layout.layout_shopping_cart_element, null);
            holder.nameText = (TextView) cView.findViewById(R.id.layout_shopping_cart_name);
            holder.plusButton = (ImageView) cView.findViewById(R.id.layout_shopping_cart_plus);
            holder.minusButton = (ImageView) cView.findViewById(R.id.layout_shopping_cart_minus);
            holder.countText = (TextView) cView.findViewById(R.id.layout_shopping_cart_count);
            cView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder2) convertView.getTag();
            cView = convertView;
        }
        
        holder.nameText.setText(foods.get(position).getName());
        holder.countText.setText(foods.get(position).getCount() + "");
        
        // Listeners are rebound on every call so they capture the current position and this row's
        // view.
        bindPlusListener(parent, cView, holder.plusButton, position);
        bindMinusListener(parent, cView, holder.minusButton, position);
        
        return cView;
    }
    
    /**
     * 绑定plus按钮
     */
    private void bindPlusListener(final ViewGroup parent, final View cView, final View plus, final int position)
    {
        // Raises the count, redraws this row by passing its own view back to getView as
        // convertView, adds one to totalCount, then syncs the food list before showing the total.
        // Example: plus on a row holding 2 with a total of 5 shows 3 in the row and 6 in the
        // bottom bar.
        plus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 加数量
                foods.get(position).setCount(foods.get(position).getCount() + 1);

                // 刷新当前项视图中的数量
                getView(position, cView, parent);
                
                // 当前选中的总数增1
                incrementTotal();
                
                // 调整selectedFoods中的内容，并调用adapter更新列表，及刷新商品列表中的值
                refreshAfterChange(position);
                
                // 获取总数量
                TextView totalText = (TextView) bottomBar.findViewById(R.id.fragment_shopping_chart_count);
                Button confirmButton = (Button) bottomBar.findViewById(R.id.fragment_shopping_chart_confirm_button);
                
                // The total and the confirm button become visible after any plus click.
                confirmButton.setVisibility(View.VISIBLE);
                totalText.setVisibility(View.VISIBLE);
                totalText.setText(totalCount + "");
            }
        });
    }
    
    /**
     * 绑定minus按钮
     */
    private void bindMinusListener(final ViewGroup parent, final View cView, final View minus, final int position)
    {
        // At count zero nothing changes except the final total check; otherwise the handler
        // decrements, syncs, then either drops the row or redraws it.
        minus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 获取总数量
                TextView totalText = (TextView) bottomBar.findViewById(R.id.fragment_shopping_chart_count);
                Button confirmButton = (Button) bottomBar.findViewById(R.id.fragment_shopping_chart_confirm_button);
                
                // 当前数大于零则减一
                if (foods.get(position).getCount() > 0)
                {
                    // The object is kept so it can be removed by identity later;
                    // refreshAfterChange runs while the row is still in foods.
                    final FoodDataObj food = foods.get(position);
                    food.setCount(foods.get(position).getCount() - 1);
                    // 当前选定总数目减一
                    decrementTotal();
                    // 根据点击的当前项更新对应的Adapter
                    refreshAfterChange(position);
                    // 如果当前数量为0 则删除购物车列表中的该项
                    if (food.getCount() <= 0)
                    {
                        // A row whose count reaches zero leaves the cart, and the height is
                        // checked again because the cart may now hold six rows or fewer.
                        foods.remove(food);
                        ShoppingCartListAdapter.this.notifyDataSetChanged();
                        
                        // 重新调整列表高度
                        adjustListHeight();
                    }
                    else
                    {
                        // The row stays, so only its count text is redrawn.
                        getView(position, cView, parent);
                    }

                    totalText.setText(totalCount + "");
                }

                // 如果当前已经没有任何选中，则不显示 购物车列表
                if (totalCount <= 0)
                {
                    // Runs even when the clicked row was already at zero, so an empty cart is
                    // always hidden.
                    cartView.setVisibility(View.GONE);
                    cartListContainer.setVisibility(View.GONE);
                    totalText.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * 当前选择的总数量增1
     */
    private synchronized void incrementTotal()
    {
        // Called only from the plus handler; decrementTotal is its counterpart for minus.
        totalCount = totalCount + 1;
    }
    
    /**
     * 当前选定的总数量减一
     */
    private synchronized void decrementTotal()
    {
        totalCount = totalCount - 1;
    }
    
    /**
     * 获取选中的所有项
     */
    private void initSelectedFoods()
    {
        // The cast requires the food ListView's adapter to be a FoodListAdapter.
        selectedFoods = ((FoodListAdapter) listView.getAdapter()).getSelectedFoods();
    }
    
    /**
     * 初始化foods
     */
    private void initFoods()
    {
        // The cart rows follow the map's iteration order, not their positions in the food list.
        foods = new ArrayList<>(selectedFoods.values());
    }
    
    /**
     * 计算总数量
     */
    private void computeTotal()
    {
        // Example: counts of 2, 1 and 3 give a totalCount of 6.
        totalCount = 0;
        for (FoodDataObj food : foods)
        {
            totalCount = totalCount + food.getCount();
        }
    }
    
    /**
     * 重新选择之后刷新Adapter等
     */
    private void refreshAfterChange(int index)
    {
        // 获取商品列表的adapter
        FoodListAdapter adapter = (FoodListAdapter) listView.getAdapter();

        // 从SelectedFoods中提取到该商品
        int value = new ArrayList<>(selectedFoods.keySet()).get(index);

        // 如果当前的数量为0则先从SelectedFoods中 删除
        if (((FoodDataObj) listView.getAdapter().getItem(value)).getCount() == 0)
        {
            // Reached when the food's count is zero. The food is found by taking the cart index
            // into selectedFoods' key order and using that key as a position in the food list.
            // Such a food leaves both selected maps. Either way, the food list is then redrawn and
            // given the current totalCount.
            adapter.getSelectedFoods().remove(value);
            selectedFoods.remove(value);         // 同样在这里也要删除
        }
        // 通知adapter更新显示，从而显示正确的数量
        adapter.notifyDataSetChanged();
        // 设置好adapter的 总数量
        adapter.setTotalCount(totalCount);
    }
    
    /**
     * 调整购物车列表的高度 不能多高，6个元素多点的高度
     */
    private void adjustListHeight()
    {
        ListView foodList = (ListView) cartListContainer.findViewById(R.id.fragment_shopping_cart_list);
        
        // More than six rows fixes the list at 1050 px so it scrolls, and six or fewer wrap to
        // content; seven foods give 1050 px, five give WRAP_CONTENT. The cast requires
        // RelativeLayout.LayoutParams.
        if (foods.size() > 6)
        {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) foodList.getLayoutParams();
            param.height = 1050;
            foodList.setLayoutParams(param);
        }
        else
        {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) foodList.getLayoutParams();
            param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            foodList.setLayoutParams(param);
        }
    }
    
    /**
     * Returns the list the adapter draws from, not a copy, so changes to it show after
     * notifyDataSetChanged.
     */
    public ArrayList<FoodDataObj> getFoods()
    {
        return foods;
    }
    
    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }
    
    /**
     * 缓存
     */
    private class ViewHolder2
    {
        TextView nameText;
        TextView countText;
        ImageView plusButton;
        ImageView minusButton;
    }
}
