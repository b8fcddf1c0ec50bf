/*
 * Shows canteen menus or a goods list in a tabbed pager, chosen by the "material" extra, and
 * refreshes them by downloading new data files. For "food", each weekday has its own table named
 * like "周三". Today's table is loaded from storage or built from the menu and food tables, split
 * into breakfast, lunch and dinner pages, and a popup switches days or opens other screens. For
 * "goods", a single page shows the goodslist table. A refresh deletes the local row files and
 * requests downloads; FileDownloadReceiver then rebuilds the pages, changing currentTbl and
 * mealGroups on the activity.
 */
package com.example.netvmeet.material;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.myImageutil.ImageShowUtil;
import com.example.netvmeet.R;
import com.example.netvmeet.material.Adapter.FoodPopAdapter;
import com.example.netvmeet.material.Adapter.SectionsPagerAdapter;
import com.example.netvmeet.material.entity.FoodList;
import com.example.netvmeet.material.fragment.PlaceholderFragment;
import com.example.netvmeet.material.util.CanteenUtil;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.util.DataTool;
import com.fentara.netsocket.bean.PathType;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Set;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 物资管理（食堂、物品）
 */
public class MaterialManagmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Either "food" or "goods", taken from the intent; each later branch checks this value.
     */
    private String materialType;
    private String backText;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private ArrayList<PlaceholderFragment> fragments = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();

    Toolbar toolbar;
    private TextView backTextView;
    private ImageView headImage;

    /**
     * Rows of the shown day keyed by meal name; only filled for food.
     */
    private HashMap<String, ArrayList<Row>> mealGroups;
    /**
     * Sort rank of each meal name, from 1 to 3, so the tabs read breakfast, lunch, dinner.
     */
    private HashMap<String, Integer> mealOrder;

    private FoodList foodList;
    private Tbl foodTbl;
    private Tbl menuTbl;

    /**
     * Name of the shown day's table, for example "周三". generateMenu builds into this table, and
     * isToday compares it with today's name.
     */
    private String currentTableName;
    private Tbl currentTbl;
    private String goodsListPath;

    /**
     * Names of the files already downloaded during a food refresh; the rebuild waits until this
     * holds both foodlist.dat and canteenmenu.dat.
     */
    private ArrayList<String> downloadedFiles;
    private FileDownloadReceiver downloadReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved pages are restored: they would come back without the rows newInstance gave
        // them, and the pager, whose page ids are the new fragments' hash codes, never shows
        // them; setupPager makes the pages anew.
        super.onCreate(null);
        setContentView(R.layout.activity_material_managment);

        // The views must exist before initByMaterial sets the title, the head icon and the pager.
        initViews();

        initByMaterial();

        // Listens for download success and failure broadcasts; onDestroy unregisters it.
        downloadReceiver = new FileDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("iHN.chng.com.cn.socket_getfileSuccess");
        filter.addAction("iHN.chng.com.cn.DOWNLOADFAIL");
        registerReceiver(downloadReceiver, filter);

        // If the current table is still empty after loading and menu building, both data sets are
        // requested.
        if (currentTbl.rows.size() == 0) {
            updateFoodData();
            updateGoodsData();
        }
    }

    private void initByMaterial() {
        materialType = getIntent().getStringExtra("material");
        backText = getIntent().getStringExtra("backtext");

        backTextView.setText(backText);

        if (materialType.equals("food")) {

            headImage.setBackgroundResource(R.drawable.barbuttonpoint);

            downloadedFiles = new ArrayList<>();

            mealOrder = new HashMap<>();
            mealOrder.put("早餐", 1);
            mealOrder.put("中餐", 2);
            mealOrder.put("晚餐", 3);

            menuTbl = MyApplication.canteenSet.getTable("canteenmenu");
            foodTbl = MyApplication.canteenSet.getTable("foodlist");

            currentTableName = getCurrentWeekDay();

            // Today's table is opened or created and filled from storage; only if it is still
            // empty is it built from the menu and food tables.
            loadCurrentTable(materialType, currentTableName);

            if (currentTbl.rows.size() == 0)
                currentTbl.load();

            if (currentTbl.rows.size() == 0) {
                generateMenu();
            }

            setupPager();
        } else if (materialType.equals("goods")) {

            goodsListPath = DataTool.getRowFilePath("CANTEEN", "goodslist");

            headImage.setBackgroundResource(R.drawable.contact_update);
            loadCurrentTable(materialType, null);

            setupPager();
        }
    }

    private void initViews() {

        toolbar = findViewById(R.id.foodhall_toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        findViewById(R.id.foodhall_back).setOnClickListener(this);

        headImage = findViewById(R.id.foodhall_head);
        headImage.setOnClickListener(this);
        headImage.setVisibility(View.VISIBLE);

        backTextView = findViewById(R.id.foodhall_back_text);

        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
    }

    private void loadCurrentTable(String materialType, String addition) {
        // For goods the addition argument is unused, and the goodslist table is reloaded from
        // storage on every call. For food, a day table missing from canteenSet is added first.
        if (materialType.equals("goods")) {
            currentTbl = MyApplication.canteenSet.getTable("goodslist");
            currentTbl.load();
        } else {
            currentTbl = MyApplication.canteenSet.getTable(addition);

            if (currentTbl == null) {
                MyApplication.addTable(MyApplication.canteenSet, addition);
                currentTbl = MyApplication.canteenSet.getTable(addition);
            }
        }
    }

    /**
     * Empties rows and rowMap of every table together so the two stay consistent, then rebuilds
     * the current day's table from the newly downloaded lists.
     */
    private void clearCache() {
        Set set = MyApplication.canteenSet;

        if (set.tables.isEmpty())
            set.load();

        for (Tbl o : set.tables) {
            o.rowMap.clear();
            o.rows.clear();
        }

        generateMenu();
    }

    /**
     * Uses currentTableName, so callers must set the day first. The two source tables are only set
     * on the food path.
     */
    private void generateMenu() {
        CanteenUtil.buildWeeklyMenu(menuTbl, foodTbl, currentTableName);
    }

    private void setupPager() {
        // Tabs start hidden and are shown only for a food day, since goods has a single page.
        tabLayout.setVisibility(View.GONE);
        if (currentTbl == null)
            return;

        if (!currentTbl.tableName.equals("goodslist")) {
            // FoodList groups the day's rows by their mealType value.
            foodList = new FoodList(currentTbl, "mealType");
            mealGroups = foodList.getRowsByKey();

            //确保能有早中晚餐
            if (!mealGroups.containsKey("早餐")) {
                // A null value means that meal's page receives null rows instead of being left
                // out.
                mealGroups.put("早餐", null);
            }
            if (!mealGroups.containsKey("中餐")) {
                mealGroups.put("中餐", null);
            }
            if (!mealGroups.containsKey("晚餐")) {
                mealGroups.put("晚餐", null);
            }

            tabLayout.setVisibility(View.VISIBLE);
        }

        buildFragments();

        // A new adapter is built on each call so the pager shows the freshly created fragments and
        // titles.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void buildFragments() {
        // Old pages are dropped before each rebuild.
        fragments.clear();

        if (currentTbl.tableName.equals("goodslist")) {
            PlaceholderFragment fragment = PlaceholderFragment.newInstance("goodslist",
                    "goodslist", currentTbl.rows, true, "goodsType");
            fragments.add(fragment);
        } else {
            tabTitles.clear();
            tabTitles.addAll(mealGroups.keySet());
            // Sorts by mealOrder rank. For example, the keys 晚餐, 早餐, 中餐 have ranks 3, 1, 2 and end
            // up as 早餐, 中餐, 晚餐.
            Collections.sort(tabTitles, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByMeal((String) o1, (String) o2);
                }

                public int compareByMeal(String lvalue, String rvalue) {
                    return mealOrder.get(lvalue) - mealOrder.get(rvalue);
                }
            });

            // True only when the shown day is today's weekday; the goods page always passes true.
            boolean isToday = isToday();

            for (int i = 0; i < tabTitles.size(); i++) {
                PlaceholderFragment fragment = PlaceholderFragment.newInstance("order",
                        tabTitles.get(i), mealGroups.get(tabTitles.get(i)), isToday, "foodType");
                fragments.add(fragment);
            }
        }
    }

    private boolean isToday() {
        // Compares day names such as "周三", not dates, so the same weekday name always counts as
        // today.
        if (getCurrentWeekDay().equals(currentTableName))
            return true;
        else
            return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foodhall_back:
                finish();
                break;
            case R.id.foodhall_head:
                if (materialType.equals("food")) {

                    // The popup is built on the first tap and then toggled on each tap.
                    if (popupWindow == null)
                        initPopup();

                    togglePopup();

                } else if (materialType.equals("goods")) {

                    // Further taps are ignored while the download runs. FileDownloadReceiver
                    // restores the listener on a failure broadcast or when goodslist.dat arrives.
                    headImage.setOnClickListener(null);
                    updateGoodsData();
                }
                break;
        }
    }

    /**
     * Seven day entries followed by three actions. Popup positions index this list, so
     * getMenuIcons must return its icons in the same order.
     */
    public ArrayList<String> getMenuTitles() {
        ArrayList<String> list = new ArrayList<>();

        list.add("星期一");
        list.add("星期二");
        list.add("星期三");
        list.add("星期四");
        list.add("星期五");
        list.add("星期六");
        list.add("星期日");

        list.add("热评榜");
        list.add("预约用餐");
        list.add("更新菜谱");

        return list;
    }

    /**
     * Each of the ten titles has a case, so the result holds one icon per title, in title order.
     */
    private ArrayList<Integer> getMenuIcons(ArrayList<String> list) {
        ArrayList<Integer> drawables = new ArrayList<>();
        for (String s : list) {
            switch (s) {
                case "星期一":
                    drawables.add(R.drawable.monday);
                    break;
                case "星期二":
                    drawables.add(R.drawable.tuesday);
                    break;
                case "星期三":
                    drawables.add(R.drawable.wednesday);
                    break;
                case "星期四":
                    drawables.add(R.drawable.thursday);
                    break;
                case "星期五":
                    drawables.add(R.drawable.friday);
                    break;
                case "星期六":
                    drawables.add(R.drawable.saturday);
                    break;
                case "星期日":
                    drawables.add(R.drawable.sunday);
                    break;
                case "更新菜谱":
                    drawables.add(R.drawable.contact_update);
                    break;
                case "预约用餐":
                    drawables.add(R.drawable.canteen_timeyy);
                    break;
                case "热评榜":
                    drawables.add(R.drawable.canteen_hot);
                    break;
            }
        }

        return drawables;
    }

    private PopupWindow popupWindow;

    private void initPopup() {
        ListView list = new ListView(this);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.default_devider_color)));
        list.setDividerHeight(1);
        list.setPadding(15, 0, 15, 0);

        final ArrayList<String> titles = getMenuTitles();
        ArrayList<Integer> drawables = getMenuIcons(titles);
        list.setAdapter(new FoodPopAdapter(this, titles, drawables));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Day entries fall through to the else branch. For example, "星期三" becomes table
                // "周三", which is opened, loaded or built like today's table before the pages are
                // rebuilt.
                String s = titles.get(position);
                if ("更新菜谱".equals(s)) {
                    updateFoodData();
                } else if ("热评榜".equals(s)) {
                    Intent intent = new Intent(MaterialManagmentActivity.this, FoodBoradActivity.class);
                    startActivity(intent);
                } else if ("预约用餐".equals(s)) {
                    Intent intent = new Intent(MaterialManagmentActivity.this, ReservationActivity.class);
                    startActivity(intent);
                } else {
                    currentTableName = toWeekDay(s);
                    loadCurrentTable(materialType, currentTableName);

                    currentTbl = MyApplication.canteenSet.getTable(currentTableName);
                    if (currentTbl.rows.size() == 0)
                        currentTbl.load();

                    if (currentTbl.rows.size() == 0) {
                        generateMenu();
                    }

                    setupPager();
                }

                // The popup closes after any choice.
                popupWindow.dismiss();
            }
        });
        // The width is 5/12 of the screen, and togglePopup offsets the popup by 7/12 less 5
        // pixels. With the toolbar at the left edge, a 1080-pixel screen gives width 450 at x 625,
        // ending at 1075.
        popupWindow = new PopupWindow(list, MyApplication.metricsWidth * 5 / 12, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(android.R.style.Animation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.pop_bg_color)));
        // With a background drawable set, a touch outside closes the popup; it takes no focus, so
        // key events stay with the activity.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    private void updateFoodData() {
        String foodlistPath = DataTool.getRowFilePath("CANTEEN", "foodlist");
        String canteenPath = DataTool.getRowFilePath("CANTEEN", "canteenmenu");
        File foodlistFile = new File(foodlistPath);
        File canteenFile = new File(canteenPath);
        // The local row files are deleted before both downloads are requested. The results arrive
        // as broadcasts to FileDownloadReceiver, which rebuilds only after both files are in.
        FileTool.deleteRecursive(foodlistFile);
        FileTool.deleteRecursive(canteenFile);
        DataTool.downloadRowFile("foodlist", "CANTEEN", PathType.unit, true);
        DataTool.downloadRowFile("canteenmenu", "CANTEEN", PathType.unit, true);
        ImageShowUtil.getInstance().updateIcon("CANTEEN", "foodlist", PathType.unit);
    }

    private void updateGoodsData() {
        // Works like updateFoodData for the single goodslist file; the receiver reloads the table
        // and re-enables the head button when the file arrives.
        String path = DataTool.getRowFilePath("CANTEEN", "goodslist");
        File file = new File(path);
        FileTool.deleteRecursive(file);
        DataTool.downloadRowFile("goodslist", "CANTEEN", PathType.unit, true);
        ImageShowUtil.getInstance().updateIcon("CANTEEN", "goodslist", PathType.unit);
    }

    private void togglePopup() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        else
            popupWindow.showAsDropDown(toolbar, MyApplication.metricsWidth * 7 / 12 - 5, 0);
    }

    /**
     * Turns a popup title into a table name, for example "星期日" into "周日"; null or empty input
     * gives "".
     */
    private String toWeekDay(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        return "周" + s.replace("星期", "");
    }

    public String getCurrentWeekDay() {
        // Maps Calendar's DAY_OF_WEEK to the day-table names, for example Calendar.WEDNESDAY to
        // "周三". DAY_OF_WEEK is always one of the seven constants, so the default is not reached.
        int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (index) {
            case Calendar.MONDAY:
                return "周一";
            case Calendar.TUESDAY:
                return "周二";
            case Calendar.WEDNESDAY:
                return "周三";
            case Calendar.THURSDAY:
                return "周四";
            case Calendar.FRIDAY:
                return "周五";
            case Calendar.SATURDAY:
                return "周六";
            case Calendar.SUNDAY:
                return "周日";

            default:
                return "";
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can touch the views
     * and the activity's fields directly.
     */
    class FileDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed download only re-enables the goods refresh button; on a food refresh, any
            // file already counted in downloadedFiles stays counted.
            if ("iHN.chng.com.cn.DOWNLOADFAIL".equals(intent.getAction())) {
                if ("goods".equals(materialType))
                    headImage.setOnClickListener(MaterialManagmentActivity.this);
                return;
            }
            if (intent.getAction().equals("iHN.chng.com.cn.socket_getfileSuccess")) {

                // Holds the downloaded file's name, for example "foodlist.dat".
                String filePath = intent.getStringExtra("iHN.chng.com.cn.DOWNLOADSUCCESS");

                if ("food".equals(materialType)) {
                    if ("foodlist.dat".equals(filePath) ||
                            "canteenmenu.dat".equals(filePath)) {
                        if (downloadedFiles == null)
                            downloadedFiles = new ArrayList<>();

                        // A repeated success for the same file is not counted twice.
                        if (!downloadedFiles.contains(filePath))
                            downloadedFiles.add(filePath);

                        // The list is cleared after each refresh, so a later update waits for
                        // both files again.
                        if (downloadedFiles.size() == 2) {
                            downloadedFiles.clear();
                            // clearCache empties every table in canteenSet and rebuilds the shown
                            // day from the new lists; only then are the pages and the popup
                            // recreated.
                            clearCache();
                            setupPager();
                            initPopup();
                        }
                    }
                } else if ("goods".equals(materialType)) {
                    if ("goodslist.dat".equals(filePath)) {
                        // The goods table is reloaded from the new file before the page is
                        // rebuilt.
                        currentTbl.load();
                        setupPager();
                        headImage.setOnClickListener(MaterialManagmentActivity.this);
                    }
                }


            }
        }
    }
}
