/*
 * Lists marker constants by colour (green, orange, red) and by direction, then NULL for no marker,
 * then eight further named constants.
 */
package com.example.netvmeet.BI.entities;

public enum Indicator {
    GREEN_UP,               //绿色标志向上
    GREEN_DOWN,             //绿色标志向下

    ORANGE_UP,              //橙色标志向上
    ORANGE_DOWN,            //橙色标志向下

    RED_UP,                 //红色标志向上
    RED_DOWN,               //红色标志向下
    NULL,                   //为空

    DaQing,
    ChangChun,
    Beijing,
    FuKang,
    YangLiujing,
    FengZhen,
    ShangDu,
    MengXi
}
