package com.elvabex.infra.bricks.components.base.msg;

import com.elvabex.infra.xmlmapping.interfaces.IXmlSubstitutionGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Substitution group of the elements that provide a message text.
 * 
 */
public interface IMessage extends IXmlSubstitutionGroup
{
    
    /**
     * Method that allows to get the message.
     * 
     * @param pRequest HTTP request
     * @return a {@link String} the text of the message.
     */
    public String getMessage(HttpServletRequest pRequest);

}
