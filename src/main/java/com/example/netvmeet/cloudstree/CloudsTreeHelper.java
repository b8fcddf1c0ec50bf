/*
 * Flattens nodes into display order. It walks depth-first from each node that has no parent and
 * descends only into expanded nodes. On the way it sets each node's expander icon.
 */
package com.example.netvmeet.cloudstree;

import com.example.netvmeet.R;

import java.util.ArrayList;
import java.util.List;

public class CloudsTreeHelper {

    /**
     * Replaced on every call to flattenTree; it is static, so it is shared by all callers.
     */
    private static List<Node> rootNodes;

    /**
     * 从根节点依次暴露可能要显示出来的节点
     */
    public static List<Node> flattenTree(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        // 找出所有跟节点
        rootNodes = new ArrayList<Node>();
        for (Node n : nodes) {
            // Roots are found by a null parent link, not by pId, so setParent must already have
            // been called on every child.
            if (n.getParent() == null) {
                rootNodes.add(n);
            }
        }

        for (Node node : rootNodes) {
            collectNode(result, node);
        }
        return result;
    }

    /**
     * 添加指定的节点到容器中
     */
    private static void collectNode(List<Node> result, Node node) {
        // A selected node is left out of the result, but its children are still visited if it is
        // expanded.
        if (!node.isSelected())
            result.add(node);
        if (node.hasNoChildren()) {
            // -1 marks a node with no children, so it shows no expander icon.
            node.setIcon(-1);
        } else {
            node.setIcon(R.drawable.tree_ec);
            if (node.isExpanded()) {
                node.setIcon(R.drawable.tree_ex);
                for (int i = 0; i < node.getChildren().size(); i++) {
                    Node n = node.getChildren().get(i);
                    collectNode(result, n);
                }
            }
        }

    }
}
