/*
 * Builds a two-pane picker: a side bar of section titles on the left, a pinned-header item list on
 * the right, and a cart bar with a pop-up cart list and a confirm button. newInstance must supply
 * the rows, side-bar sections and type-grouped items before the view exists. onCreateView flattens
 * the groups in side-bar order into one list and records where each section starts. Clicking a
 * section jumps the list there, and scrolling the list after a touch moves the side-bar selection
 * to the section shown at the top. Confirming sends the cart to a commit screen, and a RESULT_OK
 * reply with data empties the cart.
 */
package com.example.netvmeet.material.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.netvmeet.R;
import com.example.netvmeet.material.Adapter.FoodListAdapter;
import com.example.netvmeet.material.Adapter.ShoppingCartListAdapter;
import com.example.netvmeet.material.Adapter.SideBarListAdapter;
import com.example.netvmeet.material.MRActivity;
import com.example.netvmeet.material.MaterialCommitActivity;
import com.example.netvmeet.material.entity.FoodDataObj;
import com.example.netvmeet.material.entity.SideBarSectionObj;
import com.example.netvmeet.material.util.FoodListUtil;
import com.example.netvmeet.views.PinnedHeaderListView;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 物资领用管理界面
 */
public class PlaceholderFragment extends Fragment  {

    private View rootView;
    private View fadingHelper;
    private ListView quickAccessList;        //左边侧栏ListView
    private PinnedHeaderListView fullDetailList;    //右边菜品ListView, 可置顶
    private SideBarListAdapter sideBarAdapter;     //左边侧栏适配器
    private FoodListAdapter foodAdapter;   //右面菜品适配器
    /**
     * These three are filled together in setupAdapters, so the n-th title and the n-th start
     * position describe the same section, and sectionOffsets maps that title to the same position.
     */
    private List<String> sectionNames = new ArrayList<>();      //菜品类型
    private List<Integer> sectionPositions = new ArrayList<>();      //类型下标
    private HashMap<String, Integer> sectionOffsets;
    /**
     * Running total of items placed while flattening the groups; after setupAdapters it equals the
     * size of allFoods.
     */
    private int offset;
    private ArrayList<FoodDataObj> allFoods;
    private RelativeLayout cartSection, cartLayout;
    private ShoppingCartListAdapter cartAdapter;
    private ListView cartList;
    private int sideBarIndex;
    /**
     * Stays true until the user touches either list. While it is true, scroll events do not change
     * the side-bar selection, so the scroll caused by a side-bar click cannot override that click.
     */
    private boolean ignoreScroll = true;
    private String currentSection;
    private TextView cartCountText, deleteText;
    private Button confirmButton;
    private ImageView deleteImage,recorderImage;
    /**
     * Number shown on the cart badge, read from foodAdapter's total.
     */
    private int cartCount;
    private HashMap<Integer, FoodDataObj> foodsById;
    /**
     * Tags the commit-screen launch so onActivityResult reacts only to that reply.
     */
    private final int requestCode=345;
    private int pendingCount;

    private boolean readOnly;
    private String tblName;
    private String listType;
    private ArrayList<Row> rows;
    private ArrayList<SideBarSectionObj> sideBarSections;
    /**
     * Must hold a key for every side-bar title, because setupAdapters calls get(title).size() for
     * each section.
     */
    private HashMap<String, ArrayList<FoodDataObj>> foodsByType;

    /**
     * @param tblName 表名
     * @param rows 菜单
     * @param readOnly 是否只读
     * @param sideBarField 主界面如果使用了ListView 侧边栏排序需要用到的列
     */
    public static PlaceholderFragment newInstance(String tblName, String listType, ArrayList<Row> rows, boolean readOnly, String sideBarField) {
        // Sections come from the sideBarField column, but the groups are keyed by a column chosen
        // from tblName ("goodsType" for goodslist, "foodType" for order). Both columns must hold
        // the same values so every section finds its group.
        PlaceholderFragment fragment = new PlaceholderFragment();

        fragment.setTblName(tblName);
        fragment.setListType(listType);
        fragment.setRows(rows);
        fragment.setSideBarSections(FoodListUtil.buildSideBarSections(rows, sideBarField));
        fragment.setFoodsByType(FoodListUtil.groupFoodsByType(rows, tblName));
        fragment.setReadOnly(readOnly);

        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses to create the fragment; only
     * newInstance fills its data.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // onCreateView can run again on the same instance, for example when the fragment returns
        // from the back stack. Without this reset, the section lists would keep the previous
        // view's entries and offset would not start at 0.
        sectionOffsets = new HashMap<>();
        sectionNames.clear();
        sectionPositions.clear();
        foodsById = new HashMap<>();
        offset = 0;
        cartCount = 0;
        pendingCount = 0;
        sideBarIndex = 0;
        // 布局
        rootView = inflater.inflate(R.layout.fragment_material_managment, container, false);
        TextView divider = (TextView) rootView.findViewById(R.id.layout_divider); //主界面ListView分隔条
        // Raised so the divider draws above sibling views in the layout.
        divider.bringToFront();

        fadingHelper = rootView.findViewById(R.id.fading_helper);
        //左边快速导航栏
        quickAccessList = (ListView) rootView.findViewById(R.id.fragment_quick_access_list);
        //任务栏
        fullDetailList = (PinnedHeaderListView) rootView.findViewById(R.id.fragment_full_detail_list);
        //购物车布局
        cartSection = (RelativeLayout) rootView.findViewById(R.id.fragment_shopping_chart_section);
        cartList = (ListView) rootView.findViewById(R.id.fragment_shopping_cart_list);
        cartLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_shopping_cart_layout);
        //删除button
        deleteText = (TextView) rootView.findViewById(R.id.layout_shopping_cart_header_delete_text);
        deleteImage = (ImageView) rootView.findViewById(R.id.layout_shopping_cart_header_delete_image);
        setupDeleteButtons();
        //购物车中产品数量
        cartCountText = (TextView) cartSection.findViewById(R.id.fragment_shopping_chart_count);
        cartCountText.setBackgroundResource(R.drawable.shopping_cart_counts);
        confirmButton = (Button) cartSection.findViewById(R.id.fragment_shopping_chart_confirm_button);
        confirmButton.setText("\u53bb\u7ed3\u7b97");
        recorderImage= (ImageView) cartSection.findViewById(R.id.fragment_shopping_chart_recoder_img);
        // confirmButton, cartCountText and recorderImage must be found before setupAdapters, which
        // may hide or show them according to the initial count.
        setupConfirmButton();

