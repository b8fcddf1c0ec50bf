/*
 * Builds an organisation tree from HR entries: one root, one node per distinct department path,
 * and each entry's own node as a leaf under its deepest department. Check state moves both ways.
 * propagateCheck pushes a node's state down to all descendants, and updateParentCheck recomputes
 * the ancestors upward.
 */
package com.example.netvmeet.NewTreeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class node {
    public String name;
    public String path;
    public boolean visible;
    public int count;
    public HrObj data;
    public boolean checked, enabled;
    public int level;
    public node parent;
    public List<node> children = new ArrayList<node>();

    public node(String nodeName) {
        name = nodeName;
        path = nodeName;
        checked = false;
        enabled = false;
        level = 0;
        visible = true;
    }

    /**
     * Sets the child's parent link and makes its level one more than this node's level.
     */
    public void addChild(node nd) {
        children.add(nd);
        nd.parent = this;
        nd.level = level + 1;
    }

    /**
     * A parent ends up checked only when all its children are; e.g. checking A while sibling B is
     * unchecked leaves the parent unchecked. The recursion stops at a node without a parent.
     */
    static public void updateParentCheck(node nd) {
        if (nd.parent == null)
            return;
        if (nd.checked) {
            nd.parent.checked = true;
            for (node ff : nd.parent.children) {
                if (ff.checked)
                    continue;
                nd.parent.checked = false;
                break;
            }
        } else {
            nd.parent.checked = false;
        }
        updateParentCheck(nd.parent);
    }
    static public void propagateCheck(node r)
    {   for (node ff : r.children)
    {
        ff.checked = r.checked;
        propagateCheck(ff);
    }
    }
    /**
     * Department nodes are keyed by their full path joined with "-", so ["Sales","East"] yields
     * nodes keyed "Sales" and "Sales-East". A department with the same name under another parent
     * therefore stays separate. The root's count grows once per entry, and each department's count
     * once per entry passing through it. Segments equal to "未分配" are skipped, so such an entry
     * attaches to the nearest named ancestor.
     */
    static public List<node> buildTree(List<HrObj> ary, String corp) {
        List<node> tree = new ArrayList<node>();

        Map<String, node> map = new HashMap<String, node>();
        node root = new node("示例企业");
        tree.add(root);
        for (HrObj obj : ary) {
            try {
                root.count++;
                node cur = root;
                String path = "";
                for (String part : obj.deptPath) {
                    if (part.equals("未分配"))
                        continue;
                    if (part == null)
                        continue;
                    if (path.length() == 0)
                        path += part;
                    else
                        path += "-" + part;
                    node nd = map.get(path);
                    if (nd == null) {
                        nd = new node(part);
                        nd.path = path;
                        map.put(path, nd);
                        cur.addChild(nd);
                    }
                    nd.count++;
                    cur = nd;
                }
                cur.visible = true;
                cur.addChild(obj.node);

            } catch (Exception e) { }

        }
        return tree;

    }

}
