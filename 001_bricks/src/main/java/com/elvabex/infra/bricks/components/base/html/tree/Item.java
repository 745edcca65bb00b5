package com.elvabex.infra.bricks.components.base.html.tree;

import com.elvabex.infra.bricks.components.base.boolexpr.IBoolExpr;
import com.elvabex.infra.bricks.components.base.img.IImage;
import com.elvabex.infra.bricks.components.base.msg.IMessage;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that allows to describe a Item element for 
 * inline definition.
 * 
 */
public class Item implements IXmlObject, ITreeItem
{

    /**
     * Required label of the item. getText asks it again on every call, so the text can depend on
     * the request.
     */
    private IMessage _xmlnode_req_Text;
    
    /**
     * Optional element called Icon that allows to provide image for the rendering
     * of the tree item
     */
    private IImage _xmlnode_opt_Icon;
    
    /**
     * Optional element called Visible that allows to display elements conditionnaly.
     * If not present, the item will always be rendered.
     */
    private IBoolExpr _xmlnode_opt_Visible;
    
    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
    }
    
    
    /**
     * Method indicating whether or not the item should be visible.
     * 
     * @param pRequest HTTP request
     * @return true or false depending on the value of the optional boolean expression (named Visible) 
     */
    public boolean isVisible(HttpServletRequest pRequest)
    {
        // Without a Visible element the item is always shown.
        if (_xmlnode_opt_Visible == null)
        {
            return true;
        }
        
        return _xmlnode_opt_Visible.eval(pRequest);
    }


    @Override
    public String getIcon(HttpServletRequest pRequest)
    {
        if (_xmlnode_opt_Icon == null)
        {
            // Without an Icon element the icon path is null, so callers must accept a null icon.
            return null;
        }
        return _xmlnode_opt_Icon.getImage(pRequest);
    }


    @Override
    public String getText(HttpServletRequest pRequest)
    {
      return _xmlnode_req_Text.getMessage(pRequest);
    }
}