        // Creates sideBarAdapter and foodAdapter, which the side-bar, scroll and cart listeners
        // read when events arrive.
        setupAdapters();
        setupSideBarClicks();
        setupScrollListeners();

        setupCartToggle();

        // Opens the record screen for this table, limited to the current user's records.
        recorderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mrIntent=new Intent(getContext(),MRActivity.class);
                mrIntent.putExtra("tblNameFrom",tblName);    // 区分是领取物资还是申领物资
                mrIntent.putExtra("range","me");            //查的是我的记录
                getContext().startActivity(mrIntent);
            }
        });
        return rootView;
    }

    /**
     * Example: sections A with 3 items and B with 2 items give allFoods of 5 items,
     * sectionPositions [0, 3], sectionOffsets {A=0, B=3}, and offset ends at 5. If a title has no
     * group, get returns null and addAll throws a NullPointerException.
     */
    private void setupAdapters() {
        //侧边栏
        sideBarAdapter = new SideBarListAdapter(getContext(), sideBarSections);

        allFoods = new ArrayList<>();

        //右侧栏计算
        for (SideBarSectionObj s : sideBarSections) {
            allFoods.addAll(foodsByType.get(s.getTitle()));
            sectionNames.add(s.getTitle());
            sectionPositions.add(offset);
            sectionOffsets.put(s.getTitle(), offset);
            offset += foodsByType.get(s.getTitle()).size();
        }

        //设置适配器  主菜单
        foodAdapter = new FoodListAdapter(getContext(), allFoods, sectionOffsets, sectionNames, sectionPositions, cartSection, this.readOnly, this.tblName);

        quickAccessList.setAdapter(sideBarAdapter);

        fullDetailList.setAdapter(foodAdapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.listview_head, fullDetailList, false);
        fullDetailList.setPinnedHeaderView(layout);
        // With a total of 0 or less, the badge and confirm button are hidden and the record icon
        // is shown instead. Otherwise the badge shows the number.
        cartCount=foodAdapter.getTotalCount();
        if(cartCount<=0){
            cartCountText.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            recorderImage.setVisibility(View.VISIBLE);
        }else{
            cartCountText.setText("" + cartCount);
        }
    }

    private void setupConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new cart adapter is built on every press. The list handed to the commit screen
                // is whatever cartAdapter.getFoods() returns.
                cartAdapter = new ShoppingCartListAdapter(getContext(), fullDetailList, cartSection, cartLayout, fadingHelper);
                if (foodAdapter.getSelectedFoods().size() > 0) {
                    cartLayout.setVisibility(View.GONE);
                    cartList.setAdapter(cartAdapter);
                }
                    // The pop-up is hidden before leaving, so it is closed when the user comes
                    // back.
                    hideCartOverlay();
                    Intent intent = new Intent(getActivity(), MaterialCommitActivity.class);
                    intent.putParcelableArrayListExtra("cartlist",cartAdapter.getFoods());
                    intent.putExtra("tblName",tblName);
                    // Launched from the fragment rather than the activity so the reply reaches
                    // this fragment's onActivityResult, where requestCode is compared.
                    startActivityForResult(intent,requestCode);

                }
        });

    }

    private void setupDeleteButtons() {
        View.OnClickListener deleteListener = new View.OnClickListener() {
            public void onClick(View v) {
                //清除所有购物车菜品
                clearCart();
            }
        };
        deleteImage.setOnClickListener(deleteListener);
        deleteText.setOnClickListener(deleteListener);
    }

    //删除购物车的数据
    private void clearCart() {
        // Resets both sides of the cart: the adapter's selection and total, and the count on each
        // item the cart adapter lists. It then redraws the main list so its rows show zero, and
        // hides the badge, the overlay and the confirm button. It reads cartAdapter, which only
        // the cart-bar and confirm click handlers assign.
        foodAdapter.getSelectedFoods().clear();
        foodAdapter.setTotalCount(0);
        cartLayout.setVisibility(View.GONE);

        for (FoodDataObj f : cartAdapter.getFoods()) {
            f.setCount(0);
        }

        foodAdapter.notifyDataSetChanged();
        cartCountText.setVisibility(View.GONE);
        fadingHelper.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    private void setupSideBarClicks() {
        quickAccessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // selectSideBarItem dereferences the current selection, so clicks are dropped
                // while there is none.
                if(sideBarAdapter.getSelectedSection() == null){
                    return;
                }
                SideBarSectionObj selected = (SideBarSectionObj) adapterView.getItemAtPosition(position);
                // With offsets {A=0, B=3}, clicking B moves the list to flat position 3.
                int desiredPosition = sectionOffsets.get(selected.getTitle());
                fullDetailList.setSelection(desiredPosition);

                selectSideBarItem(position);
                // Set again after setSelection so the scroll events from that jump do not move the
                // side-bar selection. The next touch on either list clears it.
                ignoreScroll = true;
            }

        });
    }

    //选择侧边栏item
    private void selectSideBarItem(int position) {
        // Deselects the old section, marks and stores the new one, redraws the side bar, and
        // scrolls it so the new section is visible. A section must already be selected.
        sideBarAdapter.getSelectedSection().setSelected(false);
        sideBarAdapter.getSections().get(position).setSelected(true);
        sideBarAdapter.setSelectedSection(sideBarAdapter.getSections().get(position));
        sideBarAdapter.notifyDataSetChanged();
        quickAccessList.smoothScrollToPosition(position);
    }

    private void setupScrollListeners() {
        ListView.OnScrollListener fullDetailScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 暂不做处理
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalVisibleItemCount) {
                // Runs on every scroll, even while syncing is ignored, so the pinned header always
                // follows the top row.
                if (absListView instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) absListView).configureHeader(firstVisibleItem);
                }

                if (ignoreScroll || sideBarAdapter.getSelectedSection() == null) return;

                // The side bar is updated only when the top row's section differs from the
                // selected one, which avoids a redraw on every scroll frame.
                currentSection = foodAdapter.getSectionTitle(firstVisibleItem); //任务栏选择的当前section 为最上方显示块的section
                if (!currentSection.equals(sideBarAdapter.getSelectedSection().getTitle())) {
                    sideBarIndex = sideBarAdapter.getPositionOf(currentSection);
                    selectSideBarItem(sideBarIndex);        //任务栏滑动时选中侧边栏当前section 并用滚动条展示
                }
            }
        };
        fullDetailList.setOnScrollListener(fullDetailScrollListener);

        // 触摸列表后, 任务栏滚动才同步选中侧边栏
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the list's own handling, so scrolling and
                // clicks still work.
                ignoreScroll = false;
                return false;
            }
        };
        fullDetailList.setOnTouchListener(onTouchListener);
        quickAccessList.setOnTouchListener(onTouchListener);
    }

    // 购物车
    private void setupCartToggle() {
        cartSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The pop-up opens or closes only when something is selected; each opening builds
                // a new cart adapter for the list.
                cartAdapter = new ShoppingCartListAdapter(getContext(), fullDetailList, cartSection, cartLayout, fadingHelper);
                if (foodAdapter.getSelectedFoods().size() > 0) {
                    if (cartLayout.getVisibility() == View.GONE) {
                        cartLayout.setVisibility(View.VISIBLE);
                        cartList.setAdapter(cartAdapter);
                        showCartOverlay();
                        cartList.setBackgroundColor(Color.WHITE);
                    } else {
                        hideCartOverlay();
                    }
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data the method returns, even on RESULT_OK, so the cart is cleared only when the
        // commit screen sends data back with RESULT_OK.
        if(data==null){
            return;
        }
        if (requestCode == this.requestCode) {

                getActivity();
                if (resultCode== Activity.RESULT_OK)
                {
                    clearCart();
                }
        }
    }
    private void showCartOverlay() {
        // The overlay is raised first and the cart views after it, so the cart list and bar sit
        // above the dimmed layer. Tapping the overlay closes the pop-up.
        fadingHelper.setVisibility(View.VISIBLE);
        fadingHelper.bringToFront();

        fadingHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCartOverlay();
            }
        });
        cartLayout.bringToFront();
        cartSection.bringToFront();
    }

    private void hideCartOverlay() {
        // Only hides views; the selection and counts stay as they are.
        fadingHelper.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
    }


    /**
     * These setters are called by newInstance before the view is created, and onCreateView and
     * setupAdapters read the values.
     */
    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setRows(ArrayList<Row> rows) {
        this.rows = rows;
    }

    public void setSideBarSections(ArrayList<SideBarSectionObj> newSections) {
        this.sideBarSections = newSections;
    }

    public void setFoodsByType(HashMap<String, ArrayList<FoodDataObj>> foodsByType) {
        this.foodsByType = foodsByType;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
