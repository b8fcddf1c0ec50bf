/*
 * Holds one private static list of tree nodes and declares no methods.
 */
package com.example.netvmeet.quickapplication.activity;

import com.example.netvmeet.cloudstree.Node;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class QuickTreeHelper {

    private static List<Node> nodes = new ArrayList<Node>();
}
