/*
 * Builds the tree of people for the quick-application tree screen and answers questions about that
 * tree. Both buildTree variants turn rows into nodes whose ids are slash-separated paths of level
 * values, ending in a leaf per included person. Each build records the top-level nodes in the
 * shared static rootNodes. flattenTree and getTotalCount then read rootNodes, so their results
 * reflect the most recent buildTree call. isChecked decides pre-selection from a string of ids,
 * and getSelectedRows hands back the application-wide selection list.
 */
package com.example.netvmeet.quickapplication.activity;

import android.text.TextUtils;

import com.example.netvmeet.R;
import com.example.netvmeet.cloudstree.Node;
import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"StringConcatenationMissingWhitespace", "FieldCanBeLocal"})
public class QuickTreeHelper2 {

    // Result of the last multi-choice build; single-choice builds leave it untouched.
    private static List<Node> lastNodes = new ArrayList<>();
    // Direct children of the hidden root from the latest build; it is cleared at the start of each
    // build and shared by every caller.
    private static List<Node> rootNodes = new ArrayList<>();

    /**
     * 传入所有数据和要构建成树的关键字，返回构建得到的树（返回的是所有节点）
     */
    public static List<Node> buildTree(List<Row> rows, String[] keys, String checkedIds, boolean isOne) {
        rootNodes.clear();

        List<Node> resultList = new ArrayList<>();
        // Invisible root with id "" at level 0; its children become level 1 and are collected in
        // rootNodes, and nodeMap finds each parent by its path id.
        Node root = new Node();
        root.setId("");
        root.setPId(null);
        root.setName("");
        root.setLevel(0);
        root.setExpanded(true);
        Map<String, Node> nodeMap = new HashMap<>();
        nodeMap.put(root.getId(), root);

        for (Row row : rows) {
            // Rows without a group get a fixed default written into the row itself, so every later
            // user of that row sees the change.
            if (TextUtils.isEmpty(row.getValue("group"))) {
                row.setValue("group", "示例控股");
            }

            String lastIndexUrl = "";
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                // Each level appends its value to the path; e.g. keys company, unit, dep and the
                // marker with values C1, U1 and empty give /C1, then /C1/U1, then the leaf
                // /C1/U1/<name> at level 3.
                String last = row.getValue(key);
                //当前维度没有数据
                if (last.length() == 0) {// 级别结束
                    // The first empty value ends this row: the person becomes a leaf under the
                    // path built so far, so a row with an empty first key hangs directly under the
                    // root.
                    Node node = new Node();
                    String name = row.getValue("name");
                    node.setId(lastIndexUrl + "/" + name);
                    node.setPId(lastIndexUrl);
                    node.setName(name);
                    Node parent = nodeMap.get(node.getPId());
                    node.setParent(parent);
                    node.setLevel(node.getParent().getLevel() + 1);
                    node.setLeaf(true);
                    node.setSum(1);
                    node.setRow(row);
                    // Checked state is set only for multi-choice builds; single-choice builds
                    // leave Node's default.
                    if (!isOne) {
                        // checkedIds is one string. A row counts as checked when its rowid1
                        // appears inside it as a whole id, not as part of a longer one.
                        if (isChecked(checkedIds, row.getValue("rowid1"))) {
                            node.setSelected(true);
                        } else {
                            node.setSelected(false);
                        }
                    }

                    node.getParent().getChildren().add(node);
                    nodeMap.put(node.getId(), node);
                    if (!resultList.contains(node)) {
                        resultList.add(node);
                    }
                    if (node.getParent().getLevel() == 0) {
                        rootNodes.add(node);
                    }
                    break;
                }
                String url = lastIndexUrl + "/" + last;
                if (nodeMap.get(url) == null) {// 若没有这个级别
                    Node node = new Node();
                    node.setId(url);
                    node.setPId(lastIndexUrl);
                    node.setName(last);
                    Node parent = nodeMap.get(node.getPId());
                    node.setParent(parent);
                    node.setLevel(node.getParent().getLevel() + 1);
                    node.setLeaf(false);
                    // Sum counts the people passing through this level: 1 for the row that created
                    // the node, plus one for each later row with the same path, so two rows in C1
                    // leave /C1 at 2.
                    node.setSum(1);
                    node.getParent().getChildren().add(node);
                    nodeMap.put(node.getId(), node);
                    if (!resultList.contains(node)) {
                        resultList.add(node);
                    }
                    if (node.getParent().getLevel() == 0) {
                        rootNodes.add(node);
                    }
                } else {// 如果存在这个级别，则取得相应的节点，并且把当前人数加1
                    Node node = nodeMap.get(url);
                    node.setSum(node.getSum() + 1);
                }
                lastIndexUrl = url;
            }
        }

