package com.example.netvmeet.quickapplication.adapter;

/**
 * 分类
 */
public class Type {
}
