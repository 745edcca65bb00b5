package com.elvabex.infra.bricks.components.base.html.tree;

/**
 * An interface that describes a tree node.
 * A TreeNode is a TreeItem that can provide its children items.
 * Children items can either by leaf (item without children) or node.
 * 
 */
public interface ITreeNode extends ITreeItem,ITreeItemsProvider
{

    
}
