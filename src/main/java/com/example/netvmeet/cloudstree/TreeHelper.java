/*
 * Turns flat contact rows into a tree of Node objects, with one level per key in a key array and
 * people as leaves, then flattens it into the rows that are currently visible. Each build starts
 * from a fresh root and records its top-level nodes in the static mRootNodes, which flattenTree
 * and countTotal read. Builds with isSearch false also store their node list in lastNodes, which
 * getCheckedRows reads. Because all of this state is static, each new build replaces what earlier
 * adapters were built from.
 */
package com.example.netvmeet.cloudstree;

import android.text.TextUtils;

import com.example.netvmeet.R;
import com.fentara.netsocket.data.Row;
import com.fentara.netsocket.data.Separator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据解析类，为树型结构准备数据等。
 */
public class TreeHelper {
    /**
     * Node list of the most recent build made with isSearch false.
     */
    private static List<Node> lastNodes = new ArrayList<>();
    /**
     * Top-level nodes of the latest build, in the order they were created.
     */
    private static List<Node> mRootNodes = new ArrayList<>();

    public static List<Node> buildTree(List<Row> allRows,String[] selectedKeys){
      // A plain build with no preselected ids and no search flag.
      return buildTreeDatas(allRows,selectedKeys,"",false);
    }

    public static List<Node> buildTreeDatas(List<Row> allRows,String[] selectedKeys,String selectedItems,boolean isSearch){
        // Cleared so the top-level nodes of an earlier build do not stay visible.
        mRootNodes.clear();
        List<Node> finalNodes = new ArrayList<>();

        // Nodes are found by their path through map, and the first key's parent path is "", so
        // top-level nodes attach to this root; the root itself never enters finalNodes or
        // mRootNodes.
        Node rootNode = new Node();
        rootNode.setId("");
        rootNode.setPId(null);
        rootNode.setName("");
        rootNode.setLevel(0);
        rootNode.setRoot(true);

        Map<String, Node> map = new HashMap<>();
        map.put(rootNode.getId(), rootNode);

        for (Row row : allRows) {
            String groupName = row.getValue("group");
            if (TextUtils.isEmpty(groupName)) {
                // Writes a fixed default group name into the Row itself, so the change stays on
                // the shared row.
                row.setValue("group", "星河实业");
            }

            String parentPath = "";
            // Example with keys [group, company, unit, dep, sentinel]: a row with group "A",
            // company "B", an empty unit and the name "Li" creates or counts "/A" at level 1 and
            // "/A/B" at level 2, then makes the leaf "/A/B/Li" at level 3 and stops. A row with a
            // value for every key creates no leaf.
            for (int i = 0; i < selectedKeys.length; i++) {
                String key = selectedKeys[i];
                String value = row.getValue(key);//选中的联系人的值

                if (value.length() == 0) {
                    Node leaf = new Node();
                    String name = row.getValue("name");
                    leaf.setId(parentPath + "/" + name);
                    leaf.setPId(parentPath);
                    leaf.setName(name);
                    Node parent = map.get(leaf.getPId());
                    leaf.setParent(parent);
                    leaf.setLevel(leaf.getParent().getLevel() + 1);
                    leaf.setLeaf(true);
                    leaf.setSum(1);
                    leaf.setRow(row);
                    if (!isSearch) {
                        // Preselected when selectedItems contains the rowid1 as a substring;
                        // search builds leave the selected state untouched.
                        if (!TextUtils.isEmpty(selectedItems) && selectedItems.contains(row.getValue("rowid1"))) {
                            leaf.setSelected(true);
                        } else {
                            leaf.setSelected(false);
                        }
                    }
                    leaf.getParent().getChildren().add(leaf);
                    map.put(leaf.getId(), leaf);
                    if (!finalNodes.contains(leaf)) {
                        finalNodes.add(leaf);
                    }

                    // A row whose first key is empty becomes a leaf at the top level.
                    if (leaf.getParent().getLevel() == 0) {
                        mRootNodes.add(leaf);
                    }
                    break;
                }

                String currentPath = parentPath + "/" + value;
                String currentId = currentPath;
                // The first row through a path creates its node with sum 1 and later rows
                // increment it, so three people under "/A" give "/A" a sum of 3.
                if (map.get(currentId) == null) {
                    Node node = new Node();
                    node.setId(currentPath);
                    node.setPId(parentPath);
                    node.setName(value);

                    Node parent = map.get(node.getPId());
                    node.setParent(parent);//设置父亲
                    node.setLevel(node.getParent().getLevel() + 1);
                    node.setLeaf(false);
                    node.setSum(1);

                    node.getParent().getChildren().add(node);
                    map.put(node.getId(), node);
                    if (!finalNodes.contains(node)) {
                        finalNodes.add(node);
                    }

                    if (node.getParent().getLevel() == 0) {
                        mRootNodes.add(node);
                    }
                } else {
                    Node node = map.get(currentId);
                    node.setSum(node.getSum() + 1);
                }

                // The next key's node hangs under this one.
                parentPath = currentPath;
            }
        }

        // Search builds leave lastNodes alone, so checked rows come from the last full build.
        if (!isSearch) {
            lastNodes = finalNodes;
        }

        return finalNodes;
    }

