package com.elvabex.infra.bricks.components.base.html.tree;

import javax.servlet.http.HttpServletRequest;

/**
 * An interface that describes a generic tree item.
 * Allows to get text content and icon
 * 
 */

public interface ITreeItem
{

    /**
     * Returns the text content of the tree component
     * 
     * @param pRequest HTTP request
     * @return a string containing the text content of the tree component
     */
    public String getText(HttpServletRequest pRequest);
    
    
    /**
     * Return the path of the icon of the tree item
     * 
     * @param pRequest HTTP request 
     * @return a string containing the path URI
     */
    public String getIcon(HttpServletRequest pRequest);
    
}