        // 缓存构建好的树
        if (!isOne) {
            lastNodes = resultList;
        }

        return resultList;
    }

    /**
     * 传入所有数据和要构建成树的关键字，返回构建得到的树（返回的是所有节点）
     */
    public static List<Node> buildTree(List<Row> Rows, String[] keys, HashMap<String, ArrayList<String>> search, String checkedIds, boolean isOne) {
        rootNodes.clear();

        //存放树对象的List
        List<Node> resultList = new ArrayList<>();

        //为了防止重复节点
        HashMap<String, Node> hashNode = new HashMap<>();

        //需要手动创建一个  根节点
        Node root = new Node();
        root.setId("");
        root.setPId(null);
        root.setName("");
        root.setLevel(0);
        root.setExpanded(true);
        Map<String, Node> nodeMap = new HashMap<>();
        nodeMap.put(root.getId(), root);

        // 所有符合条件的人员
        HashMap<String, Row> rowHashMap = new HashMap<>();
        for (Row row : Rows) {
            if (TextUtils.isEmpty(row.getValue("group"))) {
                row.setValue("group", "示例控股");
            }

            // 遍历条件
            for (int i = 0; i < keys.length - 1; i++) {
                String key = keys[i];
                String value = row.getValue(key);
                if (i == 0) {// 如果是第一个条件
                    if (search.containsKey(key)) {// 包含每个条件的不同值
                        if (search.get(key).contains(value)) {
                            // 满足条件的放入一个HashMap
                            if (!rowHashMap.containsKey(row.getValue("rowid1"))) {
                                rowHashMap.put(row.getValue("rowid1"), row);
                            }
                        }
                    }
                } else {
                    if (rowHashMap.containsKey(row.getValue("rowid1"))) {
                        if (!search.get(key).contains(value)) {
                            rowHashMap.remove(row.getValue("rowid1"));
                        }
                    }
                }
            }
            // 满足条件
            if (rowHashMap.containsKey(row.getValue("rowid1"))) {
                //每条数据重新赋值
                String lastIndexUrl = "";
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    String last = row.getValue(key);
                    //对应条件被选中后,value值不为空，该key下没有值的情况，停止整个循环
                    if (last.length() == 0) {// 级别结束
                        Node node = new Node();
                        String name = row.getValue("name");
                        //节点的Id属性
                        node.setId(lastIndexUrl + "/" + name);
                        //节点的父id属性
                        node.setPId(lastIndexUrl);
                        node.setName(name);
                        Node parent = nodeMap.get(node.getPId());
                        node.setParent(parent);
                        node.setLevel(node.getParent().getLevel() + 1);
                        node.setLeaf(true);
                        node.setSum(1);
                        node.setRow(row);
                        if (!isOne) {
                            if (isChecked(checkedIds, row.getValue("rowid1"))) {
                                node.setSelected(true);
                            } else {
                                node.setSelected(false);
                            }
                        }

                        node.getParent().getChildren().add(node);
                        nodeMap.put(node.getId(), node);
                        //防止重复添加节点操作
                        if (!hashNode.containsKey(node.getId())) {
                            hashNode.put(node.getId(), node);
                            resultList.add(node);
                        }
                        if (node.getParent().getLevel() == 0) {
                            rootNodes.add(node);
                        }
                        break;
                    }

                    String url = lastIndexUrl + "/" + last;
                    // A non-empty value not in the search list adds no node and leaves the path
                    // unchanged, so that level is skipped and deeper values attach to the previous
                    // node.
                    if (search.get(key).contains(last)) {
                        if (nodeMap.get(url) == null) {// 若没有这个级别
                            Node node = new Node();
                            //节点的Id属性
                            node.setId(url);
                            //节点的父id属性
                            node.setPId(lastIndexUrl);
                            node.setName(last);
                            Node parent = nodeMap.get(node.getPId());
                            node.setParent(parent);
                            node.setLevel(node.getParent().getLevel() + 1);
                            node.setLeaf(false);
                            node.setSum(1);
                            node.getParent().getChildren().add(node);
                            nodeMap.put(node.getId(), node);
                            //防止重复添加节点操作
                            if (!hashNode.containsKey(node.getId())) {
                                hashNode.put(node.getId(), node);
                                resultList.add(node);
                            }
                            if (node.getParent().getLevel() == 0) {
                                rootNodes.add(node);
                            }
                        } else {// 如果存在这个级别，则取得相应的节点，并且把当前人数加1
                            Node node = nodeMap.get(url);
                            //当前节点值++
                            node.setSum(node.getSum() + 1);
                        }

                        lastIndexUrl = url;
                    }
                }
            }
        }
        // 缓存构建好的树
        if (!isOne) {
            lastNodes = resultList;
        }
        return resultList;
    }

    /**
     * 将根节点及其展开的子节点依次放入列表
     */
    public static List<Node> flattenTree(List<Node> nodes) {
        // Walks the rootNodes of the latest buildTree rather than the argument, so it must follow
        // a build; the result is a pre-order list of the visible nodes.
        List<Node> visibleNodes = new ArrayList<>();
        for (Node root : rootNodes) {
            // 将根添加到对应的树
            addVisibleNodes(visibleNodes, root);
        }
        return visibleNodes;
    }

    /**
     * 将节点放入要转换的树中
     */
    private static void addVisibleNodes(List<Node> nodes, Node node) {
        // 添加当前节点
        nodes.add(node);

        // Leaves get no icon; inner nodes show the collapsed icon, or the expanded icon when open.
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(R.drawable.tree_ec);
            // Children of a collapsed node are left out, which is what hides them in the list.
            if (node.isExpanded()) {
                node.setIcon(R.drawable.tree_ex);
                for (int i = 0; i < node.getChildren().size(); i++) {
                    Node n = node.getChildren().get(i);
                    // 递归添加子节点
                    addVisibleNodes(nodes, n);
                }
            }
        }
    }

    // Looks for id as a whole token in checkedIds: a match counts only when the characters on both
    // sides are not letters or digits. E.g. in "a12,b7" the id "12" is preceded by 'a' and fails,
    // while in "12,312" it matches at 0, followed by ','. Empty input on either side gives false.
    public static boolean isChecked(String checkedIds, String id) {
        if (TextUtils.isEmpty(checkedIds) || TextUtils.isEmpty(id)) {
            return false;
        }
        int from = checkedIds.indexOf(id);
        while (from >= 0) {
            int end = from + id.length();
            boolean startOk = from == 0 || !Character.isLetterOrDigit(checkedIds.charAt(from - 1));
            boolean endOk = end == checkedIds.length() || !Character.isLetterOrDigit(checkedIds.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Searching again from the next index finds later and overlapping occurrences.
            from = checkedIds.indexOf(id, from + 1);
        }
        return false;
    }

    // Returns the shared MyApplication.rowList object itself, so callers see the live selection.
    public static List<Row> getSelectedRows(String macsMustSelcted, String macsBanSelcted) {
        return MyApplication.rowList;
    }

    // Adds up the sum of each top-level node from the latest build; e.g. /C1 with 3 people and /C2
    // with 2 give 5, and each leaf directly under the root counts 1.
    public static int getTotalCount() {

        if (rootNodes == null) {
            return 0;
        }

        int peopleNum = 0;
        for (Node node : rootNodes) {
            peopleNum += node.getSum();
        }

        return peopleNum;

    }
}
