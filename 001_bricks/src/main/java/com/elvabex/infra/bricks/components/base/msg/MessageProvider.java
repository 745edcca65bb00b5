package com.elvabex.infra.bricks.components.base.msg;

import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import java.util.Locale;

/**
 *  MessageProvider : Parent used for (Dyn)Message translation.
 */
public abstract class MessageProvider implements IXmlObject
{
    /**
     * The name of the message provider
     */
    private String _xmlattr_req_Name ;
    
    /**
     * Get the Name of the message Provider
     * @return the name of the provider
     */
    public String getName() 
    {
        // Required Name attribute, returned exactly as configured.
        return this._xmlattr_req_Name ;
    }
    
    /**
     * Method that will be used to check the 
     * existence of a given message inside a 
     * provider
     * 
     * @param locale the locale
     * @param messKey key of the message
     * @return true is message exist, either way false
     */
    public abstract boolean checkMessage( Locale locale, String messKey ) ;

    /**
     * Method that allows to get a formatted message given a locale, a key of the message
     * and a array of parameters.
     * 
     * @param locale locale of the message
     * @param messKey key of the message
     * @param args list of parameters 
     * @return a {@link String} that stores the value of the message identified by the key.
     */
    public abstract String getMessage( Locale locale, String messKey, Object[] args ) ;


}
