/*
 * Builds a tree of Node objects from rows and flattens it into the list of rows a tree view shows,
 * following which nodes are expanded. buildTree must run first, because it refills the static
 * rootNodes and allNodes that flattenRoots walks later. Each new build replaces the previous
 * roots. Which nodes count as roots depends on the comCode of MyApplication.myRow. getComCode
 * applies the same three-code grouping to report which code the tree belongs to.
 */
package com.example.netvmeet.BITree.util;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建由自定义Node组成的树
 * 获取展开树
 * 获取当前节点comcode
 */
public class BITreeHelper {


    /**
     * Static and cleared on each build, so it holds only the roots of the latest buildTree call,
     * which flattenRoots reads.
     */
    private static List<Node> rootNodes = new ArrayList<Node>();//根节点
    private static List<Node> allNodes;//所有节点

    /**
     * Rows whose TLEVEL parses above ClickLevel are dropped; a missing or unparsable TLEVEL reads
     * as 0, so the row is kept. Returns every kept node in row order, not just the roots, with
     * parent and child links filled in place.
     */
    public static List<Node> buildTree(List<Row> tnodelist, int ClickLevel)
    {
        rootNodes.clear();
        allNodes = new ArrayList<Node>();
        // Maps rowid1 to its node so the second pass finds each parent directly; with a duplicate
        // rowid1 the later row wins the map entry.
        Map<String, Node> nodeMap = new HashMap<String, Node>();//子关系查找用
        Node tempNode;
        for(Row row : tnodelist)
        {
            if(NumberHelper.parseIntSafe( row.getValue("TLEVEL")) > ClickLevel){   //跳过层级超过点击层级的节点
                continue;
            }
            tempNode = new Node();
            tempNode.setRow(row);
            tempNode.setId(row.getValue("rowid1"));
            tempNode.setPId(row.getValue("pid"));
            tempNode.setName(row.getValue("name"));
            allNodes.add(tempNode);
            nodeMap.put(tempNode.getId(), tempNode);
        }
        //建立父子关系
        for(int i=0, l=allNodes.size(); i<l; i++)
        {
            final Node n = allNodes.get(i);
            String pId = n.getPId();
            //是否存在父节点
            if(!isRootNode(pId, n.getId()))
            {
                // A node whose parent was filtered out or never listed gets no parent and is not a
                // root, so flattenRoots never reaches it. Levels are assigned in list order from
                // the parent's current level: with parents listed first, a root at 0 gives its
                // child 1 and its grandchild 2.
                tempNode = nodeMap.get(pId);
                if(tempNode != null)
                {
                    n.setParent(tempNode);
                    n.setLevel(tempNode.getLevel() + 1);
                    tempNode.getChildren().add(n);
                }
            }
            else
            {
                n.setLevel(0);
                rootNodes.add(n);
            }
        }
        return allNodes;
    }


    /**
     * 从上次建立的根节点展开树，参数未使用
     */
    public static List<Node> flattenRoots(List<Node> nodes)
    {
        List<Node> rtn = new ArrayList<Node>();
        for(Node n : rootNodes)
        {
            addNode(rtn, n);
        }
        return rtn;
    }


    /**
     * Depth-first and pre-order: each node is added before its children, and children of collapsed
     * nodes are skipped, so the output matches the visible rows.
     */
    private static void addNode(List<Node> rtn, Node n)
    {
        rtn.add(n);
        //-1 代表叶子结点
        if(n.isLeaf())
        {
            n.setIcon(-1);
        }
        else
        {
            // Set before the expanded check so that a node collapsed after being expanded does not
            // keep the tree_ex icon.
            n.setIcon(R.drawable.tree_ec);	//折叠
            //如果节点是展开，则递归添加它的子节点
            if(n.isExpanded())
            {
                n.setIcon(R.drawable.tree_ex);
                for (int i = 0; i <n.getChildren().size(); i++) {
                    addNode(rtn, n.getChildren().get(i));
                }
            }
        }
    }


    /**
     * 判断节点是否为根节点
     * @param pId 父节点ID
     * @param rootId 当前节点ID
     * @return boolean
     */
    private static boolean isRootNode(String pId, String rootId){
        // With no current row, a node is a root only when its pid equals its own id.
        if(MyApplication.myRow == null){
            if(pId.equals(rootId)){
                return true;
            }else{
                return false;
            }
        }
        else{
            String comCode = MyApplication.myRow.getValue("comCode");
            if("HN01".equals(comCode) || "v111".equals(comCode)  || "51Z0".equals(comCode)){
                if(pId.equals(rootId)){
                    return true;
                }else{
                    return false;
                }
            }else{               //其他comCode时，ID等于comCode的节点为根节点
                // For other codes pid plays no part here: only the node whose id equals comCode is
                // a root.
                if(rootId.equals(comCode)){
                    return true;
                }else{
                    return false;
                }
            }

        }
    }


    /**
     * 获取当前树的comcode
     * @return ComCode
     */
    public static String getComCode(){
        // "HN01" is returned both when there is no current row and for all three grouped codes, so
        // callers see a single code for that group.
        if(MyApplication.myRow == null){
            return "HN01";
        }
        else{
            String comcode = MyApplication.myRow.getValue("comCode");
            if("HN01".equals(comcode) || "v111".equals(comcode) || "51Z0".equals(comcode)){
                return "HN01";
            }else{
                return comcode;
            }

        }
    }

}
