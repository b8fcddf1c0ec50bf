package com.example.netvmeet.BIDemo.map;

import android.graphics.Color;

/**
 * Color schemes of the heat map. colorNames, colorValues and colorAreaNames are parallel: scheme i
 * has the comma-separated colors colorValues[i], named by colorAreaNames[i]. provinceLevels[i]
 * gives, per entry of provinceNames, the index of its color in scheme i (one digit each).
 */
public class ColorChangeHelp {
    public static final String[] colorNames = {"装机容量分布", "发电量分布", "利润分布"};
    public static final String[] colorValues = {
            "#fde0dd,#fa9fb5,#dd3497,#7a0177",
            "#deebf7,#9ecae1,#4292c6,#084594",
            "#e5f5e0,#a1d99b,#41ab5d,#005a32"};
    public static final String[] colorAreaNames = {
            "0-500万千瓦,500-1000万千瓦,1000-2000万千瓦,2000万千瓦以上",
            "0-100亿千瓦时,100-300亿千瓦时,300-600亿千瓦时,600亿千瓦时以上",
            "亏损,0-5亿元,5-20亿元,20亿元以上"};
    public static final String[] provinceNames = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林",
            "黑龙江", "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
            "广西", "海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆",
            "台湾", "香港", "澳门"};
    private static final String[] provinceLevels = {
            "1122331122232322333211222102112300",
            "1123321122332323332211232102112200",
            "2111220122231212232210122001101200"};

    /** Fills each province of the map whose name contains a province name with its scheme color. */
    public static void applyColors(MyMap map, String colorName) {
        int scheme = 0;
        for (int i = 0; i < colorNames.length; i++) {
            if (colorNames[i].equals(colorName)) {
                scheme = i;
            }
        }
        String[] colors = colorValues[scheme].split(",");
        for (MyMap.Province p : map.getProvinces()) {
            for (int i = 0; i < provinceNames.length; i++) {
                if (p.name != null && p.name.contains(provinceNames[i])) {
                    p.color = Color.parseColor(colors[provinceLevels[scheme].charAt(i) - '0']);
                    break;
                }
            }
        }
    }
}
