/*
 * Static helpers over Tbl tables for the canteen. One expands a week's menu details into one row
 * per food in a table named after the week. Others build order and like rows, add them to their
 * table and save it at once. Order rows are keyed by the current time in milliseconds. Like rows
 * are keyed by employee number and food id, so removeSelectionRow and FoodListUtil can find the
 * same row again.
 */
package com.example.netvmeet.material.util;

import android.text.TextUtils;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;

/**
 * 菜单管理工具类
 */
public class CanteenUtil {
    //生成一周的菜单
    public static void buildWeeklyMenu(Tbl menuDetail,Tbl foodList,String week) {
        // menuDetail表和foodList表为空时先加载
        if(menuDetail.rows.size()==0){
            // Tables are loaded only when they hold no rows, so rows already in memory are not
            // reloaded.
            menuDetail.load();
        }
        if(foodList.rows.size()==0){
            foodList.load();
        }
        // 生成weekMenu表  存放每天的菜单
        Tbl weekMenu =MyApplication.canteenSet.getTable(week);
        ArrayList<String> arrMenuType=new ArrayList<>();
        // Collects every distinct week across all detail rows, not only the requested week, as
        // comma-ended text. Example: weeks "1,2," and rowWeek "2" give ",1,2," which contains
        // ",2,", so nothing is added; rowWeek "3" makes "1,2,3,". The leading comma lets the first
        // entry match like the others.
        String weeks="";
       for(Row rowMenuDetail:menuDetail.rows){
            String rowWeek = rowMenuDetail.getValue("week");
            if (!(","+weeks).contains(","+rowWeek+",")){ //新的week
                weeks= weeks +rowWeek+",";
            }
           if(!rowWeek.equals(week)){  //不属于参数的week 跳过
               continue;
           }
           String menuType=rowMenuDetail.getValue("menutype");
           String foodno=rowMenuDetail.getValue("foodno");
           if(!TextUtils.isEmpty(menuType)&!TextUtils.isEmpty(foodno)){
               // Only the first row for each menu type in the week is used; later rows with the
               // same type are skipped.
               if(arrMenuType.contains(menuType)){
                   continue;
               }else{
                   arrMenuType.add(menuType);
                   // Food numbers are split on Separator.item, which String.split treats as a
                   // regular expression; empty pieces are skipped below.
                   String[] foodnos=foodno.split(Separator.item);
                   if(foodnos!=null){          //给每天每种添加产品信息
                       for(String fno:foodnos){
                           if(!TextUtils.isEmpty(fno)){
                               // Numbers that are not in foodList.rowMap are skipped.
                               Row foodRow=foodList.rowMap.get(fno);
                               if(foodRow!=null){
                                   // Price and count are 0, and the food number is stored as
                                   // foodDescription, which groupFoodsByType later reads as the
                                   // food id.
                                   Row row =CanteenUtil.createFoodRow(menuType,foodRow.getValue("foodType"),foodRow.getValue("name"), MyApplication.userDataDir+"Data/rows/CANTEEN/"+"foodlist/"+fno+".jpg",
                                            0,0, fno);
                                   // The menuType_foodno key lets a food appear once per menu
                                   // type.
                                   row.setValue("rowid1", menuType + "_" + fno);
                                   weekMenu.addRow(row);
                               }
                           }
                       }
                   }
               }
           }
       }
        //更新周列表
        MyApplication.mainPrefEditor.putString("canteenWeek",weeks);
        MyApplication.mainPrefEditor.commit();
        arrMenuType.clear();
        weekMenu.save();
    }
    //根据mealType foodType name foodImagePath foodPrice foodCount foodDescription 生成 row
     public static Row createFoodRow(String mealType,String foodType,String name,
                                    String foodImagePath,int foodPrice,int foodCount,String foodDescription ){
         Row row=new Row();
         row.setValue("mealType",mealType);
         row.setValue("foodType",foodType);
         row.setValue("name",name);
         row.setValue("foodImagePath",foodImagePath);
         row.setValue("foodPrice",foodPrice+"");
         row.setValue("foodCount",foodCount+"");
         row.setValue("foodDescription",foodDescription);
         return row;
     }

    //创建一个订单row  orders表
    public static Row createOrderRow(Tbl orders,String foodnoAndNum,String ordrertime){
        Row row=new Row();
        // The key is the creation time in milliseconds.
        row.setValue("rowid1",""+System.currentTimeMillis());//时间戳
        row.setValue("employId", MyApplication.macAddress);
        row.setValue("employName",MyApplication.userName);
        row.setValue("ordertime", ordrertime);
        row.setValue("foodnoAndNum",foodnoAndNum);
        orders.addRow(row);
        orders.save();
        return row;
    }
    /**
     * Same as createOrderRow, plus a remark column.
     */
    public static Row createOrderRowWithRemark(Tbl orderMeals,String foodnoAndNum,String ordrertime,String remark){
        Row row=new Row();
        row.setValue("rowid1",""+System.currentTimeMillis());//时间戳
        row.setValue("employId", MyApplication.macAddress);
        row.setValue("employName",MyApplication.userName);
        row.setValue("ordertime", ordrertime);
        row.setValue("foodnoAndNum",foodnoAndNum);
        row.setValue("remark",remark);
        orderMeals.addRow(row);
        orderMeals.save();
        return row;
    }

    //点赞
    public static Row createSelectionRow(Tbl myselectiondetails,String foodId){
        Row row=new Row();
        // The key employeeNo_foodId matches the lookups in removeSelectionRow and in
        // FoodListUtil.groupFoodsByType.
        row.setValue("rowid1",MyApplication.employeeNo+"_"+foodId);
        row.setValue("foodId",foodId);
        myselectiondetails.addRow(row);
        myselectiondetails.save();
        return row;
    }
    //取消点赞
    public static void removeSelectionRow(Tbl myselectiondetails,String foodId){
        // Loads only when empty; then it deletes the row for this employee and food and saves, or
        // does nothing if there is no such row.
        if(myselectiondetails.rows.size()==0){
            myselectiondetails.load();
        }
        Row row=myselectiondetails.rowMap.get(MyApplication.employeeNo+"_"+foodId);
        if(row!=null){
            row.delete();
            myselectiondetails.save();
        }
    }
}
