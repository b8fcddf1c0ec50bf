package com.example.netvmeet.BIDemo;

import java.util.ArrayList;

/**
 * 用于创建视图比如toolbar的Items的实用工具
 */
public class ViewDataCreateUtilDemo {

    /**
     * 创建需要的集合，数组的长度最好是一样的,
     * 第三个参数代表在哪个item加一个分割线，这个数组可以是任意长度,
     *
     * @param icons         图标资源的id
     * @param titles        标题
     * @param dividerFlages 为1在那个位置添加分割线的意思,
     * @return 对应的数据
     */
    public static ArrayList<AnalyzeBean> createItems(int[] icons, String[] titles, int[] dividerFlages) {
        // Uses the length of the shorter of titles and icons. For example, 7 titles, 6 icons and 7 flags give 6
        // items, and the extras are dropped. Items without a flag get no divider. An empty array gives an empty list.
        int i = 0, length = titles.length;

        length = Math.min(length, icons.length);

        ArrayList<AnalyzeBean> items = new ArrayList<>();

        while (i < length) {
            items.add(new AnalyzeBean(icons[i], titles[i], i < dividerFlages.length ? dividerFlages[i] : 0));
            ++i;
        }

        return items;
    }
}
