/*
 * Holds a tree of content objects in which each node links to its parent, keeps its children in
 * insertion order and may carry a binder. setBinder points the binder back at its node. The
 * binder's getWrapperView then builds the content view once through createView and wraps it in a
 * TreeNodeWrapperView indented by the binder's level. It caches the result for later calls.
 */
package com.sf.sdk.treenode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sf.sdk.treeholder.ViewHolder;
import com.sf.sdk.ui.widget.treeview.view.TreeNodeWrapperView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Model class that represents node in tree.
 */
public class TreeNode {
    private final Object content;
    private final List children = new ArrayList();
    private int nodeId;
    /**
     * Counts the children added to this node and supplies their ids, so ids are unique only among
     * one parent's children.
     */
    private int idCounter;
    private TreeNode parent;
    private TreeNodeBinder binder;
    private NodeBindListener listener;
    private boolean expanded;
    private boolean selectable;
    private boolean enabled = true;

    /**
     * Returns this node, not the child, so calls chain on the parent. For example,
     * root.addChild(a).addChild(b) gives a id 1 and b id 2.
     */
    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        child.nodeId = nextId();
        children.add(child);

        return this;
    }

    private int nextId() {
        idCounter++;
        return idCounter;
    }

    public List getChildren() {
        // A read-only view over the live list, so later addChild calls show up in it.
        return Collections.unmodifiableList(children);
    }

    public TreeNode setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public TreeNode setBinder(TreeNodeBinder binder) {
        this.binder = binder;
        // Points the binder back at this node so buildView can read its content.
        if (binder != null) {
            binder.node = this;
        }
        return this;
    }

    public TreeNode(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    public TreeNodeBinder getBinder() {
        return binder;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isShown() {
        return enabled && expanded;
    }

    public NodeBindListener getListener() {
        return listener;
    }

    public NodeTag getTag() {
        return null;
    }
    public static TreeNode create() {
        TreeNode node = new TreeNode(null);
        // A node made here has no content and starts disabled, so isShown is false for it.
        node.setEnabled(false);
        return node;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface NodeTag {

    }

    public interface NodeBindListener {
        void onBind(TreeNode node, Object data);
    }

    /**
     * Base class that builds the view of a tree node.
     */
    public static abstract class TreeNodeBinder {
       protected TreeNode node;
        protected int level;
        private View view;
        protected ViewHolder holder;

        protected Context context;

        public TreeNodeBinder(Context context) {
            this.context = context;
        }

         public abstract View createView(TreeNode treeNode,Object data);
         public void onExpandChanged(boolean expand) {
         }

        public void onSelectChanged(boolean select) {
        }

        public int getLevel() {
            return level;
        }

        public Context getContext() {
            return context;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setHolder(ViewHolder holder) {
            this.holder = holder;
        }

        public ViewGroup getItemsContainer() {
            // Finds the view tagged "node_items" inside the wrapper, building the wrapper first if
            // needed. Returns null when the wrapper has no such view.
            return (ViewGroup) getWrapperView().findViewWithTag("node_items");
        }

        public View buildView() {
            return createView(node, node.getContent());
        }

        public ViewHolder getHolder() {
            return holder;
        }

        public View getWrapperView() {
            // The wrapper is built once and cached, so getWrapperView calls createView at most
            // once per binder.
            if (view != null) {
                return view;
            }

            View contentView = buildView();
            // The level is read at build time, so a setLevel after the first build does not change
            // the wrapper.
            TreeNodeWrapperView treeNodeWrapperView = new TreeNodeWrapperView(contentView.getContext(), getLevel());

            treeNodeWrapperView.addNodeView(contentView);
            view = treeNodeWrapperView;

            return view;
        }
    }
}
