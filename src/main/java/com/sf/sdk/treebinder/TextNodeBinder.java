/*
 * Builds a tree node's view as a plain TextView showing String.valueOf of the node's content, so
 * null content shows as "null". Expand changes are ignored.
 */
package com.sf.sdk.treebinder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sf.sdk.treenode.TreeNode;

public class TextNodeBinder extends TreeNode.TreeNodeBinder {

	public TextNodeBinder(Context context) {
		super(context);
	}

	@Override
	public View createView(TreeNode node, Object object) {
		TextView textView = new TextView(context);
		textView.setText(String.valueOf(object));

		return textView;
	}

	@Override
	public void onExpandChanged(boolean expanding) {
		// no-op
	}
}
