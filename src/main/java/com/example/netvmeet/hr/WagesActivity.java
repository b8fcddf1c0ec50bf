/*
 * Shows the current user's payslip for a chosen month. initViews reads the current year and month
 * from the clock, and onCreate loads the salary and salary-item tables before the first load.
 * loadSalary turns the user's payslip row into item Rows grouped by type, computes the net total
 * as the 应发 items minus the 代扣 items, and hands the grouped map to a WagesAdapter. Tapping the
 * header opens a date picker, and the chosen month reloads the same way. The year and month fields
 * hold the current month; a requested month after it is shown empty.
 */
package com.example.netvmeet.hr;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ImageHelperUtil.ImageShowHelper;
import com.example.netvmeet.BInew.Tools.BIComputeTool;
import com.example.netvmeet.R;
import com.example.netvmeet.activity.BaseActivity;
import com.example.netvmeet.service.MyApplication;
import com.example.netvmeet.views.DatePickerDialog;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;
import com.fentara.netsocket.tool.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 工资单查询界面
 *
 */
public class WagesActivity extends BaseActivity {


    private ListView listView;

    // 按工资项类别分组的工资项
    private HashMap<String, ArrayList<Row>> wageMap;

    // 工资单表
    private Tbl salaryInfo;

    // 工资项表
    private Tbl salaryItems;

    // 屏幕头部
    private RelativeLayout headLayout;

    // 日期
    private TextView dateView;

    // 总计
    private TextView wagesTotalView;

    // 列表适配器
    private WagesAdapter adapter;

