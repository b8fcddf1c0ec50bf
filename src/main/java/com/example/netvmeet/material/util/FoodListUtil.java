/*
 * Turns rows into the two structures the picker fragment needs. The first is a list of side-bar
 * sections, one per distinct value of a column, in order of first appearance. The second is a map
 * from type to item objects, built differently for the goods table and the order table. The
 * fragment looks up each section title in that map, so the section column and the grouping column
 * must hold the same values.
 */
package com.example.netvmeet.material.util;

import com.example.netvmeet.material.entity.FoodDataObj;
import com.example.netvmeet.material.entity.SideBarSectionObj;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Tbl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜品列表信息整理工具类
 */
public class FoodListUtil {
    //侧滑栏--标题栏
    public static ArrayList<SideBarSectionObj> buildSideBarSections(ArrayList<Row> rows, String type) {
        ArrayList<SideBarSectionObj> newSections = new ArrayList<>();
        ArrayList<String> sidebarTypes = new ArrayList<>();
        if(rows==null){
            return newSections;
        }

        // Example: types X, Y, X, Z give sections X(0), Y(1), Z(2).
        int i = 0;
        for (Row row : rows) {
            String rowType = row.getValue(type);
            if (!sidebarTypes.contains(rowType)) {
                sidebarTypes.add(rowType);
                newSections.add(new SideBarSectionObj(rowType, i));
                i++;
            }
        }

        // The first section starts selected, so the fragment's selection checks find a section
        // from the start.
        if (newSections.size() > 0) {
            newSections.get(0).setSelected(true);
        }

        return newSections;
    }

    // 按类型分类  ArrayList<FoodDataObj>
    public static HashMap<String, ArrayList<FoodDataObj>> groupFoodsByType(ArrayList<Row> rows, String tbl) {
        HashMap<String, ArrayList<FoodDataObj>> foodsByType = new HashMap<>();

        //货物表
        if ("goodslist".equals(tbl)) {
            for (Row row : rows) {
                String foodType = row.getValue("goodsType"); //列名
                if (!foodsByType.containsKey(foodType)) {
                    foodsByType.put(foodType, new ArrayList<FoodDataObj>());
                }
                //图片路径
                String imagePath = MyApplication.userDataDir+"Data/rows/CANTEEN/goodslist/" + row.getValue("rowid1") + ".jpg";
                FoodDataObj foodObj = new FoodDataObj(
                        row.getValue("name"),
                        foodType,
                        null,
                        row.getValue("price"),
                        row.getValue("rowid1"),
                        imagePath,
                        "",
                        row.getValue("inventory"),
                        row.getValue("unit")
                );
                foodsByType.get(foodType).add(foodObj);
            }//申请表
        } else if ("order".equals(tbl)) {
            if(rows==null){
                return foodsByType;
            }
            // The like table is loaded on every call, so the marks reflect what is saved.
            Tbl myDetail = MyApplication.canteenSet.getTable("myselectiondetails");//点赞表
            myDetail.load();

            HashMap<String, Row> localRows = myDetail.rowMap;
            for (Row row : rows) {
                String foodTypes = row.getValue("foodType");
                if (!foodsByType.containsKey(foodTypes)) {
                    foodsByType.put(foodTypes, new ArrayList<FoodDataObj>());
                }

                String foodId = row.getValue("foodDescription");
                String isSelected="";
                // A like row exists under employeeNo_foodDescription and holds the same foodId, so
                // the item is marked "1"; otherwise the mark is empty.
                Row localRow = localRows.get(MyApplication.employeeNo + "_" + foodId);      //selecttable

                //点赞
                if(localRow!=null && localRow.getValue("foodId").equals(foodId)){
                    isSelected = "1";
                }else{
                    isSelected="";
                }
                // ".png" is stripped from the stored name for display.
                FoodDataObj foodObj = new FoodDataObj(row.getValue("name").replace(".png",""),
                        foodTypes,
                        row.getValue("mealType"),
                        "",
                        row.getValue("foodDescription"),
                        row.getValue("foodImagePath"),
                        isSelected,
                        "",
                        ""
                );
                foodsByType.get(foodTypes).add(foodObj);
            }
        }

        return foodsByType;
    }
}