    /**
     * Same path building as buildTreeDatas, but limited to rows whose values are listed in
     * selectedKeyValueStrings, a map from key to its allowed values.
     */
    public static List<Node> buildTreeData(List<Row> allRows, String[] selectedKeys,
                                         HashMap<String, ArrayList<String>> selectedKeyValueStrings,String selectedItems,boolean isSearch){
        mRootNodes.clear();
        List<Node> finalNodes = new ArrayList<>();
        HashMap<String,Node> finalMapNodes = new HashMap<>();

        Node rootNode = new Node();
        rootNode.setId("");
        rootNode.setPId(null);
        rootNode.setName("");
        rootNode.setLevel(0);
        rootNode.setRoot(true);

        Map<String, Node> map = new HashMap<>();
        map.put(rootNode.getId(), rootNode);

        HashMap<String, Row> filteredRows = new HashMap<>();

        for (Row row : allRows) {
            String groupName = row.getValue("group");
            if (TextUtils.isEmpty(groupName)) {
                row.setValue("group", "星河实业");
            }
            // Stops one short, so the sentinel key is never looked up in the filter. The first key
            // admits a row whose value is listed; each later key removes an admitted row whose
            // value is not. With group→[A] and company→[B], a row A/C is admitted at group and
            // removed at company.
            for (int i = 0; i < selectedKeys.length - 1; i++) {
                String key = selectedKeys[i];
                String value = row.getValue(key);//选中的联系人的值
                if (i == 0) {
                    if (selectedKeyValueStrings.containsKey(key)) {
                        if (selectedKeyValueStrings.get(key).contains(value)) {
                            String uid = row.getValue("rowid1");
                            if (!filteredRows.containsKey(uid)) {
                                filteredRows.put(row.getValue("rowid1"), row);
                            }
                        }
                    }
                } else {
                    String uid = row.getValue("rowid1");
                    if (filteredRows.containsKey(uid)) {
                        if (!selectedKeyValueStrings.get(key).contains(value)) {
                            filteredRows.remove(row.getValue("rowid1"));
                        }
                    }
                }
            }
            // A row that was not admitted adds nothing to the tree.
            String rid = row.getValue("rowid1");
            if (!filteredRows.containsKey(rid)) {
                continue;
            }

            String parentPath = "";
            for (int i = 0; i < selectedKeys.length; i++) {
                String key = selectedKeys[i];
                String value = row.getValue(key);//选中的联系人的值

                if (value.length() == 0) {
                    Node leaf = new Node();
                    String name = row.getValue("name");
                    leaf.setId(parentPath + "/" + name);
                    leaf.setPId(parentPath);
                    leaf.setName(name);
                    Node parent = map.get(leaf.getPId());
                    leaf.setParent(parent);
                    leaf.setLevel(leaf.getParent().getLevel() + 1);
                    leaf.setLeaf(true);
                    leaf.setSum(1);
                    leaf.setRow(row);
                    if (!isSearch) {
                        if (!TextUtils.isEmpty(selectedItems)) {
                            if (selectedItems.contains(row.getValue("rowid1"))) {
                                leaf.setSelected(true);
                            } else {
                               leaf.setSelected(false);
                            }
                        } else {
                            leaf.setSelected(false);
                        }
                    }
                    leaf.getParent().getChildren().add(leaf);
                    map.put(leaf.getId(), leaf);//将所有的包括人名的结点放入map
                    // Keyed by id, so a second leaf with the same path, such as two people of the
                    // same name under one node, still joins its parent's children but is not added
                    // to finalNodes again.
                    if (!finalMapNodes.containsKey(leaf.getId())) {
                        finalMapNodes.put(leaf.getId(), leaf);//放入结点
                        finalNodes.add(leaf);//添加到链表
                    }

                    if (leaf.getParent().getLevel() == 0) {
                        mRootNodes.add(leaf);//添加到根目录
                    }
                    break;
                }

                String currentPath = parentPath + "/" + value;
                String currentId = currentPath;
                // Skipping leaves parentPath unchanged, so the next level attaches to the last
                // node that was kept.
                if (!selectedKeyValueStrings.get(key).contains(value)) {//跳过未选中的值
                    continue;
                }
                if (map.get(currentId) == null) {
                    Node node = new Node();
                    node.setId(currentPath);//设置路径
                    node.setPId(parentPath);
                    node.setName(value);

                    Node parent = map.get(node.getPId());
                    node.setParent(parent);//设置父亲
                    node.setLevel(node.getParent().getLevel() + 1);//设置级别
                    node.setLeaf(false);
                    node.setSum(1);

                    node.getParent().getChildren().add(node);//将儿子跟父亲联系起来
                    map.put(node.getId(), node);
                    if (!finalMapNodes.containsKey(node.getId())) {
                        finalMapNodes.put(node.getId(), node);//放入结点
                        finalNodes.add(node);//添加到链表
                    }

                    if (node.getParent().getLevel() == 0) {//根节点
                        mRootNodes.add(node);
                    }
                } else {
                    Node node = map.get(currentId);
                    node.setSum(node.getSum() + 1);
                }

                parentPath = currentPath;
            }
        }

        if (!isSearch) {
            lastNodes = finalNodes;
        }

        return finalNodes;
    }

