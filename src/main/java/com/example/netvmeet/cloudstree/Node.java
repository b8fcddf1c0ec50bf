/*
 * Node of the cloud file tree. It holds identity fields (id, pId, name, uri), file and leaf flags,
 * display state (expanded, icon, image, level), and links to its parent and children. Selection
 * cascades: setSelected sets this node and every descendant, and writes "1" or "0" under
 * "treeSelct" into each leaf's Row. Deselecting also clears every ancestor. children starts empty
 * and has no setter, so callers add through getChildren() and set the back link with setParent
 * themselves.
 */
package com.example.netvmeet.cloudstree;

import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.List;

public class Node {

    //指定拉取时间（修改时间）
    private String fileTime;
    // 是否是叶子节点
    private boolean leaf = false;
    private boolean file;//是否是文件

    /**
     * Set by CloudsTreeAdapter from the name suffix when the row is drawn.
     */
    private int image;//节点图
    /**
     * Used as the key in Shared.settings and as a path relative to userDataDir.
     */
    private String uri;//名戳
    private String id;// 节点ID
    private String pId;// 父节点i
    private String name;// 名称
    /**
     * Set by CloudsTreeHelper: -1 when the node has no children, otherwise the expanded or
     * collapsed expander icon.
     */
    private int icon;// 图标
    private boolean selected;//记录是否被选中
    private int sum = 0;//状态
    /**
     * Must be set on leaf nodes before setSelected is called, because the selection cascade writes
     * into it.
     */
    private Row row;//文件信息记录
    /**
     * CloudsTreeAdapter indents each row by 30 px per level.
     */
    private int level;// 层级
    private boolean expanded = false;// 是否展开
    private List<Node> children = new ArrayList<Node>();// 子Node
    private Node parent;// 父Node
    private boolean root;// 是否是根节点

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public Node() {

    }

    public Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public Node(String id, String pId, String name, Row row) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.row = row;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    /**
     * 是否为叶子节点
     */
    public boolean isLeaf() {

        return leaf;
    }

    public void setLeaf(boolean isleaf) {
        this.leaf = isleaf;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }


    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * For example, deselecting C in A → B → C clears C and its descendants, then C, B and A.
     * Selecting never marks ancestors.
     */
    public void setSelected(boolean selected) {
        propagateSelected(selected);
        if (!selected)
            clearParentSelection(this);
    }

    /**
     * Sets only this node: it does not cascade to children and does not write to the Row, so
     * clearing ancestors leaves their other children alone.
     */
    private void applySelected(boolean selected) {
        this.selected = selected;
    }

    private void propagateSelected(boolean selected) {
        this.selected = selected;
        // Uses the leaf flag, not the child count, to decide whether to write the Row.
        if (isLeaf()) {
            row.setValue("treeSelct", toSelectFlag(selected));
        }
        for (Node node : children) {
            node.propagateSelected(selected);
        }
    }

    private String toSelectFlag(boolean selected) {
        if (selected)
            return 1 + "";
        else
            return 0 + "";
    }

    /**
     * Starts at the node itself and walks parent links until it reaches a null parent.
     */
    private void clearParentSelection(Node n) {
        if (n != null) {
            n.applySelected(false);
            clearParentSelection(n.getParent());
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<Node> getChildren() {
        return children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean hasNoChildren() {
        return children.size() == 0;
    }

    public int getLevel() {
        return level;
    }

    public void setExpandedState(boolean b) {
        this.expanded = b;
    }

    @Override
    public String toString() {
        // The parent is printed by id only, while children are printed in full recursively, so the
        // output does not loop back up the tree.
        return "Node{" +
                "fileTime='" + fileTime + '\'' +
                ", isleaf=" + leaf +
                ", isFile=" + file +
                ", Image=" + image +
                ", Uri='" + uri + '\'' +
                ", id='" + id + '\'' +
                ", pId='" + pId + '\'' +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", isSelect=" + selected +
                ", sum=" + sum +
                ", row=" + row +
                ", level=" + level +
                ", isExpand=" + expanded +
                ", children=" + children +
                ", parent=" + (parent == null ? null : parent.getId()) +
                '}';
    }
}
