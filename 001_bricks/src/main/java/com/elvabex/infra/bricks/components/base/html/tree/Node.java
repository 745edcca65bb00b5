/*
 * Tree node declared inline. Its text, icon and visibility come from Item, while its children are
 * fetched on each call from the required Content provider, which may itself be an InlineItems
 * list.
 */
package com.elvabex.infra.bricks.components.base.html.tree;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that allows to describe a Node element for 
 * inline definition.
 * 
 */
public class Node extends Item implements IXmlObject, ITreeNode
{

    private ITreeItemsProvider _xmlnode_req_Content;
    
    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
    }

    @Override
    public List<ITreeItem> getItems(HttpServletRequest pRequest) throws Exception
    {
        // Exceptions from the provider reach the caller unchanged.
        return _xmlnode_req_Content.getItems(pRequest);
    }

}