    /**
     * Set to the current year and month by initViews. loadSalary compares requests against them,
     * so they must be set before the first load.
     */
    private int year=0;
    private int month=0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wages);

        initViews();

        HRUtil.ensureTables();

        salaryInfo=MyApplication.hrSet.getTable("salaryinfor");
        salaryItems=MyApplication.hrSet.getTable("salaryitem");



        // Both tables must be loaded before loadSalary reads their rowMap.
        salaryItems.load();
        salaryInfo.load();

        // The first load uses the month stored by parseYearMonth, e.g. "5", which loadSalary pads
        // itself.
        loadSalary(year+"",month+"");

    }

    /**
     * 设置当前的月份 年份
     */
    private void parseYearMonth(String month){
        // Expects at least two numeric parts joined by "-"; a part such as "05" parses to 5. Any
        // other form makes the index or parseInt throw.
        String[] date=month.split("-");

        year=Integer.parseInt(date[0]);
        this.month=Integer.parseInt(date[1]);

    }


    /**
     * 刷新adapter的时候对于可能存在的空值进行处理
     */
    private void refreshAdapter(){

        // The first call creates and attaches the adapter; later calls keep it and only refill it
        // from the map.
        if(adapter==null){

            adapter=new WagesAdapter(this,wageMap);
            listView.setAdapter(adapter);

        }else{

            adapter.updateData(wageMap);
        }

    }

    /**
     * 更新这个月份的工资详情
     */
    private void loadSalary(String year,String month) {

        // 先构建
        if(wageMap==null){
            // Reusing and clearing the map keeps items from a previously shown month out of the
            // new result.
            wageMap=new HashMap<>();
        }else{
            wageMap.clear();
        }

        // Pads single-digit months, so "5" becomes "05", matching the two-digit suffix of the
        // payslip key "<mac>_05".
        if(month.length()==1){
            month="0" + month;
        }

        // 获取工资单,即二级列表
        Row row= salaryInfo.rowMap.get(MyApplication.macAddress+"_"+month);

        // 若查询的是未来的时间段 则毫无疑问是没有数据的 所以返回0
        if(Integer.parseInt(year)>this.year){

            // For a later year the cleared map stays empty, so the total shows 0.00 and the list
            // empties.
            computeTotal();

            refreshAdapter();

        } else if((Integer.parseInt(year)==this.year)&&(Integer.parseInt(month)>this.month)){

            // Same outcome for a later month of the current year.
            computeTotal();

            refreshAdapter();

        } else {

            // 没有该月的工资单时显示空列表
            if (row != null) {

                // rowStr holds every field of the payslip row joined by Separator.field, each as a
                // key, Separator.keyValue and a value; the loop splits it apart again.
                String value = row.rowStr;

                String[] values = value.split(Separator.field);

                for (String s : values) {

                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }

                    // 排除掉非工资项的字段
                    if (s.contains("rowid1" + Separator.keyValue)
                            || s.contains("employNo" + Separator.keyValue)
                            || s.contains("salaryTime" + Separator.keyValue)) {
                        continue;
                    }

                    // vs[0] is the salary-item id and vs[1] the amount. A field with nothing after
                    // the separator yields a one-element array, and reading vs[1] then throws.
                    String[] vs = s.split(Separator.keyValue);

                    // 工资项id
                    String item = vs[0];
                    // 工资项金额
                    String amount = vs[1];

                    // 获取工资项的中文名称和类别
                    Row r = salaryItems.rowMap.get(item);

                    // Each item becomes its own Row carrying the id, amount, Chinese name and
                    // type.
                    Row obj = new Row();
                    // 设置工资项id  金额  中文名称  类别
                    obj.setValue("salaryitemId", item);
                    obj.setValue("wageItem", amount);


                    // An id missing from the item table gets an empty type and name. It is grouped
                    // under "", which the total ignores.
                    String type = "";
                    String name_cn = "";
                    if (r != null) {
                        type = r.getValue("wageItemType");
                        name_cn = r.getValue("wageItemCn");
                    }

                    obj.setValue("wageItemCn", name_cn);
                    obj.setValue("wageItemType", type);

                    // Creates the group's list the first time a type is seen, then appends; items
                    // keep their order from rowStr.
                    ArrayList<Row> list = wageMap.get(type);

                    if (list == null) {
                        wageMap.put(type, new ArrayList<Row>());
                    }

                    wageMap.get(type).add(obj);

                }
            }

            computeTotal();

            refreshAdapter();

        }


    }

    private void computeTotal() {

        String k1 = "应发";
        String k2 = "代扣";

        // Only the 应发 and 代扣 groups count. For example, 应发 items of 5000 and 300 with a 代扣 item of
        // 800 give 4500, shown as "4500.00". A non-numeric amount makes parseFloat throw.
        ArrayList<Row> l1 = wageMap.get(k1);
        ArrayList<Row> l2 = wageMap.get(k2);

        float total=0;

        // 总计=应发-代扣
        if(l1!=null){
            for(Row r:l1){
                total+=Float.parseFloat(r.getValue("wageItem"));
            }
        }

        if(l2!=null){
            for(Row r:l2){
                total-=Float.parseFloat(r.getValue("wageItem"));
            }
        }

        wagesTotalView.setText(BIComputeTool.formatNumber(total,"0.00"));


    }


    private void initViews() {

        t_back_text.setText("工资查询");

        ImageView iconV=(ImageView)findViewById(R.id.wage_img_touxiang);
        TextView nameV=(TextView)findViewById(R.id.wage_tv_username);
        dateView=(TextView)findViewById(R.id.wage_tv_datetime);
        headLayout=(RelativeLayout)findViewById(R.id.wage_head_con);
        wagesTotalView=(TextView)findViewById(R.id.wage_tv_wages);
        listView=(ListView)findViewById(R.id.wage_lv);

        // The activity handles this click in onClick, which opens the month picker.
        headLayout.setOnClickListener(this);

        Drawable defaultImage = ImageShowHelper.getRoundDefaultHeadDrawable(this,4);
        ImageShowHelper.ShowHead_round(this, MyApplication.macAddress, iconV, defaultImage, 4);
        nameV.setText(MyApplication.userName);

        // The result is shown in the header and split on "-" by parseYearMonth, so it must be in
        // year-month form.
        String date=DateTool.formatYearMonth(System.currentTimeMillis());

        parseYearMonth(date);
        dateView.setText(date);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.wage_head_con:


                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialogFragment = new DatePickerDialog(this,
                        0, new DatePickerDialog.DateSetCallback() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String mmDate = null;
                        // monthOfYear is zero-based, so 1 is added. Months below 10 get a leading
                        // zero: monthOfYear 3 gives "-04".
                        if((monthOfYear+1)<10){
                            String mm="0"+(monthOfYear+1);
                            mmDate = String.format("%d-%s", year,mm);
                        } else {
                            mmDate = String.format("%d-%d", year, (monthOfYear + 1));
                        }

                        // 对dateTV进行赋值为  xxxx-xx
                        dateView.setText(mmDate);

                        // Only the displayed text changes; the year and month fields keep the
                        // current date, so the future-month check still uses today.
                        loadSalary(mmDate.split("-")[0],mmDate.split("-")[1]);
                    }
                }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));

                dialogFragment.show();

                break;
        }

    }
}
