package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's TreeNode: a node of a tree (e.g. clouds and their apps), with its children. */
public class TreeNode {

    private final String id;
    private List<TreeNode> children = new ArrayList<>();

    // host setup: a node with its id
    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }
}