    public static List<Node> flattenTree(List<Node> allNodes){
        ArrayList<Node> visibleNodes = new ArrayList<>();//定义一个可视Node数组
        // Walks the top-level nodes of the latest build in depth-first order.
        for (Node node : mRootNodes) {
            addVisibleNodes(visibleNodes, node);
        }
        return visibleNodes;
    }

    /**
     * 把一个节点上的可见节点加入到集合中
     */
    private static void addVisibleNodes(List<Node> nodes, Node node) {
        // Each node is added before its children, so a parent always comes right above its visible
        // subtree; collapsed nodes hide all their descendants.
        nodes.add(node);
        if (node.isLeaf()) {
            node.setIcon(-1);//叶子节点不显示展开收缩图标
        } else {
            node.setIcon(R.drawable.tree_ec);//收起状态图标
            if (node.isExpanded()) {
                node.setIcon(R.drawable.tree_ex);//展开状态图标
                // 如果当前结点处于展开状态
                for (int i = 0; i < node.getChildren().size(); i++)
                    addVisibleNodes(nodes, node.getChildren().get(i));
            }
        }
    }

    /**
     * Reads the row's "treeSelct" field, not the node's checked flag. Rows whose rowid1 is listed in
     * either exclusion string are left out.
     */
    public static List<Row> getCheckedRows(String macsMustSelected, String macsBanSelected) {
        List<Row> selectedRows = new ArrayList<>();
        // Iterates lastNodes, so the result reflects the last build made with isSearch false.
        for (Node node : lastNodes) {
            if (node.isLeaf()) {
                Row row = node.getRow();
                String macId = row.getValue("rowid1");
                if (row.getValue("treeSelct").equals("1")) {
                    if (!isListed(macsMustSelected, macId) && !isListed(macsBanSelected, macId)) {
                        selectedRows.add(row);
                    }
                }
            }
        }

        return selectedRows;
    }

    /**
     * True when id is one of the ids in keys, which the callers end each with Separator.item.
     */
    static boolean isListed(String keys, String id) {
        // String.split treats Separator.item as a regex and drops trailing empty parts, so
        // "m1<sep>m2<sep>" gives [m1, m2].
        return Arrays.asList(keys.split(Separator.item)).contains(id);
    }

    public static int countTotal() {
        if (TreeHelper.mRootNodes != null) {
            int count = 0;
            for (Node node : TreeHelper.mRootNodes) {
                // Each placed row adds exactly 1 to one top-level node's sum, either its top
                // group's count or a top-level leaf's 1, so the total is the number of rows placed
                // in the tree.
                count += node.getSum();
            }
            return count;
        }else{
            return 0;
        }
    }
}
