/*
 * Checks the tree component through the probe handler 'tree'. Its first item provides the tree
 * items, which are printed recursively with their texts, icons and children, before and after the
 * flag is set.
 */
package com.elvabex.infra.bricks.components.base.html.tree;

import static org.junit.Assert.*;

import com.elvabex.infra.bricks.ComponentsSite;
import com.elvabex.infra.bricks.Probe;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class TreeTest extends ComponentsSite {

    /**
     * Prints each item as text:icon followed by a space. A node adds its children in parentheses,
     * and a node with no children prints '()'.
     */
    private static String print(List<ITreeItem> iItems, HttpServletRequest iRequest) throws Exception {
        String out = "";
        for (ITreeItem item : iItems)
            out += item.getText(iRequest) + ":" + item.getIcon(iRequest)
                    + (item instanceof ITreeNode ? "(" + print(((ITreeNode) item).getItems(iRequest), iRequest) + ")" : "") + " ";
        return out;
    }

    private static final Probe.Call TREE = (items, req, resp) -> print(((ITreeItemsProvider) items[0]).getItems(req), req);

    @Test
    public void visibleItemsAndTheChildrenOfNodes() throws Exception {
        assertEquals("always:img/logo.gif fr:null(leaf:null() ) ", call("/site/srv/tree/run", TREE).body);
        set(1, true);
        // Setting the flag makes the 'flagged' item visible.
        assertEquals("always:img/logo.gif flagged:null fr:null(leaf:null() ) ", call("/site/srv/tree/run", TREE).body);
    }
}
