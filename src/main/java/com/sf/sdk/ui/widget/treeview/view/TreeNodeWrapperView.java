package com.sf.sdk.ui.widget.treeview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a tree node's own view and, below it, the container of its children (tag "node_items"),
 * indented by the node's level.
 */
public class TreeNodeWrapperView extends LinearLayout {
    private final int level;

    public TreeNodeWrapperView(Context context, int level) {
        super(context);
        this.level = level;
        setOrientation(VERTICAL);
        LinearLayout nodeItems = new LinearLayout(context);
        nodeItems.setOrientation(VERTICAL);
        nodeItems.setTag("node_items");
        addView(nodeItems);
    }

    /**
     * Places the node's view above the children container.
     */
    public void addNodeView(View nodeView) {
        int indent = (int) (16 * getResources().getDisplayMetrics().density) * level;
        nodeView.setPadding(indent, nodeView.getPaddingTop(), nodeView.getPaddingRight(), nodeView.getPaddingBottom());
        addView(nodeView, 0);
    }
}
