package com.sf.sdk.treeholder;

/**
 * Holder of a tree node's views, kept by its TreeNodeBinder.
 */
public class ViewHolder {
}
