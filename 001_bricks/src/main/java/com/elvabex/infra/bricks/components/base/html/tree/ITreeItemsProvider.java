package com.elvabex.infra.bricks.components.base.html.tree;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An interface that describes a provider of a list 
 * of a tree items.
 * 
 */

public interface ITreeItemsProvider extends IXmlSubstitutionGroup
{
    
    /**
     * Return the list of ITreeItem that are in fact the child 
     * items that are in second level under the current item.
     * 
     * @param pRequest HTTP request
     * @return a {@link List} of {@link ITreeItem}
     * @throws Exception if impossible to get the child items
     */
    List<ITreeItem> getItems(HttpServletRequest pRequest) throws Exception; 

}
