package com.elvabex.infra.bricks.components.base.html.tree;

import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Allows to define a list of items (called Item) without 
 * using a reference to an instance of a class that implements
 * an interface called ITreeItemsProvider.
 * 
 */
public class InlineItems implements IXmlObject, ITreeItemsProvider
{
    /**
     * Items declared inline. Their order is kept, and each call filters them by the item's own
     * Visible expression.
     */
    private Item[] _xmlcollect_0_unb_items;
    

    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
    }


    @Override
    public List<ITreeItem> getItems(HttpServletRequest pRequest) throws Exception
    {
        // A new list is built on every call, so hiding items for one request never changes the
        // configured array.
        List<ITreeItem> childrenItems = new ArrayList<ITreeItem>();
        // Without any Item element the field stays null.
        for (int i = 0; _xmlcollect_0_unb_items != null && i < _xmlcollect_0_unb_items.length; i++) 
        {
            if (_xmlcollect_0_unb_items[i].isVisible(pRequest))
            {
                childrenItems.add(_xmlcollect_0_unb_items[i]);
            }
        }
        
        return childrenItems;
    }

}
