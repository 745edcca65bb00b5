package com.elvabex.infra.bricks.components.base.img;

import com.elvabex.infra.bricks.components.interfaces.IValidationSupport;
import com.elvabex.infra.xmlmapping.interfaces.IValidityLogger;
import com.elvabex.infra.xmlmapping.interfaces.IXmlObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that describe an image loaded from application package.
 * 
 */
public class Image implements IImage, IXmlObject
{

    /**
     * Xml attribute called file that allows to describe the localisation
     * of the image in the application resources folder 
     * (starting from resources folder of the application).
     */
    private String _xmlattr_req_File;
    
    @Override
    public void checkThisNode(Object iValidSupport, IValidityLogger iErrors)
    {
        // The file is only checked when the attribute is set. A missing file is logged against
        // File, and iValidSupport must be an IValidationSupport.
        if ( _xmlattr_req_File != null && !((IValidationSupport)(iValidSupport)).checkResource( _xmlattr_req_File ) ) 
          iErrors.logMessage( this, "File", IValidityLogger.ERROR, "Image '"+_xmlattr_req_File+"' not found." );
    }

    @Override
    public String getImage(HttpServletRequest pRequest)
    {
        // The configured path is returned unchanged, whatever the request.
        return _xmlattr_req_File;
    }

}
